/*
 * Shows intro pages in a ViewPager, then opens MainActivity. The pages are the image URLs from the
 * "data" extra when any are given, else three bundled drawables. The adapter picks its source by
 * whether guidUrls is empty, so getCount and instantiateItem always agree. Resting on the last
 * page starts MainActivity after 1.5 seconds and finishes this screen.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.request.model.GuidModel;
import com.app.meiye.library.view.MeiyeImageView;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Bundled pages, used only when no URLs came with the intent.
	 */
	private int[] images = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private ArrayList<String> guidUrls = new ArrayList<String>();
	private ImageLoader imageloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		
		imageloader = ImageLoaderFactory.create(this);
		
		// Null when the extra is missing; guidUrls then stays empty and the bundled images are
		// shown.
		ArrayList<GuidModel> guidModels = getIntent().getParcelableArrayListExtra("data");
		if(guidModels != null){
			for(int i=0;i<guidModels.size();i++){
				guidUrls.add(guidModels.get(i).getFileUrl());
			}
		}
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.i("OnPageChangeListener", "onPageSelected "+position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The check below needs a zero offset, so it fires only once the last page has
				// fully settled, e.g. position 2 with the three bundled images.
				Log.i("OnPageChangeListener", "onPageScrolled "+position +"\n"+positionOffset+"\n"+positionOffsetPixels);
				// Resting on the last page opens the main screen after a short delay
				if(position == viewPager.getAdapter().getCount() - 1 && positionOffset == 0.0f && positionOffsetPixels == 0){
					// The last page is that of the bundled images or, with server URLs, that of
					// guidUrls.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Finishing after the start keeps the back button from returning to
							// the guide.
							startActivity(new Intent(GuideActivity.this, MainActivity.class));
							finish();
						}
					}, 1500);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("OnPageChangeListener", "onPageScrollStateChanged "+state);
			}
		});
	}
	
	
	private class GuidePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Server URLs take precedence; the bundled count is used only when there are none.
			if(!guidUrls.isEmpty()){
				return guidUrls.size();

			}
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated view itself, as returned by instantiateItem.
			return view == object;
		}
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(GuideActivity.this, R.layout.welcom_view, null);
            MeiyeImageView imageView = (MeiyeImageView) v.findViewById(R.id.welcom_image);
            v.setBackgroundResource(R.color.white);
            
            // Uses the same emptiness test as getCount, so position is always a valid index, 0 to
            // 2 for the bundled images.
            if(guidUrls.isEmpty()){
            	imageView.setImageResource(images[position]);
            	
            }else{
            	imageView.loadImage(imageloader, guidUrls.get(position));
            }
            // The page must be added to the container before it is returned, which is what
            // destroyItem later removes.
            container.addView(v);
            
            return v;
		}
		
	}
}
