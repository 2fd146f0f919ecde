package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * A toast with the given duration (Toast.LENGTH_SHORT or LENGTH_LONG), placed by gravity
     * and offsets, e.g. Gravity.CENTER, 0, 0 for the middle of the screen.
     */
    public static void showToast(Context context, String msg, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * A short toast in the middle of the screen.
     */
    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }

    public static void showWithGravity(Context context, String msg, int duration, int gravity, int xOffset, int yOffset) {
        showToast(context, msg, duration, gravity, xOffset, yOffset);
    }

    public static void show(Context context, String msg, int duration, int gravity, int xOffset, int yOffset) {
        showToast(context, msg, duration, gravity, xOffset, yOffset);
    }
}
