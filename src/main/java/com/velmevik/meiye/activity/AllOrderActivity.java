/*
 * Shows the user's orders in six tabs, one OrderView per tab. The pager adapter builds each view
 * on demand, hands it the status code from typeCode at the same position and records it in views,
 * so onResume can ask the current tab's view to reload.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.OrderView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单列表
 *
 */
public class AllOrderActivity extends BaseActivity{
	/**
	 * Not among the tab codes used in typeCode below.
	 */
	public static final int ORDER_STATE_PROCESSING = 0;
	/**
	 * 待支付
	 */
	public static final int ORDER_STATE_WAIT_PAY = 1;
	/**
	 * 待发货
	 */
	public static final int ORDER_STATE_WAIT_SEND = 20;
	/**
	 * 待收货
	 */
	public static final int ORDER_STATE_WAIT_RECEIVE = 30;
	/**
	 * 待评价
	 */
	public static final int ORDER_STATE_WAIT_COMMENT = 4;
	/**
	 * 订单完成
	 */
	public static final int ORDER_STATE_FINISHED = 5;
	/**
	 * 订单取消
	 */
	public static final int ORDER_STATE_CANCELED = 6;
	/**
	 * 订单关闭
	 */
	public static final int ORDER_STATE_CLOSED = 7;

	private ViewPager pager;
	private TabPageIndicator indicator;
	private OrderPagerAdapter adapter;
	/**
	 * Tab labels; their order must match typeCode, since both are indexed by the same page
	 * position.
	 */
	private List<String> titles = Arrays.asList(new String[] { "全部", "待付款",
			"待发货", "待收货", "待评价", "自提订单"});
	/** 各标签页对应的订单类型 */
	private int[] typeCode = { 8, ORDER_STATE_WAIT_PAY, ORDER_STATE_WAIT_SEND, ORDER_STATE_WAIT_RECEIVE, ORDER_STATE_WAIT_COMMENT, -1 };
	/**
	 * Filled in instantiateItem, in the order the pager creates pages.
	 */
	private ArrayList<OrderView> views = new ArrayList<OrderView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meirongyuan_detail);
		initTitleBar();
		indicator = (TabPageIndicator) findViewById(R.id.tab);
		pager = (ViewPager) findViewById(R.id.viewPager);
		// Seven exceeds the six tabs, so the pager keeps every page alive once built instead of
		// destroying off-screen ones.
		pager.setOffscreenPageLimit(7);
		adapter = new OrderPagerAdapter();
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}
	
	private void initTitleBar(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllOrderActivity.this.finish();				
			}
		});
		titleBar.setTitle("我的订单");
		titleBar.setRightBtnEnable(false, "", 0, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// On the first resume no page has been built yet, so views is empty and get throws;
			// the catch ignores that case.
			views.get(pager.getCurrentItem()).needRefresh();
		} catch (Exception e) {
			/* 第一次进入的时候没有 */
		}
	}

	private class OrderPagerAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			// getCount and getPageTitle both read titles, so adding a tab means adding a label and
			// a matching typeCode entry.
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the views themselves, so the object from instantiateItem is removed
			// directly; isViewFromObject compares by identity for the same reason.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			OrderView view = new OrderView(AllOrderActivity.this);
			// Passes the tab's status code unchanged; position 1 gets ORDER_STATE_WAIT_PAY.
			view.setParams(typeCode[position]);
			views.add(view);
			container.addView(view);
			return view;
		}
	}
}
