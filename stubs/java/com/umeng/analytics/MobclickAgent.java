// Stand-in for Umeng analytics: page and event statistics; nothing is sent, events only go to the Android log when logging is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void onResume(Context context) {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    public static void onProfileSignOff() {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, "profile sign-off");
        }
    }
}
