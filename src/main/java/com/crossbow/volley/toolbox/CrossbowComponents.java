/*
 * Declares providers for the request queue, the network and file image loaders, the image cache
 * and the file queue, so callers can fetch them through one interface.
 */
package com.crossbow.volley.toolbox;

import com.android.volley.RequestQueue;
import com.crossbow.volley.CrossbowImageCache;
import com.crossbow.volley.FileQueue;

public interface CrossbowComponents {

    RequestQueue provideRequestQueue();

    NetworkImageLoader provideImageLoader();

    CrossbowImageCache provideImageCache();

    FileQueue provideFileQueue();

    FileImageLoader provideFileImageLoader();
}
