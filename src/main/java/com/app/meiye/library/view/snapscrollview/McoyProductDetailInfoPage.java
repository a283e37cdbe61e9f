/*
 * Wraps a page view for McoySnapPageLayout and reports whether it is at an end, using canScroll on
 * the view and its visible descendants. At the top means nothing can scroll further up (-1); at
 * the bottom means nothing can scroll further down (1).
 */
package com.app.meiye.library.view.snapscrollview;

import android.content.Context;
import android.view.View;

/**
 * The top page of McoySnapPageLayout: the product's details; pulling up at its end shows the next page.
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

    private final View rootView;

    public McoyProductDetailInfoPage(Context context, View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isAtTop() {
        return !McoySnapPageLayout.canScroll(rootView, -1);
    }

    @Override
    public boolean isAtBottom() {
        return !McoySnapPageLayout.canScroll(rootView, 1);
    }
}
