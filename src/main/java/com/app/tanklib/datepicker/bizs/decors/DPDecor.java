package com.app.tanklib.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the background mark of a marked day of the date picker.
 */
public interface DPDecor {
    /**
     * rect is the day's cell; paint is a fresh anti-aliased fill paint.
     */
    void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
