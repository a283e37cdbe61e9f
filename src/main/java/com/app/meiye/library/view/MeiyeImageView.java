/*
 * A CubeImageView that ignores null or empty image URLs and passes every other URL through
 * RequestUtils.formatImageUrl before handing it to the loader.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.meiye.library.logic.request.RequestUtils;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class MeiyeImageView extends CubeImageView {
    public MeiyeImageView(Context context) {
        super(context);
    }

    public MeiyeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeiyeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadImage(ImageLoader imageLoader, String imageUrl) {
        // For a null or empty URL nothing is loaded, so the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
            super.loadImage(imageLoader, RequestUtils.formatImageUrl(imageUrl));
        }
    }
}
