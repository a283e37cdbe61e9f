/*
 * Shows one top-level category: a grid of its second-level categories, taken from
 * ConfigManager.serviceMap using the intent's "data" extra, above a paged list wrapped in
 * pull-to-refresh and load-more containers. A grid tap, a pull refresh and reaching the list end
 * each set page and call requestData, which requests the selected category's id and page number.
 * Accepted replies append to meiRongies, the list the MeiRongYAdapter displays. Emptying the list
 * increments cleared, and each request remembers the value it started with, so replies to requests
 * sent before the list was emptied are ignored.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.ConfigManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongYAdapter;
import com.velmevik.meiye.view.CustomLoadMoreView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class ListWithGridActivity extends BaseActivity {
	private TitleBar titleBar;
	private String firstLevel;
	private String secondLevel;
	private GridView gridView;
	private ListView listView;
	/**
	 * Set by a grid tap and cleared by the next accepted reply, success or failure; only the grid
	 * tap listener checks it.
	 */
	private boolean locked;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * One-based page sent with each request; load-more increments it before asking, and a failed
	 * reply decrements it again.
	 */
	private int page = 1;
	/** Counts the times the list was emptied; a reply to a request sent before the last time is dropped. */
	private int cleared;
	private BaseAdapter adapter;
	private ArrayList<MeiRongY> meiRongies = new ArrayList<MeiRongY>();
	private int viewType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_with_grid_layout);
		firstLevel = getIntent().getStringExtra("data");
		// The extra must map to a non-empty list: a missing key gives null here, and an empty list
		// throws at get(0), which picks the first category as the initial selection.
		ArrayList<String> cates = ConfigManager.serviceMap.get(firstLevel);
		secondLevel = cates.get(0);
		// Must run before the adapters are set and before initTitleBar, since it fills gridView,
		// listView and titleBar.
		initViews();
		initTitleBar();
		final CateGridAdapter gridAdapter = new CateGridAdapter(this, cates, secondLevel);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While a category switch is loading, further grid taps are ignored. Both callbacks
				// of the request now due clear the flag.
				if (locked) {
					return;
				}
				locked = true;
				// Clearing and incrementing cleared before the new request makes any in-flight
				// reply stale; e.g. a load-more sent with cleared 0, then a tap sets cleared to 1,
				// so the old reply fails 0 != 1 and is dropped while the new one passes.
				meiRongies.clear();
				cleared++;
				adapter.notifyDataSetChanged();
				page = 1;
				secondLevel = gridAdapter.getItem(position);
				gridAdapter.setSelected(secondLevel);
				gridAdapter.notifyDataSetChanged();
				requestData();
			}
		});

		// Created after the grid listener is set; this works because taps and refreshes can only
		// happen once onCreate has returned.
		adapter = new MeiRongYAdapter(getApplicationContext(), meiRongies);
		listView.setAdapter(adapter);
		requestData();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.cate_grid);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.list);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// use a custom load more view
		CustomLoadMoreView loadMoreView = new CustomLoadMoreView(this);
		loadMoreListViewContainer.setLoadMoreView(loadMoreView);
		loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Example: after page 2 is shown, page becomes 3 and page 3 is requested; if it
				// fails the callback restores 2, so the next load-more asks for 3 again.
				page++;
				requestData();
			}
		});
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header showing for at least 1000 ms even when the reply arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Same reset as a grid tap, except locked is not set, so grid taps still work
				// during a refresh.
				page = 1;
				meiRongies.clear();
				cleared++;
				adapter.notifyDataSetChanged();
				requestData();

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Uses listView rather than the passed content view, so a pull may start only when
				// the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
	}

	private void initTitleBar() {
		titleBar.setBackEnable(this, true);
		titleBar.setTitle(firstLevel);
	}

	/**
	 * Holds the category names and the selected one; getView marks the matching cell's TextView
	 * selected, so the item layout can style it differently.
	 */
	public static class CateGridAdapter extends BaseAdapter {
		private ArrayList<String> categories = new ArrayList<String>();
		private Context context;
		private String selected;

		public CateGridAdapter(Context context, ArrayList<String> categories, String selected) {
			this.context = context;
			this.categories = categories;
			this.selected = selected;
		}

		public void setSelected(String selected) {
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public String getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one, inflating only for new cells.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.cate_grid_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			// TextUtils.equals also gives true when both are null and false when only one is.
			textView.setSelected(TextUtils.equals(getItem(position), selected));
			textView.setText(getItem(position));
			return convertView;
		}
	}

	private void requestData() {
		// Snapshot of cleared when this request starts; both callbacks compare it with the current
		// value.
		final int sent = cleared;
		RequestInstance.requestGridMeirongYList(ConfigManager.service_cate.get(secondLevel), page, new RequestCallBack() {

			@Override
			public void onRequestSuccess(Object result, boolean hasMore) {
				if (sent != cleared) return;
				locked = false;
				mPtrFrameLayout.refreshComplete();
				// The result is cast to a list of MeiRongY and appended, so pages accumulate in
				// order of arrival.
				meiRongies.addAll((ArrayList<MeiRongY>) result);
				// The first argument says whether the list is still empty and the second whether
				// the server reports more pages.
				loadMoreListViewContainer.loadMoreFinish(meiRongies.isEmpty(), hasMore);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
				if (sent != cleared) return;
				// Undoes the increment made for load-more, so the failed page is asked for again.
				page--;
				locked = false;
				mPtrFrameLayout.refreshComplete();
				// A parse error ends paging with no more pages; any other error puts the footer
				// into its error state with a retry message.
				if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
					loadMoreListViewContainer.loadMoreFinish(meiRongies.isEmpty(), false);
				} else {
					loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}
			}

		});
	}
}
