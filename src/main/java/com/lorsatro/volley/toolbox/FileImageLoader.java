package com.lorsatro.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsatro.volley.CrossbowImageCache;

/**
 * Loads images from local files, keeping them in the shared image cache under their path.
 */
public class FileImageLoader {

    private final CrossbowImageCache cache;

    public FileImageLoader(CrossbowImageCache cache) {
        this.cache = cache;
    }

    /** The decoded image at path, or null when it cannot be read. */
    public Bitmap get(String path) {
        Bitmap bitmap = cache.getBitmap(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.putBitmap(path, bitmap);
            }
        }
        return bitmap;
    }
}
