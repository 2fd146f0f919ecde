package com.ralvomex.ylibs.core.cache;

import android.app.Activity;

/**
 * What an activity stack keeps: activities are added when created and removed when destroyed.
 */
public interface ActivityManagerImpl {
    void addActivity(Activity activity);

    void removeActivity(Activity activity);
}
