/*
 * Shows either the user's points (type 0) or balance (type 1), each with a paged history of
 * changes, chosen by the "type" Intent extra. The total is read from LocalUserManager's cached
 * profile on every onResume, while the history is fetched page by page into list and drawn by
 * JifenAdapter. Pull-to-refresh restarts at page 1 with an empty list, and load-more appends the
 * next page. In points mode the title bar's right button opens JifenZengsongActivity.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.manager.LocalUserManager;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.JifenModel;
import com.app.meiye.library.logic.request.model.YueModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.view.CustomLoadMoreView;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 积分/余额
 *
 */
public class JifenActivity extends BaseActivity {
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrameLayout;

    private ImageLoader imageLoader;

    /**
     * Current history page. It is reset to 1 on refresh and incremented before each load-more
     * request.
     */
    int page = 1;
    /**
     * Holds JifenModel entries in points mode or YueModel entries in balance mode; getView checks
     * which one each item is.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private BaseAdapter adapter;
    Context context;
    TitleBar titleBar;
    TextView jifenCount;
    TextView cateContent;
    // 0表示积分，1表示余额
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifen_activity_layout);

        // Any value other than 0 selects balance mode, because every check compares against 0.
        type = getIntent().getIntExtra("type", 0);

        context = this;

        imageLoader = ImageLoaderFactory.create(this);
        findViews();
        titleBar.setBackEnable(this, true);
        titleBar.setTitle(type == 0 ? "我的积分" : "我的余额");

        // The button is enabled only when type is 0, and its click opens the points gift screen.
        titleBar.setRightBtnEnable(type == 0, "赠送", R.color.transpant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JifenActivity.this, JifenZengsongActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the total in onResume rather than onCreate redraws it after returning from
        // JifenZengsongActivity, which subtracts gifted points from the cached profile.
        if (type == 0) {
            jifenCount.setText("" + LocalUserManager.getInstance().getUserProfile().points);
        } else {
            jifenCount.setText("" + LocalUserManager.getInstance().getUserProfile().balance);
            // The label is replaced only in balance mode; points mode keeps the layout's text.
            cateContent.setText("当前可用余额");
        }

    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        jifenCount = (TextView) findViewById(R.id.jifen_count);
        cateContent = (TextView) findViewById(R.id.cate_content);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        CustomLoadMoreView loadMoreView = new CustomLoadMoreView(this);
        // The same custom view serves as the list footer and as the handler that receives
        // load-more state changes.
        loadMoreListViewContainer.setLoadMoreView(loadMoreView);
        loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                requestData();
            }
        });

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms, even if the request returns
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when listView can no longer scroll up. listView is
                // assigned further down in findViews, but this check runs only when the user
                // pulls.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset to page 1 and clear the old rows on screen before requesting, so the
                // refreshed data replaces the old history instead of being appended to it.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestData();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        // The adapter is attached before the first requestData, because both response callbacks
        // call adapter.notifyDataSetChanged.
        adapter = new JifenAdapter();
        listView.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        // Both branches handle responses the same way and differ only in which list is requested.
        if (type == 0) {
            RequestInstance.requestJifenList(page, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    // refreshComplete is called on every response, whether it came from a pull, a
                    // load-more or the first load, ending any refresh indicator.
                    mPtrFrameLayout.refreshComplete();
                    list.addAll((ArrayList) result);
                    loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), hasMore);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String
                        errorMessage, boolean hasMore) {
                    mPtrFrameLayout.refreshComplete();
                    // A parse error ends paging with hasMore false; other errors show a retry
                    // message on the footer.
                    if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                        loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), false);
                    } else {
                        loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }
            });
        } else {
            RequestInstance.requestYueList(page, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    mPtrFrameLayout.refreshComplete();
                    list.addAll((ArrayList) result);
                    loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), hasMore);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String
                        errorMessage, boolean hasMore) {
                    mPtrFrameLayout.refreshComplete();
                    if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                        loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), false);
                    } else {
                        loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }
            });
        }
    }

    private class JifenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuse the recycled row when available and inflate only when there is none.
            if (view == null) {
                view = View.inflate(context, R.layout.jifen_list_item, null);
            }
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView content = (TextView) view.findViewById(R.id.content);

            // Branches on the runtime type. An item of any other type leaves the recycled row's
            // previous text in place.
            Object object = getItem(i);
            if (object instanceof JifenModel) {
                JifenModel model = (JifenModel) object;

                time.setText(model.createTime);
                count.setText(model.directFlag + model.pointMx);
                content.setText(model.title);
            } else if (object instanceof YueModel) {
                YueModel model = (YueModel) object;
                time.setText(model.createTime);
                count.setText(model.directFlag + model.balMx);
                content.setText(model.title);
            }
            return view;
        }
    }
}
