/*
 * Lists coupons that can be claimed, in a grid that loads more pages as it scrolls. The adapter is
 * given this activity as its callback, and when it reports a claim, getCouponSuccess empties the
 * list and reloads from page 1. Load-more raises the page counter before each request, and a
 * failed request lowers it again.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.CouponModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.CouponAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;

/**
 * Implementing CouponOperate lets the adapter call back into this activity after a coupon is
 * claimed.
 */
public class GetCouponActivity extends BaseActivity implements CouponAdapter.CouponOperate{
	
	private GridViewWithHeaderAndFooter gridView;
	private LoadMoreGridViewContainer loadMoreGridViewContainer;
	private CouponAdapter adapter;
	private ArrayList<CouponModel> models = new ArrayList<CouponModel>();
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_coupon_layout);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBackEnable(this, true);
		titleBar.setRightBtnEnable(false, "", 0, null  );
		titleBar.setTitle("领取优惠券");
		
		adapter = new CouponAdapter(this, 0, models);
		// The callback must be set before the grid shows any coupon, or a claim would not trigger
		// a reload.
		adapter.callBack = this;
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
		loadMoreGridViewContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
		loadMoreGridViewContainer.useDefaultHeader();
		loadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				page++;
				requestData();
			}
		});
		gridView.setAdapter(adapter);
		// The first page is requested only after the container exists, since the callbacks use it.
		requestData();
		
	}
	
	/**
	 * 请求可领取的优惠券列表
	 */
	private void requestData(){
		// The id comes from the "data" extra, 0 if it is missing, together with the current page.
		RequestInstance.requestCouponList(getIntent().getIntExtra("data", 0), 0, page, new RequestCallBack() {
			
			@Override
			public void onRequestSuccess(Object response, boolean hasDataRemain) {
				models.addAll((ArrayList<CouponModel>) response);
				loadMoreGridViewContainer.loadMoreFinish(models.isEmpty(), hasDataRemain);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode,
					String errorMsg, boolean hasDataRemain) {
				// Undoes the increment from load-more so a retry asks for the same page.
				page--;
				if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
					loadMoreGridViewContainer.loadMoreFinish(models.isEmpty(), false);
				} else {
					loadMoreGridViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}
				
			}
		});
	}

	@Override
	public void getCouponSuccess() {
		// Resetting page and clearing the list first keeps the reloaded page 1 from being appended
		// after the old items, which would show each coupon twice.
		page = 1;
		models.clear();
		adapter.notifyDataSetChanged();
		requestData();
		
	}


}
