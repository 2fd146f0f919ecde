/*
 * Slides one row at a time to reveal its menu, working from the touch events the RecyclerView
 * sees. onInterceptTouchEvent sees each gesture's down and moves first: it picks the row under the
 * finger as flingView and takes over the gesture once the drag is clearly horizontal. onTouchEvent
 * then drags that row's scrollX and, on release, starts the Scroller, whose positions
 * computeScroll applies frame by frame. flingView, menuWidth, sliding and the velocity tracker
 * carry state across these calls, so every gesture must begin with a down seen by
 * onInterceptTouchEvent.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A RecyclerView whose rows slide left to show a menu (e.g. a delete button). A row is a
 * ViewGroup whose last child is the menu, laid out beyond the row's right edge; dragging the row
 * left scrolls the menu in, and on release it snaps fully open or closed. Only one row is open
 * at a time.
 */
public class SlideRecyclerView extends RecyclerView {
    /**
     * In pixels per second, because the tracker is read with units of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Horizontal travel a drag needs before it counts as a slide, so taps and jitter still reach
     * the row.
     */
    private final int touchSlop;
    private final Scroller scroller;
    private final Rect frame = new Rect();
    /**
     * Obtained on a gesture's first event and recycled at up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Kept after the gesture ends, so the next touch on another row or closeMenu can close it.
     */
    private ViewGroup flingView;
    /**
     * Width of the row's last child; it is the largest scrollX a drag may reach.
     */
    private int menuWidth;
    private float firstX, firstY, lastX;
    /**
     * Set only when the intercept claims a gesture; onTouchEvent then handles the gesture until up
     * or cancel.
     */
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        obtainVelocity(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a snap freezes the row where it is, so the finger can grab it
                // mid-animation.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                firstX = lastX = x;
                firstY = y;
                View row = findRow(x, y);
                // Touching another row closes the one that is open.
                if (flingView != null && row != flingView && flingView.getScrollX() != 0) {
                    flingView.scrollTo(0, 0);
                }
                // A row with a single child has no menu, and so does empty space; menuWidth 0 also
                // covers a menu not yet laid out, which the move check rejects.
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                    flingView = (ViewGroup) row;
                    menuWidth = flingView.getChildAt(flingView.getChildCount() - 1).getWidth();
                } else {
                    flingView = null;
                    menuWidth = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - firstX);
                float dy = Math.abs(y - firstY);
                // For example, with a slop of 16, dx 20 and dy 5, the drag is intercepted;
                // returning true routes the rest of the gesture to onTouchEvent and cancels the
                // child's touch.
                if (flingView != null && menuWidth > 0 && dx > touchSlop && dx > dy) {
                    sliding = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseVelocity();
                break;
        }
        // Otherwise RecyclerView decides as usual, for example to scroll vertically.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (sliding && flingView != null) {
            obtainVelocity(e);
            float x = e.getX();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left raises scrollX: scrollX 30, lastX 200, x 180 gives 50,
                    // then clamped to 0..menuWidth.
                    int target = (int) (flingView.getScrollX() + lastX - x);
                    flingView.scrollTo(Math.max(0, Math.min(menuWidth, target)), 0);
                    lastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int scrollX = flingView.getScrollX();
                    // A fast swipe decides by its direction, a slow one by how far the menu shows.
                    boolean open;
                    if (Math.abs(velocity) > SNAP_VELOCITY) {
                        // A leftward fling (negative velocity, say -900) opens however little is
                        // shown.
                        open = velocity < 0;
                    } else {
                        // With menuWidth 200, scrollX 100 opens and 99 closes.
                        open = scrollX >= menuWidth / 2;
                    }
                    // The duration in ms equals the distance in px, so a 120 px snap lasts 120 ms.
                    int dx = (open ? menuWidth : 0) - scrollX;
                    scroller.startScroll(scrollX, 0, dx, 0, Math.abs(dx));
                    // The redraw calls computeScroll, which drives the animation.
                    invalidate();
                    sliding = false;
                    releaseVelocity();
                    break;
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row and invalidates again until computeScrollOffset reports the
        // scroll finished.
        if (scroller.computeScrollOffset() && flingView != null) {
            flingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Slides the open row, if any, back closed.
     */
    public void closeMenu() {
        // This jumps closed at once, with no animation.
        if (flingView != null && flingView.getScrollX() != 0) {
            flingView.scrollTo(0, 0);
        }
    }

    private View findRow(int x, int y) {
        // Children are searched last first, so the topmost drawn row wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return child;
                }
            }
        }
        return null;
    }

    private void obtainVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
