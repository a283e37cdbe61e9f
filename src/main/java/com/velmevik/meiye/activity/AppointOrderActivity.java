/*
 * Lists appointment orders in two tabs, in progress and finished. Each tab is an AppointListView
 * built on demand with the status from typeCode at its position and recorded in views. onResume
 * and onActivityResult reload the view at the pager's current position.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.AppointListAdapter;
import com.velmevik.meiye.view.AppointListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预约单列表
 *
 */
public class AppointOrderActivity extends BaseActivity{
	
	private ViewPager pager;
	private TabPageIndicator indicator;
	/**
	 * Labels indexed by the same position as typeCode, so the two arrays must keep the same length
	 * and order.
	 */
	private List<String> titles = Arrays.asList(new String[] { "进行中", "已完成"});
	/** 各标签页对应的预约单状态 */
	private int[] typeCode = {AppointListAdapter.APPOINT_STATUS_PROCESSING, AppointListAdapter.APPOINT_STATUS_FINISHED};
	/**
	 * Grows as the pager builds pages; read by pager position when refreshing.
	 */
	private ArrayList<AppointListView> views = new ArrayList<AppointListView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meirongyuan_detail);
		initTitleBar();
		indicator = (TabPageIndicator) findViewById(R.id.tab);
		pager = (ViewPager) findViewById(R.id.viewPager);
		// No offscreen limit is set, so the pager's default of one applies, which with two tabs
		// keeps both pages built.
		pager.setAdapter(new AppointPagerAdapter());
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}
	
	private void initTitleBar(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointOrderActivity.this.finish();				
			}
		});
		titleBar.setTitle("预约单");
		titleBar.setRightBtnEnable(false, "", 0, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Before any page exists views is empty and get throws; the catch skips that first
			// resume.
			views.get(pager.getCurrentItem()).refresh();
		} catch (Exception e) {
			/* 第一次进入的时候没有 */
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 refreshes only when the result carries a non-empty "data" string; request
		// code 4 needs just result code 1. Any other result leaves the list as it is.
		if(requestCode==1 && resultCode==1 && data!=null && !TextUtils.isEmpty(data.getStringExtra("data"))){
			views.get(pager.getCurrentItem()).refresh();
		}else if(requestCode==4 && resultCode==1){
			views.get(pager.getCurrentItem()).refresh();
		}
	}

	private class AppointPagerAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets the status at its position, so position 1 gets
			// APPOINT_STATUS_FINISHED.
			AppointListView view = new AppointListView(AppointOrderActivity.this, typeCode[position]);
			views.add(view);
			container.addView(view);
			return view;
		}
	}
}
