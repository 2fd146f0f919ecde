/*
 * Fades each ViewPager page by its offset from the centre: fully opaque when centred, fading
 * linearly to transparent one page away.
 */
package com.dallavan.hcn.jieyi.common.ui.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 透明渐变
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer {

    /**
     * For example, position -0.25 gives alpha 0.75 and 0.5 gives 0.5; beyond one page either side,
     * alpha is 0.
     */
    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // view离开屏幕左边缘且全透明
            view.setAlpha(0);

        } else if (position < 0) { //[-1,0)
            // 向左滑动时淡出
            view.setAlpha(1 + position);

        } else if (position < 1) { // [0,1)
            // 向右滑动时淡出
            view.setAlpha(1 - position);

        } else { // [1,+Infinity)
            // view离开屏幕右边缘且全透明
            view.setAlpha(0);
        }
    }
}
