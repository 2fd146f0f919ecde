package com.dramevan.hlmodule.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Settings that depend on the platform's API level.
 */
public class ApiUtils {

    /**
     * Dark (true) or light (false) status bar text. Needs API 23; returns false where the platform
     * can't switch it.
     */
    public static boolean setStatusBarDarkMode(boolean isDark, Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
