package com.lorsatro.volley.toolbox;

import com.android.volley.RequestQueue;
import com.lorsatro.volley.CrossbowImageCache;
import com.lorsatro.volley.FileQueue;

/**
 * Supplies the shared Volley queue, image cache and loaders used across the library.
 */
public interface CrossbowComponents {

    RequestQueue provideRequestQueue();

    NetworkImageLoader provideImageLoader();

    CrossbowImageCache provideImageCache();

    FileQueue provideFileQueue();

    FileImageLoader provideFileImageLoader();
}
