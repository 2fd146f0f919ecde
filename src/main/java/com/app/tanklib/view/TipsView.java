/*
 * A TextView whose background and padding are set in code and scale with screen density.
 */
package com.app.tanklib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tip strip: its text in white on a dark rounded background.
 */
public class TipsView extends TextView {

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        // With density 2 the corners get an 8 px radius and the padding below comes to 16 px left
        // and right and 8 px top and bottom.
        bg.setCornerRadius(4 * density);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }
}
