/*
 * A FrameLayout that keeps a width-to-height ratio on one axis: VERTICAL derives the height from
 * the width, and any other orientation derives the width from the height. When the ratio is above
 * zero, onMeasure rewrites the derived measure spec. setWidthHeightRate stores the ratio and also
 * writes the layout params, so the parent allots the new size. The orientation is read from the
 * first ResizeAbleView styleable attribute at inflation.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallavan.hcn.jieyi.R;

public class ResizeAbleView extends FrameLayout {
    @IntDef({HORIZONTAL, VERTICAL})
    public @interface ResizeOrientation {
    }

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public float widthHeightRatio = 0;
    @ResizeOrientation
    public int orientation = HORIZONTAL;

    public ResizeAbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs,0,0);
    }

    public ResizeAbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr,0);
    }

    public final void loadAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizeAbleView, defStyleAttr, defStyleRes);
        // When the attribute is absent, the value is -1, which is not VERTICAL, so the width is
        // derived from the height.
        orientation = typedArray.getInt(0,-1);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 使用宽高比计算UI size
        if (widthHeightRatio > 0) {
            if (orientation == VERTICAL) {
                int rawWidth = MeasureSpec.getSize(widthMeasureSpec);
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                // For example, a width of 1080 with ratio 1.5 gives a height of 720. The incoming
                // height mode is kept, so 720 is exact only under EXACTLY and is an upper limit
                // under AT_MOST.
                int height = (int) (rawWidth / widthHeightRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);
            } else {
                // Uses the height from the height spec; the width spec's mode is kept.
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                // For example, a height of 400 with ratio 1.5 gives a width of 600.
                int width = (int) (measuredHeight * widthHeightRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWidthHeightRate(float rate) {
        // A ratio of zero or less is ignored, and the previous ratio is kept.
        if (rate <= 0) {
            return;
        }
        widthHeightRatio = rate;
        try {
            // Before the first measure, both sizes are 0 and 0f / 0f is NaN, so the comparison is
            // false and the layout params are still written.
            if (rate == (float) getMeasuredWidth() / (float) getMeasuredHeight()) {
                return;
            }
        } catch (Exception ex) {
            return;
        }
        // The layout params are used directly, so the view must already have them, for example by
        // having been added to a parent.
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (orientation == VERTICAL) {
            int newHeight = (int) (getMeasuredWidth() / rate);
            // A measured width of 900 at rate 1.8 gives a height of 500, never less than the
            // suggested minimum height.
            lp.height = Math.max(newHeight, getSuggestedMinimumHeight());
        } else {
            int newWidth = (int) (getMeasuredHeight() * rate);
            lp.width = Math.max(newWidth, getSuggestedMinimumWidth());
        }
        // setLayoutParams requests a new layout, and that pass runs onMeasure with the stored
        // ratio.
        setLayoutParams(lp);
    }

    public void setResizeOrientation(@ResizeOrientation int orientation) {
        this.orientation = orientation;
    }
}
