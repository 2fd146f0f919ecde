/*
 * Reports whether a call comes within one second of the previous call, using one shared static
 * timestamp.
 */
package com.dallavan.hcn.jieyi.util.zxing;

public class ClickUtil {
    public static long lastClickTime = 0;

    //判断是否需要屏蔽短时间内的重复点击
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFast = (time - lastClickTime) < 1000;
        // The timestamp moves on every call, so steady taps under one second apart keep returning
        // true; the first call returns false because the start value is zero.
        lastClickTime = time;
        return isFast;
    }
}
