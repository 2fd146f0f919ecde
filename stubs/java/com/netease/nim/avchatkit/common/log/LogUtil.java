// Stand-in for NetEase AVChatKit: the call kit's log, written to the Android log.
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
