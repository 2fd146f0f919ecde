// Stand-in for NetEase AVChatKit: keeps the app's activity in front, to open call screens from.
package com.netease.nim.avchatkit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public enum ActivityMgr {
    INST;

    private Application application;
    private WeakReference<Activity> current;

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current != null && current.get() == activity) {
                    current = null;
                }
            }
        });
    }

    /** Null when no activity of the app has been resumed since. */
    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    public Application getApplication() {
        return application;
    }
}
