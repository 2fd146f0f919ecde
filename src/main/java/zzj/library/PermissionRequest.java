package zzj.library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests whose outcome goes to the target's generated proxy, the class named
 * like the target with "$$PermissionProxy" appended: grant when every permission is granted,
 * revoke otherwise, each with the request code.
 */
public class PermissionRequest {

    /**
     * Asks for the permissions the activity does not hold yet. When it already holds all of them,
     * the proxy is told at once that they are granted.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            dispatch(activity, requestCode, true);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * To be called from the activity's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        dispatch(activity, requestCode, granted);
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(Object target, int requestCode, boolean granted) {
        PermissionProxy<Object> proxy;
        try {
            proxy = (PermissionProxy<Object>) Class.forName(target.getClass().getName() + "$$PermissionProxy").newInstance();
        } catch (ClassNotFoundException e) {
            // The target handles its permission results itself.
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (granted) {
            proxy.grant(target, requestCode);
        } else {
            proxy.revoke(target, requestCode);
        }
    }
}
