/*
 * Lists the user's messages as a paged list with pull-to-refresh and load-more. Both gestures go
 * through requestData, which fetches the page held in the page field and appends the result to
 * messageModels; the adapter renders that list and turns each creation time into a relative label
 * such as minutes or days ago. The page counter is shared state: load-more advances it before the
 * request, refresh resets it to 1 and clears the list, and a failed request steps it back so the
 * same page is asked for again.
 */
package com.velmevik.meiye.activity;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MessageModel;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class MessageActivity extends BaseActivity{
    private TitleBar titleBar;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * 1-based number of the page to fetch; it names the page of the request in flight.
     */
    private int page = 1;
    private BaseAdapter adapter;
    private ArrayList<MessageModel> messageModels = new ArrayList<>();
    private int viewType;
    ContentResolver contentResolver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_layout);
        initViews();
        initTitleBar();
        // The adapter must be attached before requestData, whose callback calls
        // notifyDataSetChanged on it.
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        requestData();

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("消息");
        titleBar.setRightBtnEnable(false, "", R.drawable.transpant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advance first so requestData asks for the following page; onRequestFailed undoes
                // this step.
                page++;
                requestData();
            }
        });
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header showing for at least 1000 ms even when the answer comes sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                // Clearing and notifying before the request removes the old rows at once, so page
                // 1 is not appended after them.
                messageModels.clear();
                adapter.notifyDataSetChanged();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
    }






    private void requestData() {
            RequestInstance.requestMessageList(page, new RequestCallBack() {
                @Override
                public void onRequestSuccess(Object result, boolean hasMore) {
                    // Called for both refresh and load-more; it ends a refresh if one is running.
                    mPtrFrameLayout.refreshComplete();
                    messageModels.addAll((Collection<? extends MessageModel>) result);
                    // The first flag reports whether the list is empty, the second whether the
                    // server has more pages.
                    loadMoreListViewContainer.loadMoreFinish(messageModels.isEmpty(), hasMore);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String msg, boolean hasMore) {
                    // Rolls the counter back so the next load-more retries the same page.
                    page--;
                    mPtrFrameLayout.refreshComplete();
                    // A parse error ends paging as if no more data exist; any other error shows a
                    // tappable retry text in the footer.
                    if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                        loadMoreListViewContainer.loadMoreFinish(messageModels.isEmpty(), false);
                    } else {
                        loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }
            });
    }
    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label. Examples: 150 s ago gives 2 with
     * 分钟前, 3661 s ago gives 1 with 小时前. From one day on it compares calendar fields instead of
     * elapsed seconds.
     */
    private String formateTime(String timeStr) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        // If parsing fails, time stays 0, so the offset is measured from the epoch and the result
        // falls into the calendar branch.
        try {
            time = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeOffset = (System.currentTimeMillis() - time) / 1000;
        if (timeOffset < 60) {
            return "刚刚";
        }else if (timeOffset < 60 * 60) {
            return timeOffset / 60 + "分钟前";
        }else if (timeOffset < 60 * 60 * 24) {
            return timeOffset / 60 / 60 + "小时前";
        }else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            int currentyear = calendar.get(Calendar.YEAR);
            int currentmonth = calendar.get(Calendar.MONTH);
            int currentday = calendar.get(Calendar.DAY_OF_MONTH);
            int currenthour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentminute = calendar.get(Calendar.MINUTE);

            calendar.setTimeInMillis(time);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Only the first differing field counts, from year down to day: last December seen
            // from this January gives 1 with 年前, not months.
            if ((currentyear - year) != 0) {
                return (currentyear - year) + "年前";
            } else if ((currentmonth - month) != 0) {
                return (currentmonth - month) + "月前";
            } else if ((currentday - day) != 0) {
                return (currentday - day) + "天前";
            }
            // Reached only when year, month and day all match; the hour and minute values read
            // above are not used.
            return "刚刚";
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageModels.size();
        }

        @Override
        public MessageModel getItem(int position) {
            return messageModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new one is inflated only when the list has none to reuse.
            if (convertView == null) {
                convertView = View.inflate(MessageActivity.this, R.layout.message_list_item, null);
            }
                MessageModel messageModel = getItem(position);
                if (messageModel != null) {
                    TextView message = (TextView) convertView.findViewById(R.id.message);
                    TextView time = (TextView) convertView.findViewById(R.id.time);
                    message.setText(messageModel.content);
                    time.setText(formateTime(messageModel.createTime));
            }
            return convertView;
        }
    }

}
