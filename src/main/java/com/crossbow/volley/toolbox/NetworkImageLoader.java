/*
 * Builds image fetches for Volley's ImageLoader as RecycleImageRequest objects that decode to
 * RGB_565 within the requested size and scale type, and reports each outcome back to ImageLoader
 * under the request's cache key.
 */
package com.crossbow.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageLoader extends ImageLoader {

    public NetworkImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        return new RecycleImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Results go back through cacheKey so ImageLoader can cache the bitmap and notify
                // every waiting container.
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, scaleType, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures use the same cache key, so ImageLoader can pass the error to the
                // callers waiting on this key.
                onGetImageError(cacheKey, error);
            }
        });
    }
}
