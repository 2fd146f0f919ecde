package com.dallavan.hcn.jieyi.common.util.sys;

import android.app.Activity;

/**
 * System facts about the app's activities.
 */
public class SysInfoUtil {

    /**
     * True when the activity was started on top of an existing task of the app (the app was
     * brought back from the background), i.e. it is not the root of its task.
     */
    public static boolean stackResumed(Activity activity) {
        return !activity.isTaskRoot();
    }
}
