package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The scrolling body of the appointment detail screen; it scrolls together with nested
 * scrolling children such as lists.
 */
public class MallNestedScrollView extends NestedScrollView {

    public MallNestedScrollView(Context context) {
        super(context);
    }

    public MallNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
