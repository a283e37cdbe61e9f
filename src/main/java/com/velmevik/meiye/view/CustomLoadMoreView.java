/*
 * Shows load progress as a footer for the cube load-more container: it inflates a layout holding
 * one text view and replaces that text with a status message whenever the container reports
 * loading, finished, waiting or error through the LoadMoreUIHandler callbacks. A message set by
 * the caller is shown when a load finishes with no data; otherwise a default is used.
 */
package com.velmevik.meiye.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmevik.meiye.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class CustomLoadMoreView extends LinearLayout implements LoadMoreUIHandler {

    private TextView textView;
    /**
     * Text for an empty result; null or empty means the default is used, and the default is then
     * kept in this field.
     */
    private String emptyMessage;

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public CustomLoadMoreView(Context context) {
        super(context);
        initView(context);
    }

    public CustomLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * All three constructors call this, so textView is set before any callback runs; the layout
     * must contain a TextView with id text, or every callback fails with a NullPointerException.
     */
    private void initView(Context context) {
        inflate(context, R.layout.load_more_layout, this);
        textView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        textView.setText("加载中");
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (empty) {
            // The default is written back into the field, so later empty finishes reuse it without
            // another check.
            if(TextUtils.isEmpty(emptyMessage))
                emptyMessage = "暂无相关数据";
            textView.setText(emptyMessage);
        } else {
            // Data exists, so hasMore chooses between a prompt to load more and an end-of-data
            // message.
            if(hasMore)
                textView.setText("下拉加载更多");
            else
                textView.setText("已无更多数据");
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        textView.setText("正在加载中");
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        textView.setText(errorMessage);
    }
}
