/*
 * Extends Volley's ImageLoader.ImageCache with callbacks for trimming memory and for low-memory
 * events.
 */
package com.crossbow.volley;

import com.android.volley.toolbox.ImageLoader;

/**
 * 支持额外方法的ImageCache
 */
public interface CrossbowImageCache extends ImageLoader.ImageCache {

    void trimMemory(int level);

    void onLowMemory();

}
