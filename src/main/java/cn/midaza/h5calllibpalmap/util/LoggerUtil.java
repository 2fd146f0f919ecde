package cn.midaza.h5calllibpalmap.util;

import android.util.Log;

public class LoggerUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
