package com.ralvomex.ylibs.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * Puts drawable res above the text of textView, at its own size.
     */
    public static void setCompoundDrawable(Context context, int res, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
