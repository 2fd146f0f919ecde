/*
 * View helpers: one puts a drawable above a TextView's text, and two read the display's size in
 * pixels, which HLUtils passes on.
 */
package com.dramevan.hlmodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class ViewUtils {

    /** Puts the drawable above the text, at its own size. */
    public static void setDrawableToTextTop(Context context, int drawableRes, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, and the intrinsic size keeps the
            // image at its own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // A null drawable clears the top slot.
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    public static int getScreenWidth(Context context) {
        // These are raw pixels from the resources' current DisplayMetrics, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
