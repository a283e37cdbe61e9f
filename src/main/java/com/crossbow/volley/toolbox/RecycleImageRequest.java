/*
 * Passes its arguments on to Volley's ImageRequest, which does the fetch, decoding and scaling;
 * only the order of decodeConfig and scaleType differs.
 */
package com.crossbow.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Volley image request decoding to the given Bitmap.Config (NetworkImageLoader asks for RGB_565),
 * scaled down to maxWidth x maxHeight as scaleType fits it.
 */
public class RecycleImageRequest extends ImageRequest {

    public RecycleImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                               Bitmap.Config decodeConfig, ImageView.ScaleType scaleType,
                               Response.ErrorListener errorListener) {
        // In ImageRequest, 0 for maxWidth or maxHeight means no limit on that side.
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }
}
