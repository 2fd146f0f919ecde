/*
 * Passes each size change of this LinearLayout, with new and old width and height, to one optional
 * listener. The listener is set through the setter, and the size change is ignored while it is
 * null.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdjustSizeLinearLayout1 extends LinearLayout {

    public SoftkeyBoardListener listener;

    public AdjustSizeLinearLayout1(Context context) {
        super(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first, so the layout has taken its new size before the listener is told.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onKeyboardChanged(w, h, oldw, oldh);
        }
    }

    public void setSoftKeyBoardListener(SoftkeyBoardListener listener) {
        // A new listener replaces any earlier one; passing null stops the callbacks.
        this.listener = listener;
    }

    public interface SoftkeyBoardListener {
        void onKeyboardChanged(int w, int h, int oldw, int oldh);
    }

    public AdjustSizeLinearLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustSizeLinearLayout1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
