package com.iflytek.core_lib.util;

import android.util.Log;

/**
 * Wrappers over android.util.Log that drop every message while mLoggingEnabled is false. Each
 * returns Log's result, or 0 when disabled.
 */
public class LogUtil {
    /**
     * Public and true by default, so logging stays on unless setDebugLogging(false) is called.
     */
    public static boolean mLoggingEnabled = true;

    public static boolean isDebugLogging() {
        return mLoggingEnabled;
    }

    public static void setDebugLogging(boolean enabled) {
        mLoggingEnabled = enabled;
    }

    /**
     * Send a VERBOSE log message
     *
     * @param tag
     * @param msg
     * @return int
     */
    public static int v(String tag, String msg) {
        return mLoggingEnabled ? Log.v(tag, msg) : 0;
    }

    /**
     * Send a VERBOSE log message
     *
     * @param tag
     * @param msg
     * @param tr
     * @return int
     */
    public static int v(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.v(tag, msg, tr) : 0;
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag
     * @param msg
     * @return int
     */
    public static int d(String tag, String msg) {
        return mLoggingEnabled ? Log.d(tag, msg) : 0;
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag
     * @param msg
     * @param tr
     * @return int
     */
    public static int d(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.d(tag, msg, tr) : 0;
    }

    /**
     * Takes no tag: always logs at ERROR level under the fixed tag iflytek_unic_watcher.
     */
    public static int debug(String msg) {
        return mLoggingEnabled ? Log.e("iflytek_unic_watcher", msg) : 0;
    }

    /**
     * Send a INFO log message
     *
     * @param tag
     * @param msg
     * @return int
     */
    public static int i(String tag, String msg) {
        return mLoggingEnabled ? Log.i(tag, msg) : 0;
    }

    /**
     * Send a INFO log message
     *
     * @param tag
     * @param msg
     * @param tr
     * @return int
     */
    public static int i(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.i(tag, msg, tr) : 0;
    }

    /**
     * Send a WARN log message
     *
     * @param tag
     * @param msg
     * @return int
     */
    public static int w(String tag, String msg) {
        return mLoggingEnabled ? Log.w(tag, msg) : 0;
    }

    /**
     * Send a WARN log message
     *
     * @param tag
     * @param msg
     * @param tr
     * @return int
     */
    public static int w(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.w(tag, msg, tr) : 0;
    }

    /**
     * Send a WARN log message
     *
     * @param tag
     * @param tr
     * @return int
     */
    public static int w(String tag, Throwable tr) {
        return mLoggingEnabled ? Log.w(tag, tr) : 0;
    }

    /**
     * Send a ERROR log message
     *
     * @param tag
     * @param msg
     * @return int
     */
    public static int e(String tag, String msg) {
        return mLoggingEnabled ? Log.e(tag, msg) : 0;
    }

    /**
     * Send a ERROR log message
     *
     * @param tag
     * @param msg
     * @param tr
     * @return int
     */
    public static int e(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.e(tag, msg, tr) : 0;
    }

}
