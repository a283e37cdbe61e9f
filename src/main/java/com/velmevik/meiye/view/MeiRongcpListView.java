/*
 * A vertical layout that inflates a list with a load-more footer and fills it, page by page, with
 * MeiRongcp items requested for the salon of the current MeiRongY. setMeiRongY starts loading at
 * page 1, and reaching the end of the list loads the next page. Each response is appended to the
 * list shared with the adapter, and the container is told whether more pages exist. requestData
 * reads meiRongY.salonId, so meiRongY must be set before any request runs.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongcpAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

public class MeiRongcpListView extends LinearLayout {

	public MeiRongcpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MeiRongcpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MeiRongcpListView(Context context) {
		super(context);
		initView(context);
	}

	private ListView listView;
	private MeiRongcpAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; requestData appends each page to it and
	 * then notifies the adapter.
	 */
	private ArrayList<MeiRongcp> list = new ArrayList<MeiRongcp>();
	public MeiRongY meiRongY;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private Context context;
	
	/**
	 * 1-based page number sent with each request. When page 2 fails, the value drops back to 1, so
	 * the next load-more asks for page 2 again.
	 */
	private int page = 1;

	private void initView(Context context) {
		this.context = context;
		inflate(context, R.layout.listview_layout, this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new MeiRongcpAdapter(context, list);
		listView.setAdapter(adapter);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// use default header
		loadMoreListViewContainer.useDefaultHeader();
		// load more container
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// Advance the page before requesting, because requestData reads the page
						// field when it builds the request; a failure steps it back.
						page++;
						requestData();
					}
				});
	}
	
	/**
	 * Only a non-null value triggers a request; a null is stored but loads nothing.
	 */
	public void setMeiRongY(MeiRongY meiRongY){
		this.meiRongY = meiRongY;
		if(meiRongY != null){
			page = 1;
			requestData();
		}
	}
	
	private void requestData(){
		RequestInstance.requestMeirongCp(meiRongY.salonId, "", null, page, new RequestCallBack() {
			
			@Override
			public void onRequestSuccess(Object response, boolean hasMore) {
				ArrayList<MeiRongcp> data = (ArrayList<MeiRongcp>) response;
				list.addAll(data);
				// The empty flag looks at the whole accumulated list, not just this page, so the
				// empty state appears only when no page has returned items.
				loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), hasMore);

				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int error,
					String error_msg, boolean hasMore) {
				page--;
				// A parse error or error code 404 ends loading with no further pages offered. Any
				// other failure leaves a retry message in the footer, which the user can tap to
				// load again.
				if(errorType == RequestUtils.ErrorType.PARSE_ERROR){
					loadMoreListViewContainer
					.loadMoreFinish(list.isEmpty(), false);
				}else if(error == 404){
					loadMoreListViewContainer
					.loadMoreFinish(list.isEmpty(), false);
				}else{
					loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}
			}
		});
	}

}
