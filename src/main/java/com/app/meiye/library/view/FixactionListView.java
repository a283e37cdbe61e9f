/*
 * Makes a ListView as tall as all its content by replacing the height spec before the stock
 * measure runs.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for use inside a scrolling parent.
 */
public class FixactionListView extends ListView {

    public FixactionListView(Context context) {
        super(context);
    }

    public FixactionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixactionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
        // AT_MOST, the list measures every row up to that bound instead of the height a scrolling
        // parent passes down.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
