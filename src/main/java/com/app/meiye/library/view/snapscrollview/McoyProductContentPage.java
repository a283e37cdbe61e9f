/*
 * Uses the same scroll-end checks as McoyProductDetailInfoPage under its own name for the lower
 * page, and adds nothing of its own.
 */
package com.app.meiye.library.view.snapscrollview;

import android.content.Context;
import android.view.View;

/**
 * The bottom page of McoySnapPageLayout: the product's content tabs; pulling down at its top goes back.
 */
public class McoyProductContentPage extends McoyProductDetailInfoPage {

    public McoyProductContentPage(Context context, View rootView) {
        super(context, rootView);
    }
}
