/*
 * Shows one paged list of salons, beauticians or products, chosen by the "type" intent extra, and
 * fills it from the request layer. onCreate binds the views, picks the adapter and title for the
 * type, then calls requestData for page 1. Pull-to-refresh resets the page to 1 and clears the
 * lists, and load-more advances the page; both then call requestData again. Each callback appends
 * the returned page to the list shared with the adapter, closes the refresh and load-more states,
 * and steps the page back on failure. A result that carries data from a launched activity is
 * passed on to this activity's caller.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongShiAdapter;
import com.velmevik.meiye.adapter.MeiRongYAdapter;
import com.velmevik.meiye.adapter.MeiRongcpAdapter;
import com.velmevik.meiye.view.CustomLoadMoreView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 列表页，按类型显示美容院、美容师或美容产品
 */
@SuppressWarnings("unchecked")
public class ListActivity extends BaseActivity {

	/**
	 * The values matter beyond naming: requestData derives request parameters from 9–11 by
	 * subtraction, and passes 1–3 straight through as the search category. Renumbering any of
	 * these changes what is requested.
	 */
	public static final int TYPE_SEARCH_MEIRONG_YUAN = 1;// 搜索美容院
	public static final int TYPE_SEARCH_MEIRONG_SHI = 2;// 搜索美容师
	public static final int TYPE_SEARCH_MEIRONG_CHANPIN = 3;// 搜索美容产品
	public static final int TYPE_RECOMMAND = 4;// 热门推荐
	public static final int TYPE_MANZENG = 5;// 商家页活动--满赠
	public static final int TYPE_MANJIAN = 6;// 商家页活动--满减
	public static final int TYPE_MIANFEIZENGSONG = 7;// 商家页活动--免费赠送
	public static final int TYPE_OTHER_SHOP = 8;// 商户列表
	public static final int TYPE_HOT_SALE = 9;// 热卖
	public static final int TYPE_NEW_SALE = 10;// 新品
	public static final int TYPE_RECOMMEND_SAL = 11;// 推荐
	public static final int TYPE_MEIRONGSHI = 12;// 该美容院的美容师列表

	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private ListView listView;
	private TitleBar titleBar;

