package com.app.tanklib.util;

import android.app.Activity;

public class ExitUtil {
    /**
     * Closes the task of the given activity and ends the process.
     */
    public static void ExitApp(Activity activity) {
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
