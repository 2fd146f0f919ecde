package xlibs.utils;

import android.util.Log;

/**
 * Debug log that writes only while debug is on.
 */
public class LogCat {
    public static final String TAG = "LogCat";
    public static boolean debug;

    public static void setDebug(boolean debug) {
        LogCat.debug = debug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