	/**
	 * Null for type 4 and for any type without a case in onCreate; the refresh handler checks for
	 * null before notifying it.
	 */
	private BaseAdapter adapter;
	private int viewType;
	private boolean forSelect;
	/**
	 * Page number of the latest request: it starts at 1, load-more raises it, refresh resets it,
	 * and a failed request lowers it again.
	 */
	private int page = 1;
	/**
	 * These lists are handed to the adapters by reference, so appending here and calling
	 * notifyDataSetChanged updates the list view; only the list that matches viewType is ever
	 * filled.
	 */
	private ArrayList<MeiRongY> meirongYs = new ArrayList<MeiRongY>();
	private ArrayList<MeiRongShi> meiRongShis = new ArrayList<MeiRongShi>();
	private ArrayList<MeiRongcp> meiRongcps = new ArrayList<MeiRongcp>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity_layout);
		initViews();
		// Defaults to false and is only passed on to the adapter.
		forSelect = getIntent().getBooleanExtra("forSelect", false);
		// Defaults to 0, which matches no case, so the title stays empty and no adapter is made
		// and no request is sent.
		viewType = getIntent().getIntExtra("type", 0);
		String title = "";
		switch (viewType) {
			case TYPE_SEARCH_MEIRONG_YUAN:
				adapter = new MeiRongYAdapter(this, meirongYs, forSelect);
				title = "美容院";
				break;
			case TYPE_SEARCH_MEIRONG_SHI:
			// A salon's beautician list and the beautician search share one adapter and the same
			// backing list.
			case TYPE_MEIRONGSHI:
				adapter = new MeiRongShiAdapter(this, meiRongShis, forSelect);
				title = "美容师";
				break;
			case TYPE_SEARCH_MEIRONG_CHANPIN:
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				title = "美容产品";
				break;
			// Type 4 sets only a title; no adapter is made and requestData has no case for it, so
			// the list stays empty.
			case TYPE_RECOMMAND://热门推荐
				title = "热门推荐";
				break;
			case TYPE_MANZENG:
				title = "满赠";
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				break;
			case TYPE_MANJIAN:
				title = "满减";
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				break;
			case TYPE_MIANFEIZENGSONG:
				title = "免费赠送";
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				break;
			case TYPE_OTHER_SHOP:
				adapter = new MeiRongYAdapter(this, meirongYs, forSelect);
				title = "商户列表";
				break;
			case TYPE_HOT_SALE:
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				title = "热卖";
				break;
			case TYPE_NEW_SALE:
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				title = "新品";
				break;
			case TYPE_RECOMMEND_SAL:
				adapter = new MeiRongcpAdapter(this, meiRongcps, forSelect);
				title = "推荐";
				break;
		}
		// initViews must run first because it assigns listView, and requestData comes last because
		// its callbacks call adapter.notifyDataSetChanged.
		listView.setAdapter(adapter);
		initTitleBar(title);
		requestData();
	}


	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.list);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// The same view draws the footer and also receives its state changes.
		CustomLoadMoreView loadMoreView = new CustomLoadMoreView(this);
		loadMoreListViewContainer.setLoadMoreView(loadMoreView);
		loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page advances before the request is sent; a failure callback undoes this so
				// the next attempt asks for the same page.
				page++;
				requestData();
			}
		});

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even when the reply arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks the list view rather than the content view passed in, so a pull starts a
				// refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// All three lists are cleared because only the one that matches viewType is in
				// use. Notifying before the request blanks the list until the new page 1 arrives.
				page = 1;
				meirongYs.clear();
				meiRongShis.clear();
				meiRongcps.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				requestData();
			}
		});
	}


	private void initTitleBar(String title) {
		titleBar.setBackEnable(this, true);
		titleBar.setTitle(title);
	}


	/**
	 * Sends one request for the current page, chosen by viewType; type 4, 0 and any other unlisted
	 * value send nothing. Every branch repeats the same success and failure handling and differs
	 * only in the call and in which list it fills.
	 */
	private void requestData() {
		switch (viewType) {
			case TYPE_SEARCH_MEIRONG_YUAN:
				// The third argument selects the search category: the TYPE_SEARCH_* value is passed
				// straight through (美容院 here, then 美容师 and 美容产品).
				RequestInstance.searchMeirongYuan(getIntent().getStringExtra("keyinfo"), page, TYPE_SEARCH_MEIRONG_YUAN, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						// Called on every outcome, so the header closes whether a refresh or a
						// load-more started the request.
						mPtrFrameLayout.refreshComplete();
						meirongYs.addAll((ArrayList<MeiRongY>) object);
						// The empty flag reflects the whole accumulated list, not just this page.
						loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						// Undoes the increment from onLoadMore: a failed request for page 3 leaves
						// page at 2, and tapping the footer raises it back to 3. On the first load
						// page drops to 0, and the next load-more or refresh brings it back to 1.
						page--;
						mPtrFrameLayout.refreshComplete();
						// A parse error ends paging with no further pages offered, while any other
						// error leaves a tappable retry footer with code 0.
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_SEARCH_MEIRONG_SHI:
				// Uses the same search method as the salon case and differs only in the category
				// value and the list it fills.
				RequestInstance.searchMeirongYuan(getIntent().getStringExtra("keyinfo"), page, TYPE_SEARCH_MEIRONG_SHI, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						meiRongShis.addAll((ArrayList<MeiRongShi>) object);
						loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_SEARCH_MEIRONG_CHANPIN:
				RequestInstance.searchMeirongYuan(getIntent().getStringExtra("keyinfo"), page, TYPE_SEARCH_MEIRONG_CHANPIN, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						meiRongcps.addAll((ArrayList<MeiRongcp>) object);
						loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_MANZENG:
			case TYPE_MANJIAN:
			case TYPE_MIANFEIZENGSONG:
				// The activity kind is the caller's couponOrd (1 满减, 2 满赠, 3 免费赠送). salonId is 0
				// when the extra is missing.
				RequestInstance.requestDetailActivity(getIntent().getIntExtra("salonId", 0), getIntent().getIntExtra("couponOrd", 0), page, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						// Activity results are products, so they share meiRongcps and the product
						// adapter with the product types.
						meiRongcps.addAll((ArrayList<MeiRongcp>) object);
						loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_OTHER_SHOP:
				// The salonId extra defaults to 0 and null is passed as the second argument.
				RequestInstance.requestMeirongYList(getIntent().getIntExtra("salonId", 0), null, page, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						meirongYs.addAll((ArrayList<MeiRongY>) object);
						loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meirongYs.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_HOT_SALE:
			case TYPE_NEW_SALE:
			case TYPE_RECOMMEND_SAL:
				// Maps 9, 10 and 11 to 1, 2 and 3, so hot sale asks for tab 1, new for tab 2 and
				// recommend for tab 3.
				RequestInstance.requestMainFragmentTab(viewType - 8, page, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						meiRongcps.addAll((ArrayList<MeiRongcp>) object);
						loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
			case TYPE_MEIRONGSHI:
				// Argument order differs from requestMeirongYList: here page comes second and null
				// comes third.
				RequestInstance.requestMeiRongShiList(getIntent().getIntExtra("salonId", 0), page, null, new RequestCallBack() {
					@Override
					public void onRequestSuccess(Object object, boolean hasMore) {
						mPtrFrameLayout.refreshComplete();
						meiRongShis.addAll((ArrayList<MeiRongShi>) object);
						loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), hasMore);
						adapter.notifyDataSetChanged();
					}


					@Override
					public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String message, boolean hasMore) {
						page--;
						mPtrFrameLayout.refreshComplete();
						if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
							loadMoreListViewContainer.loadMoreFinish(meiRongShis.isEmpty(), false);
						} else {
							loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						}
					}
				});
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with null data is ignored and this list stays open; otherwise the child's
		// result code and data are passed to this activity's caller and the list closes.
		if (data != null) {
			setResult(resultCode, data);
			finish();
		}
	}
}
