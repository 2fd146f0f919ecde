package com.dallavan.hcn.jieyi.util;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Shrinks a view (the logo on the register screen) while the soft keyboard is shown and brings
 * it back to full size when the keyboard hides. SoftkeyboardIsShow calls it.
 */
public class ScaleAnimation {
    /**
     * The view is shown at 1/scale of its size while the keyboard is up, e.g. half size for 2.
     */
    public float scale;
    public int height;
    public int width;
    public Interpolator interpolator;
    public float duration;

    public ScaleAnimation(float scale, int height, int width, Interpolator interpolator, float duration) {
        this.scale = scale;
        this.height = height;
        this.width = width;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public void onKeyboardShow(View view) {
        animateTo(view, 1f / scale);
    }

    public void onKeyboardHide(View view) {
        animateTo(view, 1f);
    }

    /**
     * Scales about the top middle of the view, so it shrinks upwards and out of the keyboard's
     * way.
     */
    private void animateTo(View view, float target) {
        if (view == null) {
            return;
        }
        view.setPivotX(width / 2f);
        view.setPivotY(0f);
        view.animate().cancel();
        view.animate().scaleX(target).scaleY(target)
                .setInterpolator(interpolator)
                .setDuration((long) duration)
                .start();
    }
}
