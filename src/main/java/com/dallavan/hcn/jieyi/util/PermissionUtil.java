/*
 * Reports whether every listed permission is currently granted.
 */
package com.dallavan.hcn.jieyi.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasPermissions(Activity mcontext, String[] permission) {
        boolean hasPermissions = true;
        // A null or empty list, or a device below Android 6.0 where permissions are granted at
        // install, counts as granted.
        if (permission == null || permission.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return hasPermissions;

        // Stops at the first permission that is not granted.
        for (String per : permission)
            if (ContextCompat.checkSelfPermission(mcontext, per) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }

        return hasPermissions;
    }
}
