/*
 * Checks whether a package with the given name is installed by asking PackageManager for its info.
 */
package com.iflytek.core_lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packname) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packname, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
