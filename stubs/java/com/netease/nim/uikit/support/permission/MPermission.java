// Stand-in for NetEase NIM UIKit: asks the user for the runtime permissions not yet granted.
package com.netease.nim.uikit.support.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class MPermission extends BaseMPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Only the permissions still denied are asked for; the answer comes to the activity's onRequestPermissionsResult. */
    public void request() {
        List<String> denied = findDeniedPermissions(activity, permissions);
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /** Logs the answer the activity got; the app marks no method to be called with it. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        printMPermissionResult(false, activity, permissions);
    }
}
