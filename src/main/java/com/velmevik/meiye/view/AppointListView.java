/*
 * Displays one type of appointment order as a paged list with pull-to-refresh and a load-more
 * footer, using a requestType fixed at construction. Every fetch goes through requestData, which
 * appends the returned rows to models, the list the adapter reads. Pull-down and the adapter's
 * needRefresh both lead to refresh, which restarts at page 1, while reaching the footer advances
 * the page. The locked flag marks a request in flight.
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
import com.app.meiye.library.logic.request.model.AppointModel;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.AppointListAdapter;
import com.velmevik.meiye.adapter.OrderListAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class AppointListView extends LinearLayout implements OrderListAdapter.OrderNeedRefresh {

    /**
     * 1-based page number, incremented before each load-more request and stepped back when a
     * request fails.
     */
    private int page = 1;

    /**
     * Set from the start of requestData until its callback runs; refresh is skipped while it is
     * set, but the load-more path does not check it.
     */
    private boolean locked;

    private PtrClassicFrameLayout mPtrFrameLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private BaseAdapter adapter;

    private ArrayList<AppointModel> models = new ArrayList<>();

    private int requestType;

    public AppointListView(Context context, int requestType) {
        super(context);
        this.requestType = requestType;
        initView(context);
    }

    public AppointListView(Context context, AttributeSet attrs, int requestType) {
        super(context, attrs);
        this.requestType = requestType;
        initView(context);
    }

    public AppointListView(Context context, AttributeSet attrs, int defStyle, int requestType) {
        super(context, attrs, defStyle);
        this.requestType = requestType;
        initView(context);
    }

    private void initView(Context context) {

        View.inflate(context, R.layout.load_more_list_layout, this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        CustomLoadMoreView loadMoreView = new CustomLoadMoreView(context);
        loadMoreView.setEmptyMessage("您还没有预约过服务");
        loadMoreListViewContainer.setLoadMoreView(loadMoreView);
        loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
        // After page 1 is shown, a load-more asks for page 2; if that fails the page steps back to
        // 1, so the retry asks for 2 again.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                requestData();
            }
        });

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView rather than the content argument, so a pull only starts a
                // refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        adapter = new AppointListAdapter(models, getContext(), this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load starts when the view joins a window, not in the constructor; each later
        // attach requests the current page again.
        requestData();
    }

    public void refresh() {
        if (locked) return;
        page = 1;
        // Rows are cleared and the adapter notified before the request, so stale entries vanish
        // while page 1 loads.
        models.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void requestData() {
        locked = true;
        RequestInstance.requestAppointOrderList(page, requestType, 0, 0, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                locked = false;
                mPtrFrameLayout.refreshComplete();
                // The unchecked cast expects an ArrayList of AppointModel; rows are appended,
                // which is why refresh clears first.
                models.addAll((ArrayList<AppointModel>) response);
                loadMoreListViewContainer.loadMoreFinish(models.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
                page--;
                mPtrFrameLayout.refreshComplete();
                locked = false;
                // A parse error counts as the end of data, so the footer closes with no more pages
                // and no toast; other errors leave the footer offering a retry and show the error
                // message.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                    loadMoreListViewContainer.loadMoreFinish(models.isEmpty(), false);
                } else {
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void needRefresh() {
        refresh();
    }
}
