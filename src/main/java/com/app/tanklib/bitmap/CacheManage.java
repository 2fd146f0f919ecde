package com.app.tanklib.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide memory cache of decoded images, an eighth of the heap at most.
 */
public class CacheManage {
    private static CacheManage instance;
    private final LruCache<String, Bitmap> memoryCache;

    private CacheManage() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized CacheManage getInstance() {
        if (instance == null) {
            instance = new CacheManage();
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
