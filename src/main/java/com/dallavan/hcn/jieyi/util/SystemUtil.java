/*
 * Queries the ActivityManager for this app's running processes to tell whether the app is in the
 * foreground, and reads the debuggable flag from the ApplicationInfo.
 */
package com.dallavan.hcn.jieyi.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.List;

public class SystemUtil {
  /**
   * 判断app是否在前台
   */
  public static boolean isAppInForeground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // A process counts only when its name equals the package name exactly and its importance is
    // foreground; other processes of the app are ignored.
    List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
    if (procList != null) {
      for (ActivityManager.RunningAppProcessInfo proc : procList) {
        if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          if (proc.processName.equals("com.dallavan.hcn.jieyi")) {
            return true;
          }
        }
      }
    }

    return false;
  }

  public static int getAppImportance(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    @SuppressWarnings("deprecation")
    List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
    // Returns 1 when the first process matching one of the listed names is in the foreground, 0
    // when it is in any other state, and -1 when the list is null or no name matches.
    if (runningAppProcesses == null) {
      return -1;
    }
    for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
      if (TextUtils.equals(runningAppProcessInfo.processName, "com.dallavan.hcn.jieyi")
        || TextUtils.equals(runningAppProcessInfo.processName, "com.dallavan.hcn.jieyitest")
        || TextUtils.equals(runningAppProcessInfo.processName, "com.dallavan.hcn.jieyidebug")
        || TextUtils.equals(runningAppProcessInfo.processName, "com.dallavan.hcn.staging")
        ) {
        LogUtil.log("Jpush", "app statue:" + runningAppProcessInfo.importance);
        return (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ? 1 : 0;
      }
    }
    return -1;
  }

  public static boolean isDebuggable(Context context) {
    boolean debuggable = false;

    try {
      ApplicationInfo appinfo = context.getApplicationInfo();
      // The app is debuggable when the FLAG_DEBUGGABLE bit is set in flags; any exception leaves
      // the result false.
      debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return debuggable;
  }
}
