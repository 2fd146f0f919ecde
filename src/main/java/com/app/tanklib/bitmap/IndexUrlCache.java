package com.app.tanklib.bitmap;

import android.util.SparseArray;

/**
 * The image addresses a screen has shown, by list position, at most size of them.
 */
public class IndexUrlCache {
    private final int size;
    private final SparseArray<String> urls;

    public IndexUrlCache(int size) {
        this.size = size;
        this.urls = new SparseArray<String>(size);
    }

    public void put(int index, String url) {
        if (urls.size() >= size && urls.indexOfKey(index) < 0) {
            urls.removeAt(0);
        }
        urls.put(index, url);
    }

    public String get(int index) {
        return urls.get(index);
    }

    public void cleanAll() {
        urls.clear();
    }
}
