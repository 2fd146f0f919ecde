/*
 * Holds objects under string keys in a lazily created singleton, storing each value through a
 * WeakReference so that the holder alone does not keep it alive. get therefore returns null once
 * the value has been collected, just as it does for an unknown key.
 */
package com.dallavan.hcn.jieyi.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 以弱引用存取数据的工具类
 * 是一个单例模式
 */
public class DataHolder {
    public static volatile DataHolder instance;
    public Map cache = new HashMap();

    public static DataHolder getInstance() {
        // Double-checked locking; the volatile field makes the instance written inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object object) {
        WeakReference weakReference = new WeakReference(object);
        // A repeated key replaces the earlier reference; cleared references stay in the map.
        cache.put(key, weakReference);
    }

    public Object get(String key) {
        WeakReference weakReference = (WeakReference) cache.get(key);
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }
}
