/*
 * Fetches one image per call on a new background thread, decodes it and hands the bitmap to the
 * callback on the main thread. A failure to open or read is logged and the callback is not called.
 * A stream that does not decode is dropped without a log. Nothing is cached, so the callback
 * always receives NOT_CACHED.
 */
package com.zalnovio.app.utils.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalnovio.app.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from http, https and file URLs off the main thread.
 */
public class ImageLoader {

    private final static String TAG = "ImageLoader";
    private final static int NOT_CACHED = 0;
    private final static ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for an empty url; the callback hears only of a decoded image.
     */
    public void loadImage(final ImageView view, final String url, final ImageLoaderCallbackWrapper callback) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Created on the calling thread but bound to the main looper, so posts from the worker run
        // on the UI thread whoever called.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URL.openStream handles the schemes the JVM knows, such as http, https and file.
                // An unknown scheme throws MalformedURLException, which is an IOException and so
                // is logged below.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(url, view, bitmap, NOT_CACHED);
                            }
                        });
                    }
                } catch (IOException e) {
                    Utils.Log.i(TAG, "cannot load " + url + ": " + e);
                }
            }
        }, TAG).start();
    }
}
