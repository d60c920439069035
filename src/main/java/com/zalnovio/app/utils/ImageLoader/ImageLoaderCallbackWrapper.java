/*
 * Callback for ImageLoader results; ImageLoader passes the requested url and view back unchanged,
 * with a cache value of zero.
 */
package com.zalnovio.app.utils.ImageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract class ImageLoaderCallbackWrapper {
    /**
     * Called on the main thread with the loaded bitmap.
     */
    public abstract void success(String url, ImageView view, Bitmap bitmap, int cacheValidity);
}
