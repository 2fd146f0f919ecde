package com.dallavan.hcn.jieyi.util;

import android.util.Log;

/**
 * The app's log calls. Nothing is written while enabled is false; AppApplication sets it from
 * the debug flag.
 */
public class LogUtil {
    public static final String TAG = "jieyi";
    /**
     * Logcat cuts a line at about 4000 characters, so logDetail writes longer messages in pieces.
     */
    private static final int MAX_LINE = 4000;

    public static boolean enabled = true;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String msg) {
        printWithTag(TAG, msg);
    }

    public static void printWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Writes the whole message, split into lines Logcat does not cut.
     */
    public static void logDetail(String tag, String msg) {
        if (!enabled) {
            return;
        }
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }
}
