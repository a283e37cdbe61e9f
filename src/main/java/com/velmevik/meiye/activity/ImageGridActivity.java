/*
 * Shows a grid of a salon's qualification images for the id in the "salonId" extra. onCreate sets
 * up the shared Universal Image Loader, attaches an adapter, and fetches the image list only when
 * an id was given. A successful fetch replaces the urls field, which the adapter reads on every
 * call, so notifyDataSetChanged is enough to show the new list. A failed fetch leaves the grid as
 * it was.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.ImageListModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class ImageGridActivity extends BaseActivity {

	ArrayList<String> urls = new ArrayList<String>();
	private GridView imagegrid;
	ImageGridAdapter adapter;
	private TitleBar titlebar;
	/**
	 * The library's single shared instance; getView fetches the same one through getInstance.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	int salonID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		imagegrid = (GridView) findViewById(R.id.image_grid);
		titlebar = (TitleBar) findViewById(R.id.title_bar);
		// Loads with lowered thread priority, keeps one size per image in memory, names disk cache
		// files by MD5, and runs the newest task first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ImageGridActivity.this)  
        .threadPriority(Thread.NORM_PRIORITY - 2)  
        .denyCacheImageMultipleSizesInMemory()  
        .discCacheFileNameGenerator(new Md5FileNameGenerator())  
        .tasksProcessingOrder(QueueProcessingType.LIFO)  
        .build(); 
		// init must run before any displayImage call, so it comes before the adapter is attached.
		imageLoader.init(config);
		titlebar.setTitle("资质");
		titlebar.setBackEnable(this, true);
		adapter = new ImageGridAdapter();
		imagegrid.setAdapter(adapter);
		// -1 marks a missing extra; then nothing is requested and the grid stays empty.
		salonID = getIntent().getIntExtra("salonId", -1);
		if(salonID != -1){
			requestData();
		}
		
		imagegrid.setEmptyView(View.inflate(this, R.layout.empty_view, null));
	}
	
	private void requestData() {
		RequestInstance.getMeirongyImageList(salonID, new RequestCallBack() {
			
			@Override
			public void onRequestSuccess(Object response, boolean hasDataRemain) {
				ImageListModel model = (ImageListModel) response;
				// Replaces the list rather than appending, so each successful fetch shows exactly
				// the returned images.
				urls = model.getAllUrls();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode,
					String errorMsg, boolean hasDataRemain) {
				
			}
		});
		
	}

	private class ImageGridAdapter extends BaseAdapter{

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
				view = View.inflate(ImageGridActivity.this, R.layout.image_layout, null);
			}
			
			final ImageView zizhi_imageview = (ImageView) view.findViewById(R.id.image_view);
			// Each stored path goes through formatImageUrl before display, and the view is bound
			// again on every call since cells are recycled.
			ImageLoader.getInstance().displayImage(RequestUtils.formatImageUrl(getItem(i)), zizhi_imageview);
			
			return view;
		}
		
	}
}
