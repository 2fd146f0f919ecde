package com.dallavan.hcn.jieyi.util.support;

import android.graphics.Rect;

public class AspectRatioUtil {
    /***
     *
     * @param rect    the rect
     * @return width/height
     */
    public static float getAspectRatio(Rect rect) {
        // A zero height gives Infinity or NaN from the float division, not an exception. For
        // example, 1920x1080 gives about 1.78.
        return (float) rect.width() / (float) rect.height();

    }

    /**
     * For example, start 10, value 15 and range 20 give 0.25. A zero range gives Infinity or NaN.
     */
    public static float toFraction(float start, float value, float range) {
        return (value - start) / range;
    }

    public static float mapFraction(float oldLow, float newLow, float f, float newHigh) {
        return (f - oldLow) / (newHigh - newLow);
    }

    /**
     * Gives the difference between two numbers, but times it by another number
     */
    public static float scaleDelta(float min, float max, float scale) {
        return (max - min) * scale;
    }

    public static float interpolate(float oldLow, float newLow, float f, float newHigh) {
        return (f - oldLow) / newHigh + newLow;
    }

    public static float reverseInterpolate(float oldLow, float newLow, float f, float newHigh) {
        return newLow - (f - oldLow) * (newHigh);
    }

    /**
     * Offsets base by the difference between from and to, times factor
     */
    public static float lerp(float base, float from, float to, float factor) {
        // For example, base 1, from 2, to 6 and factor 0.5 give 3.
        return base + (to - from) * factor;

    }

    public static float reverseScale(float min, float max, float delta, float scale) {
        return delta - (max - min) / scale;
    }

}
