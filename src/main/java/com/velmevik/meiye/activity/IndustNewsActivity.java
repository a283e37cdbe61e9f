/*
 * Shows a paged list of industry news and opens a detail screen for the tapped item. onCreate
 * looks up the views, attaches IndustAdapter and then fetches page 1. Each load-more event
 * advances page and fetches again, and the results are appended to news, which the adapter reads
 * for every row. Tapping a row passes that item's newsId to IndustNewsDetailActivity as the "id"
 * extra.
 */
package com.velmevik.meiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.IndustNews;
import com.app.meiye.library.view.MeiyeImageView;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

/**
 * 行业资讯
 *
 */
public class IndustNewsActivity extends BaseActivity {
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Page most recently requested. It starts at 1, is raised before each load-more request and is
     * lowered again if that request fails.
     */
    private int page = 1;
    /**
     * All items loaded so far, in page order. Pages are appended and never replaced, and
     * IndustAdapter reads this list directly.
     */
    private ArrayList<IndustNews> news = new ArrayList<>();
    private BaseAdapter adapter;
    private ImageLoader imageLoader;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_layout);
        imageLoader = ImageLoaderFactory.create(this);
        // initViews must run before initTitleBar and setAdapter, because both use views it looks
        // up.
        initViews();
        initTitleBar();
        adapter = new IndustAdapter();
        listView.setAdapter(adapter);
        // The first page is fetched only after the adapter is attached, because the success
        // callback calls adapter.notifyDataSetChanged.
        requestData();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advance before requesting so requestData asks for the next page; the failure
                // callback undoes this.
                page++;
                requestData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the item through the ListView's own adapter rather than from news, so the
                // position is resolved by whatever adapter the list holds, including one that
                // wraps header or footer views.
                IndustNews n = (IndustNews) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(IndustNewsActivity.this, IndustNewsDetailActivity.class);
                intent.putExtra("id", n.newsId);
                startActivity(intent);
            }
        });
    }

    private void requestData() {
        RequestInstance.requestIndustNews(page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object result, boolean hasMore) {
                // The result is cast without a check, so the request must deliver a list of
                // IndustNews for getItem and the click handler to work.
                news.addAll((ArrayList) result);
                // Tells the container whether anything is loaded at all and whether another page
                // exists, so it can stop offering further loads.
                loadMoreListViewContainer.loadMoreFinish(news.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String
                    errorMessage, boolean hasMore) {
                // Step back so the next load-more retries the same page. For example, a failed
                // request for page 3 leaves page at 2, and the next attempt asks for 3 again.
                page--;
                // A parse error ends paging with hasMore false; any other error shows a message
                // that loading failed and invites a tap to load more.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                    loadMoreListViewContainer.loadMoreFinish(news.isEmpty(), false);
                } else {
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }
        });
    }

    private class IndustAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public IndustNews getItem(int i) {
            return news.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuse the recycled row when there is one and inflate the item layout only when there
            // is none.
            if (view == null) {
                view = View.inflate(IndustNewsActivity.this, R.layout.indust_news_item, null);
            }
            MeiyeImageView imageView = (MeiyeImageView) view.findViewById(R.id.image);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView time = (TextView) view.findViewById(R.id.time);
            imageView.loadImage(imageLoader, getItem(i).headerImg);
            title.setText(getItem(i).title);
            time.setText(getItem(i).createTime);
            return view;
        }
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("行业资讯");
        titleBar.setRightBtnEnable(false, "地图", R.drawable.transpant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
