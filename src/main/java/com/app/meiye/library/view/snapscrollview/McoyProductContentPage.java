package com.app.meiye.library.view.snapscrollview;

import android.content.Context;
import android.view.View;

/**
 * The bottom page of McoySnapPageLayout: the product's content tabs; pulling down at its top goes back.
 */
public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage {

    private final View rootView;

    public McoyProductContentPage(Context context, View rootView) {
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
