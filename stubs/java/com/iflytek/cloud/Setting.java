// Stand-in for iFlytek MSC: switches the engine's own log.
package com.iflytek.cloud;

public final class Setting {
    private static boolean showLog;

    private Setting() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
