/*
 * A page transformer that sets every page's horizontal scale to 0.999, whatever its position.
 */
package com.dallavan.hcn.jieyi.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 几乎不改变页面的PageTransformer
 */
public class NonPageTransformer implements ViewPager.PageTransformer {


    /**
     * It holds no state, so one shared instance can serve any pager.
     */
    public static final ViewPager.PageTransformer instance = new NonPageTransformer();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        // 仅做极小的缩放
        view.setScaleX(0.999f);
    }
}
