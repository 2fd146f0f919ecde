/*
 * A grid layout manager whose onMeasure sizes the RecyclerView from its first item instead of
 * laying out every item. The height is measured once and cached in the public fields, so later
 * measure passes reuse it.
 */
package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HomeGridLayoutManager extends GridLayoutManager {

    public int measuredWidth = 0;
    public int measuredHeight = 0;

    public HomeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public HomeGridLayoutManager(Context context, int spanCount, int orientation,
                                 boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = state.getItemCount();
        // Measures only while the cached height is unset and there is at least one item; every
        // item is assumed to be as tall as the first.
        if (measuredHeight <= 0 && count > 0) { //让measuredHeight只计算一次，此处默认要求每个item的高度相同
            //拿第一个项目，测量它的尺寸
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                //测量view的尺寸
                measureChild(view, widthSpec, heightSpec);
                measuredWidth = View.MeasureSpec.getSize(widthSpec);
                // Item height times span count: a 100-pixel item with 4 spans gives 400. The width
                // is the size part of the incoming width spec.
                measuredHeight = view.getMeasuredHeight() * getSpanCount();
            }
        }

        // With no items before the first measurement this sets 0 by 0; once the size is cached,
        // changes in item count do not change it.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


}
