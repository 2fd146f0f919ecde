package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the three department levels (department, sub-department, sub-sub-department).
 * The screens move it with setCurrentItem and forward swipes from the whole screen to it.
 */
public class ThreeLeverViewPager extends ViewPager {

    public ThreeLeverViewPager(Context context) {
        super(context);
    }

    public ThreeLeverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
