/*
 * Lazily creates one process-wide RequestQueue and an ImageLoader that shares it. The loader keeps
 * decoded bitmaps in a small LRU memory cache, and callers reach both through getInstance.
 */
package com.zalnezo.albayan.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holding the app's one Volley request queue and the image loader that the product
 * screens use. Both are built on the application context.
 */
public class VolleyManager {
    /**
     * Number of decoded images the image loader keeps in memory.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    /**
     * Never reset, so the queue and the cache live as long as the process.
     */
    private static VolleyManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyManager(Context context) {
        // The application context is used so the queue keeps no Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so the limit is 20 bitmaps whatever their
            // size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                // The key is the one ImageLoader passes, which combines the URL with the requested
                // size, so one image at two sizes fills two entries.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later contexts are ignored.
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request that carries this tag.
     */
    public void cancelAll(String tag) {
        requestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
