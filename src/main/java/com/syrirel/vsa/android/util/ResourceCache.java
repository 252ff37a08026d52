/*
 * Lazily created, process-wide in-memory cache of bitmaps keyed by string. It evicts the least
 * recently used entries once their total size passes an eighth of the heap limit.
 */
package com.syrirel.vsa.android.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ResourceCache {
    private static ResourceCache resourceCache;
    private ResourceCache() {}

    public static ResourceCache getInstance() {
        if (resourceCache == null)
            resourceCache = new ResourceCache();

        return resourceCache;
    }

    final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Both values are in kilobytes: a 256 MB heap limit gives 262144 KB and a 32768 KB cache.
     */
    final int cacheSize = maxMemory / 8;

    private LruCache<String, Bitmap> bitmapMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected  int sizeOf(String key, Bitmap value) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return value.getByteCount() / 1024;
        }
    };

    public void addBitmap(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, and this lookup also marks it as
        // recently used.
        if (getBitmap(key) == null) {
            bitmapMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return bitmapMemoryCache.get(key);
    }
}
