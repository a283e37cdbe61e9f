/*
 * Lists the reviews of one item, given by an id and a type, with five filter tabs, pull-to-refresh
 * and load-more paging. setParams starts two requests: the counts fill the tab labels and go to
 * the optional callback, and the list fills apprises, which the adapter displays. Tab clicks,
 * refresh and load-more all end in requestData, which shares page, appriseType and the apprises
 * list. isRequesting blocks only tab switches while a list request is running.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.Apprise;
import com.app.meiye.library.logic.request.model.AppriseCount;
import com.velmevik.meiye.R;
import com.velmevik.meiye.adapter.CommentAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 *
 * 评论列表
 */

public class CommentView extends LinearLayout {

    /**
     * The tabs are tagged 1 to 5 in init; the tag is both the appriseType sent to the server and
     * one more than the tab's index in tabs.
     */
    private TextView allComment;
    private TextView highComment;
    private TextView middleComment;
    private TextView lowComment;
    private TextView picComment;

    /**
     * Wraps the same apprises list, so clearing or adding to it and then notifying updates the
     * rows.
     */
    private CommentAdapter adapter;
    private ListView listView;
    /**
     * Starts at 1; load-more raises it, while refresh and tab switches set it back to 1.
     */
    private int page = 1;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private ArrayList<Apprise> apprises = new ArrayList<>();
    private int parentID;
    private int parentType;
    private AppriseCount appriseCount = new AppriseCount();
    private CommentCountCallBack callBack;

    public void setCallBack(CommentCountCallBack callBack) {
        this.callBack = callBack;
    }

    public CommentView(Context context) {
        super(context);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Starts at 1, so the all-reviews tab is selected first.
     */
    private int appriseType = 1;
    private boolean isRequesting = false;
    private ArrayList<TextView> tabs = new ArrayList<>();
    /**
     * A tab switch clears the rows, returns to page 1, selects the tab from its tag and requests
     * the new filter.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isRequesting) {
                apprises.clear();
                page = 1;
                setCommentType((Integer) v.getTag());
                requestData();
            }
        }
    };

    private void initView() {
        View.inflate(getContext(), R.layout.comment_view_layout, this);
        allComment = (TextView) findViewById(R.id.all_comment);
        allComment.setTag(1);
        highComment = (TextView) findViewById(R.id.high_comment);
        highComment.setTag(2);
        middleComment = (TextView) findViewById(R.id.middle_comment);
        middleComment.setTag(3);
        lowComment = (TextView) findViewById(R.id.low_comment);
        lowComment.setTag(4);
        picComment = (TextView) findViewById(R.id.pic_comment);
        picComment.setTag(5);

        tabs.add(allComment);
        tabs.add(highComment);
        tabs.add(middleComment);
        tabs.add(lowComment);
        tabs.add(picComment);

        for (TextView textView : tabs) {
            textView.setOnClickListener(tabClickListener);
        }
        // Marks the starting tab as selected before the list is built.
        setCommentType(appriseType);

        listView = (ListView) findViewById(R.id.list);
        adapter = new CommentAdapter(getContext(), apprises);
        listView.setAdapter(adapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        CustomLoadMoreView loadMoreView = new CustomLoadMoreView(getContext());
        loadMoreListViewContainer.setLoadMoreView(loadMoreView);
        loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreView);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                // The page advances before the request is made; a failure steps it back, so the
                // retry asks for the same page.
                page++;
                requestData();
            }
        });

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays up for at least 1000 ms, even when the reply comes sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                page = 1;
                apprises.clear();
                adapter.notifyDataSetChanged();
                requestData();
            }
        });

    }

    /**
     * Maps index 1 to 5 onto tabs 0 to 4 and selects only the matching one; the loop assumes
     * exactly five tabs.
     */
    private void setCommentType(int index) {
        appriseType = index;
        for (int i = 0; i < 5; i++) {
            tabs.get(i).setSelected(i == appriseType - 1);
        }

    }

    /**
     * Nothing loads until this is called; the count and list requests then run side by side.
     */
    public void setParams(int id, int type) {
        parentID = id;
        parentType = type;
        requestAppriseCount();
        requestData();
    }

    private void requestData() {
        isRequesting = true;
        RequestInstance.requestAppriseList(parentID, parentType, appriseType, page, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                isRequesting = false;
                mPtrFrameLayout.refreshComplete();
                // Replies are appended, so each page adds to what is already listed; the response
                // is cast to a list of Apprise.
                apprises.addAll((ArrayList<Apprise>) response);
                // Passes whether the list is empty and whether the server has more pages, which
                // drives the footer.
                loadMoreListViewContainer.loadMoreFinish(apprises.isEmpty(), hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {
                // If page 1 fails, page becomes 0, so the next load-more raises it to 1 and asks
                // for page 1 again.
                page--;
                isRequesting = false;
                mPtrFrameLayout.refreshComplete();
                // A parse error is shown as the end of the data with no retry; any other failure
                // shows a retry message in the footer.
                if (errorType == RequestUtils.ErrorType.PARSE_ERROR) {
                    loadMoreListViewContainer.loadMoreFinish(apprises.isEmpty(), false);
                } else {
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }
        });
    }

    private void requestAppriseCount() {
        RequestInstance.requestAppriseCount(parentID, parentType, new RequestCallBack() {
            @Override
            public void onRequestSuccess(Object response, boolean hasMore) {
                // 数据更新
                appriseCount = (AppriseCount) response;
                allComment.setText(String.format(Locale.getDefault(), "全部(%s)", appriseCount.totalNum));
                highComment.setText(String.format(Locale.getDefault(), "好评(%s)", appriseCount.goodNum));
                middleComment.setText(String.format(Locale.getDefault(), "中评(%s)", appriseCount.normalNum));
                lowComment.setText(String.format(Locale.getDefault(), "差评(%s)", appriseCount.badNum));
                picComment.setText(String.format(Locale.getDefault(), "晒单(%s)", appriseCount.withPicNum));
                if (callBack != null) {
                    callBack.getCommentCount(appriseCount);
                }
            }

            // A failed count request leaves the tab labels and the callback untouched.
            @Override
            public void onRequestFailed(RequestUtils.ErrorType errorType, int errorCode, String errorMsg, boolean hasMore) {

            }
        });
    }

    public interface CommentCountCallBack {
        public void getCommentCount(AppriseCount appriseCount);
    }

}
