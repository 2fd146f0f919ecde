/*
 * Shows or hides the soft keyboard and tints the status bar. The tint methods act only on API 19
 * and above: each first makes the status bar translucent through setTranslucentStatus, then lets
 * SystemBarTintManager draw a colored view behind it; on older versions they do nothing.
 */
package com.dramevan.hlmodule.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dramevan.hlmodule.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class WindowUtils {
    public static void showSoftKeyboard(EditText mEditText, Context mContext) {
        // Does nothing when either argument is null; flags 0 requests the keyboard for this field
        // with no extra options.
        if (mEditText != null && mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            InputMethodManager imm = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(mEditText, 0);
        }
    }

    public static void hideSoftKeyboard(EditText mEditText, Context mContext) {
        if (mEditText != null && mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            InputMethodManager imm = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public static void setImmerse(Activity activity, boolean isImmerse, int backgroundColor) {
        if (isImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            // backgroundColor is a color resource id; -1 selects the default R.color.hlThemeColor.
            if (backgroundColor != -1) {
                tintManager.setStatusBarTintResource(backgroundColor);
            } else {
                tintManager.setStatusBarTintResource(R.color.hlThemeColor);
            }
        }
    }

    /**
     * Same as the three-argument version called with backgroundColor -1.
     */
    public static void setImmerse(Activity activity, boolean isImmerse) {
        if (isImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.hlThemeColor);
        }
    }

    public static void setTitlecColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);

            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            // Takes a color resource id, while setTitlecColorData takes a color value such as
            // 0xFF000000.
            tintManager.setStatusBarTintResource(color);
        }
    }

    public static void setTitlecColorData(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);

            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }

    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, where the tint view
        // sits.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only this bit and leaves the other window flags unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited attributes take effect only once written back to the window.
        win.setAttributes(winParams);
    }
}
