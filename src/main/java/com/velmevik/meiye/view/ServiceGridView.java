/*
 * A compound view that inflates a load-more grid and feeds a ServiceGridAdapter from a list it
 * owns. Services are fetched through RequestInstance.requestServiceList by salon, type code and
 * page. setParams empties the list, resets page to 1 and loads; each load-more event advances page
 * and loads the next one. Every reply is appended to the same list and reported to the container,
 * which then shows more, the end, or an error footer.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeirongService;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.ServiceGridAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;

/**
 * Grid of services for one salon (0 for all) and one service type, loaded page by page. Nothing
 * loads until setParams is called.
 */
public class ServiceGridView extends LinearLayout {

    private GridView gridView;
    private ServiceGridAdapter adapter;
    /**
     * The adapter holds this same list, so changes to it appear only after notifyDataSetChanged.
     */
    private ArrayList<MeirongService> list = new ArrayList<MeirongService>();
    private LoadMoreGridViewContainer loadMoreGridViewContainer;
    private int salonId;
    private String servTypeCode;
    /**
     * The page number the next request sends; the first page is 1.
     */
    private int page = 1;

    public ServiceGridView(Context context) {
        super(context);
        initView(context);
    }

    public ServiceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServiceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.service_grid_view, this);
        gridView = (GridView) findViewById(R.id.load_more_grid_view);
        adapter = new ServiceGridAdapter(context, list, false);

        loadMoreGridViewContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        // The footer must be added before the grid gets its adapter.
        loadMoreGridViewContainer.useDefaultHeader();
        gridView.setAdapter(adapter);
        // Each time the container asks for more, one further page is requested.
        loadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page advances before the request, which reads it.
                page++;
                requestData();
            }
        });
    }

    /**
     * Restarts from page 1 with an empty grid. forSelect makes a tap return the service to the
     * calling activity instead of opening its detail.
     */
    public void setParams(int salonId, String servTypeCode, boolean isFree, boolean forSelect) {
        this.salonId = salonId;
        this.servTypeCode = servTypeCode;
        adapter.setIsFree(isFree);
        adapter.setForSelect(forSelect);
        list.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        // page is reset before requestData, because requestData reads it.
        requestData();
    }

    private void requestData() {
        // The reply must be an ArrayList, or the cast in onRequestSuccess throws.
        RequestInstance.requestServiceList(salonId, servTypeCode, page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object result, boolean hasMore) {
                // Pages are appended to the list the adapter holds.
                list.addAll((ArrayList<MeirongService>) result);
                // The first argument tells the container whether the grid is empty in total, not
                // just this page; hasMore decides whether another page can be triggered.
                loadMoreGridViewContainer.loadMoreFinish(list.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            // A failed page adds nothing, so the list keeps what the earlier pages delivered.
            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String errMsg, boolean hasMore) {
                // A parse error ends loading as if there is no more data; other errors offer a retry.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR)
                    loadMoreGridViewContainer.loadMoreFinish(list.isEmpty(), false);
                else
                    loadMoreGridViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
        });
    }
}
