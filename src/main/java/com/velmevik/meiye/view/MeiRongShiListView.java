/*
 * Shows the paged list of MeiRongShi entries for one salon. Nothing is fetched until setMeiRongY
 * supplies the salon, and that call starts the first request at page 1. Each load-more event
 * advances page and requests again with a fresh SiftParams. A success appends the rows to list and
 * refreshes the adapter; a failure steps page back.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.SiftParams;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongShi;
import com.app.meiye.library.logic.request.model.MeiRongY;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongShiAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

public class MeiRongShiListView extends LinearLayout {

    private ListView listView;
    private MeiRongShiAdapter adapter;
    /**
     * Handed to the adapter at construction and only appended to here, so notifyDataSetChanged
     * after an append is enough to show the new rows.
     */
    private ArrayList<MeiRongShi> list = new ArrayList();
    private int page = 1;
    LoadMoreListViewContainer loadMoreListViewContainer;

    public MeiRongY meiRongY;

    public MeiRongShiListView(Context context) {
        super(context);
        initView(context);
    }

    public MeiRongShiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MeiRongShiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.meirongshi_list_layout, this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new MeiRongShiAdapter(context, list);
        listView.setAdapter(adapter);


		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			// The page is advanced before the request, so the request asks for the next page.
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page is advanced before the request, so the request asks for the next page, e.g.
                // 1 -> 2; a failure steps it back, so the retry asks for the same page.
                page ++;
                requestData();
            }
        });
    }

    private void requestData() {
        // A request needs the salon id, so until setMeiRongY is called this returns with no
        // request and no callback.
        if(meiRongY == null) return;
        RequestInstance.requestMeiRongShiList(meiRongY.salonId, page, new SiftParams(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object result, boolean hasMore) {
                // The result must be an ArrayList of MeiRongShi; the cast is unchecked.
                list.addAll((ArrayList<MeiRongShi>) result);
                // Emptiness is judged on the whole list, so an empty later page after earlier rows
                // does not show the empty message.
                loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int statusCode, String errMsg, boolean hasMore) {
                page--;
                // A parse error ends paging with hasMore false; other errors show a retry message,
                // and page has already been stepped back so the retry asks for the same page.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR)
                    loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), false);
                else
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
        });
    }


    /**
     * Stores the salon and requests the current page at once; page and list are not reset here, so
     * a second call requests with the page as it stands and appends to the existing rows.
     */
    public void setMeiRongY(MeiRongY meiRongY) {
        this.meiRongY = meiRongY;
        requestData();
    }
}
