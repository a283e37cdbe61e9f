/*
 * Shows today's limited-sale items, grouped into two-hour slots chosen from a horizontal strip of
 * hour tabs. At start-up each tab is labelled upcoming, running or ended from the current hour,
 * the running slot is preselected, and its first page is requested. Picking a tab clears the
 * shared item list and restarts at page 1, while scrolling to the end asks for the next page of
 * the same slot. Every response is appended to the list the adapter displays. The locked flag
 * stays set from each request until its callback, and tab taps are ignored meanwhile.
 */
package com.velmevik.meiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.MeiRongcpAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LimitSaleActivity extends BaseActivity {

    private static final String[] times = {"6:00", "8:00", "10:00", "12:00", "14:00", "16:00", "18:00",
            "20:00", "22:00"};
    private static final String[] states = {"即将开始", "进行中", "已结束"};

    private TitleBar titleBar;
    private HorizontalScrollView tabScroll;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LinearLayout timeContainer;
    private String currentDate;
    /**
     * Stays on the first slot if no slot is running, for example before six in the morning.
     */
    private String selectTime = times[0];
    private int currentIndex;
    private ArrayList<TextView> timeTabs = new ArrayList<TextView>();
    /**
     * One-based page number sent with each request; it is reset on a tab change, raised by
     * load-more and rolled back on most failures.
     */
    private int page = 1;
    private boolean locked;
    private ArrayList<MeiRongcp> meiRongcps = new ArrayList<MeiRongcp>();
    private BaseAdapter adapter;
    private View.OnClickListener tabOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignoring taps while a request is pending stops a late response for the old slot from
            // being appended to the new slot's cleared list.
            if (!locked) {
                page = 1;
                meiRongcps.clear();
                adapter.notifyDataSetChanged();
                selectTime = (String) v.getTag();
                setSelect();
                requestData(selectTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limit_sale_layout);

        // Only the date part is sent, so every request asks for today's sale whatever the time of
        // day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = format.format(new Date());

        initViews();
        initTitleBar();
        adapter = new MeiRongcpAdapter(this, meiRongcps);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        tabScroll = (HorizontalScrollView) findViewById(R.id.tab_scroll);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                requestData(selectTime);
            }
        });

        timeContainer = (LinearLayout) findViewById(R.id.time_container);
        // Current hour as 0 to 23, for example 13 at 1:45 pm, used to label every tab.
        int now = Integer.valueOf(new SimpleDateFormat("HH").format(new Date()));
        for (int i = 0; i < times.length; i++) {
            int state = getState(i, now);
            String timeString = times[i] + "\n" + states[state];
            View view = View.inflate(this, R.layout.time_select_item, null);
            TextView textView = (TextView) view.findViewById(R.id.time);
            textView.setText(timeString);
            // Only a running slot starts highlighted; getState has already stored its index in
            // currentIndex.
            textView.setSelected(state == 1);
            if (state == 1) {
                selectTime = times[i];
                currentIndex = i;
            }
            timeTabs.add(textView);
            timeContainer.addView(view);
            // The tag holds the bare time string, which the click listener copies into selectTime
            // and setSelect matches against.
            textView.setTag(times[i]);
            textView.setOnClickListener(tabOnclickListener);
        }

        animateToTab(currentIndex);

        requestData(selectTime);
    }

    private void initTitleBar() {
        titleBar.setBackEnable(this, true);
        titleBar.setTitle("限时抢购");
    }

    /**
     * Highlights the tab whose tag equals selectTime, records its index, and then centres it.
     */
    private void setSelect() {
        for (int i = 0; i < timeTabs.size(); i++) {
            TextView textView = timeTabs.get(i);
            boolean selected = selectTime.equals(textView.getTag());
            textView.setSelected(selected);

            if (selected) {
                currentIndex = i;
            }
        }
        animateToTab(currentIndex);
    }

    // Scrolls the tab strip so that the given tab ends up centred.
    private void animateToTab(int position) {
        View tabView = timeContainer.getChildAt(position);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // With a tab at left 300 and width 100 in a strip 400 wide, this gives 300 - 150 =
                // 150 as the scroll offset.
                int scrollPos = tabView.getLeft() - (tabScroll.getWidth() - tabView.getWidth()) / 2;
                tabScroll.smoothScrollTo(scrollPos, 0);
            }
        };
        // The delay lets a later layout pass run before the tab and strip sizes are read.
        UIHandler.postDelayed(task, 100);
    }

    private void requestData(String time) {
        locked = true;
        // Keeps only the hour before the colon, for example "14:00" becomes "14".
        String hour = time.substring(0, time.indexOf(":"));
        RequestInstance.requestLimitSale(currentDate, hour, page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                locked = false;
                meiRongcps.addAll((ArrayList) response);
                // Reports whether the list is still empty and whether the server has further
                // pages.
                loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore) {
                locked = false;
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                    // A parse error counts as the end of the data, so no further pages are
                    // offered.
                    loadMoreListViewContainer.loadMoreFinish(meiRongcps.isEmpty(), false);
                } else {
                    // Undoes the page++ from load-more, so that a retry asks for the same page
                    // again.
                    page--;
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }
        });
    }

    // Returns an index into states: 0 upcoming, 1 running (two-hour slot), 2 ended.
    private int getState(int position, int currentTime) {
        int state = 2;
        // At hour 13, the 12:00 slot has offset 1 and is running, 10:00 has offset 3 and is ended,
        // and 14:00 has offset -1 and is upcoming.
        int time = Integer.valueOf(times[position].substring(0, times[position].indexOf(":")));
        // Before six every slot keeps the ended state, so no tab is marked running.
        if (currentTime >= 6) {
            int timeOffset = currentTime - time;
            if (timeOffset >= 0 && timeOffset < 2) {
                state = 1;
                currentIndex = position;
            } else if (timeOffset >= 2) {
                state = 2;
            } else {
                state = 0;
            }
        }
        return state;
    }
}
