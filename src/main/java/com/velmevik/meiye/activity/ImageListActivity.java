/*
 * Shows a vertical list of images whose URLs come in the "urls" string-list extra. ImageAdapter is
 * a public static class, so it can be built with any context; setImageUrls appends to its own list
 * and refreshes.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;

public class ImageListActivity extends BaseActivity {

	private ListView listview;
	private ImageAdapter adapter;
	private TitleBar titlebar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_activity);
		listview = (ListView) findViewById(R.id.list_view);
		titlebar = (TitleBar) findViewById(R.id.title_bar);
		titlebar.setTitle("资质");
		titlebar.setBackEnable(this, true);
		adapter = new ImageAdapter(this);
		// The "urls" extra must be present, because setImageUrls calls addAll on it, which throws
		// on null.
		adapter.setImageUrls(getIntent().getStringArrayListExtra("urls"));
		listview.setAdapter(adapter);
		
	}


	public static class ImageAdapter extends BaseAdapter{
		
		private ArrayList<String> urls = new ArrayList<String>();
		private ImageLoader imageLoader;
		private Context context;
		
		public ImageAdapter(Context context){
			this.context = context;
			imageLoader = ImageLoaderFactory.create(context);
		}
		
		public void setImageUrls(ArrayList<String> urls){
			// Copies the elements into the adapter's own list, so later changes to the caller's
			// list do not show, and a second call appends after the first.
			this.urls.addAll(urls);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public String getItem(int i) {
			return urls.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			
			if(view == null){
				view = View.inflate(context, R.layout.only_image_view, null);
				// Inflated without a parent, the row gets explicit params: full width and height
				// fitted to the image.
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			MeiyeImageView imageView = (MeiyeImageView) view.findViewById(R.id.image_only);
			imageView.loadImage(imageLoader, getItem(i));
			
			return view;
		}
		
	}

}
