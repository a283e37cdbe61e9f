/*
 * A pull-to-refresh, load-more list of orders, fetched page by page with the requestType, recMode
 * and maintSt filters chosen in setParams. setParams clears the shown orders and loads page 1, and
 * scrolling to the end loads the next page. A pull-down, or the adapter calling needRefresh,
 * reloads page 1 and replaces the list once data arrives. The locked flag marks a request in
 * flight, and isRefresh tells the success callback to drop the old models before appending.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.OrderModel;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.OrderListAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collection;

public class OrderView extends LinearLayout implements OrderListAdapter.OrderNeedRefresh{

	/**
	 * The adapter receives this int's value at initView time (0), because ints are passed by
	 * value; later changes in setParams go only to the request.
	 */
	private int requestType;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private int page = 1;
	private ArrayList<OrderModel> models = new ArrayList<OrderModel>();
	private ListView listView;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private BaseAdapter adapter;
	/**
	 * Set only by needRefresh; it makes the next successful response replace models instead of
	 * extending them.
	 */
	private boolean isRefresh;
	/**
	 * True from the start of requestData until either callback runs.
	 */
	private boolean locked;
	
	/**
	 * -1 is the value sent for both filters unless setParams maps a requestType of -1 to recMode
	 * 2.
	 */
	private int recMode = -1;
	private int maintSt = - 1;
	
	public OrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OrderView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		inflate(context, R.layout.load_more_list_layout, this);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		CustomLoadMoreView loadMoreView = new CustomLoadMoreView(context);
		loadMoreView.setEmptyMessage("没有该类型订单");
		loadMoreListViewContainer.setLoadMoreView(loadMoreView);
		loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
		// load more container
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						page++;
						requestData();
					}
				});
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even when the response comes
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A refresh may start only when the list itself is scrolled to its top; the check
				// uses listView rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				needRefresh();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		adapter = new OrderListAdapter(getContext(),models,requestType,this);
		listView.setAdapter(adapter);
	}
	
	public void setParams(int... args){
	    // args must hold at least one value, or this throws. A value of -1 maps to the fixed set 8
	    // / 2 / -1. Any other value lists every recMode and maintSt (-1).
	    requestType = args[0];
	    recMode = -1;
	    maintSt = -1;
	    if(requestType == -1){
	        requestType = 8;
	        recMode = 2;
	        maintSt = -1;
	    }
		// The list is cleared before the request, so orders from the previous filter do not stay
		// visible while page 1 loads.
		models.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		requestData();
	}
	
	private void requestData(){
		locked = true;
		RequestInstance.requestOrderList(page, requestType, recMode, maintSt,new RequestCallBack() {
			
			@Override
			public void onRequestSuccess(Object response, boolean hasMore) {
				locked = false;
				// refreshComplete is called on every response, including load-more responses that
				// did not start a refresh.
				mPtrFrameLayout.refreshComplete();
				// During a pull-to-refresh, the old orders stay visible until new data arrives,
				// and are cleared just before the new page is added.
				if(isRefresh){
					models.clear();
					isRefresh = false;
				}
				models.addAll((Collection<? extends OrderModel>) response);
				// Runs parseData on this page's models only; earlier pages are parsed already.
				for(OrderModel model:(Collection<? extends OrderModel>) response){
					model.parseData();
				}
				loadMoreListViewContainer.loadMoreFinish(models.isEmpty(), hasMore);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int error,
					String error_msg, boolean hasMore) {
				// This undoes the page++ from onLoadMore. After a failed refresh it goes from 1 to
				// 0, so the next load-more asks for page 1.
				page--;
				locked = false;
				mPtrFrameLayout.refreshComplete();
				// A parse error ends loading with no further pages offered. Any other failure
				// shows a retry footer and a toast with the returned error message.
				if(errorType == RequestUtils.ErrorType.PARSE_ERROR){
					loadMoreListViewContainer
					.loadMoreFinish(models.isEmpty(), false);
				}else{
					loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
					Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void needRefresh() {
		// While a request is in flight (locked), refresh requests are dropped. Both callbacks
		// clear the flag and stop the pull-to-refresh indicator.
		if(!locked){
			isRefresh = true;
			page = 1;
			requestData();
		}
	}
}
