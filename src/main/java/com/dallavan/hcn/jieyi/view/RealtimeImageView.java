/*
 * An ImageView the user can drag around inside its parent, kept at least 10dp from each edge. A
 * touch that ends within 100ms of going down counts as a click. Moves are applied directly with
 * layout(): event coordinates are relative to the view, and the view follows the finger, so each
 * move's offset from the down point is the step since the last layout. Screen width and parent
 * height are read once, on the first down. setOnClick must be called before a quick tap, because
 * the up handler calls the listener directly.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RealtimeImageView extends ImageView {
    public int downX, downY;
    public int screenWidth;
    public boolean firstTouch = true;
    public Context context;
    public int parentHeight;

    public RealtimeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMargin();
    }

    public RealtimeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMargin();
    }

    public int margin;

    public final void initMargin() {
        // 10dp becomes 30px at density 3.
        margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int moveX = (int) event.getX();
        int moveY = (int) event.getY();
        switch (event.getAction()) {
            // 记录按下时相对于View的坐标
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                // The sizes are cached once, so later changes to the parent's size or to the
                // screen width are not picked up.
                if (firstTouch) {
                    firstTouch = false;
                    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    parentHeight = ((View) getParent()).getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = moveX - downX;
                int offsetY = moveY - downY;

                int l = getLeft() + offsetX;
                int t = getTop() + offsetY;
                int r = getRight() + offsetX;
                int b = getBottom() + offsetY;

                // The right limit uses the screen width rather than the parent's width. With a
                // 1080px screen, a 30px margin and a 200px view, the left edge stops at 850.
                if(l + getWidth() >= screenWidth - margin){
                    r = screenWidth - margin;
                    l = r - getWidth();
                }

                if(t + getHeight() >= parentHeight - margin){
                    b = parentHeight - margin;
                    t = b - getHeight();
                }

                // The left and top limits are applied last, so a view too large for both margins
                // is pinned to the left and top margin.
                if(l <= margin){
                    l = margin;
                    r = l + getWidth();
                }
                if(t <= margin){
                    t = margin;
                    b = t + getHeight();
                }
                layout(l, t, r, b);
                break;
            case MotionEvent.ACTION_UP:
                // Only the elapsed time decides a click, so a drag that finishes within 100ms also
                // fires onClick.
                long time = event.getEventTime() - event.getDownTime();
                int offsetX1 = moveX - downX;
                int offsetY1 = moveY - downY;
                Math.abs(offsetX1);
                Math.abs(offsetY1);

                if (time < 100) {
                    listener.onClick();
                }
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    public Onclick listener;

    public void setOnClick(Onclick listener) {
        this.listener = listener;
    }

    public interface Onclick {
        void onClick();
    }
}
