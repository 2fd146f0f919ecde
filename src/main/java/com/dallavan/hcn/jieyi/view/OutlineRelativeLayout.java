/*
 * Passes vertical drags to a registered callback and lets mostly horizontal drags fall through to
 * RelativeLayout. dispatchTouchEvent compares each move with the previous pointer position, and
 * when the move is not strongly horizontal it asks the parent to stop intercepting, so the gesture
 * stays in this view. onTouchEvent then claims the gesture on down, forwards each move that is
 * vertical or diagonal to the listener, and forwards the up that ends such a drag. setOnTouch must
 * be called before touches arrive, because moves and ups call the listener directly.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OutlineRelativeLayout extends RelativeLayout {

	public OutlineRelativeLayout(Context context) {
		super(context);
	}

	public OutlineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OutlineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float lastInterceptX = 0;
	public float lastInterceptY = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastInterceptX = ev.getX();
			lastInterceptY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float nowX = ev.getX();
			float nowY = ev.getY();
			float diffX = nowX - lastInterceptX;
			float diffY = nowY - lastInterceptY;
			lastInterceptX = nowX;
			lastInterceptY = nowY;
			// Parent interception is blocked unless the horizontal step is more than twice the
			// vertical one: with diffX 10 and diffY 6, 10 < 12, so the parent is blocked; with
			// diffX 13, it is not.
			if (Math.abs(diffX) < Math.abs(diffY) * 2) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	public float lastTouchY = 0;
	public float lastTouchX = 0;
	public boolean dragging = false;
	public OnTouch listener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			// Returning true on down makes this view the target for the rest of the gesture.
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				listener.onTouch(event);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float nowX = event.getX();
			float nowY = event.getY();
			float diffX = nowX - lastTouchX;
			float diffY = nowY - lastTouchY;
			lastTouchX = nowX;
			lastTouchY = nowY;
			// Equal steps fall to the else branch, so diffX 5 and diffY 5 counts as a vertical
			// drag.
			if ((Math.abs(diffX) > Math.abs(diffY))) {
				return super.onTouchEvent(event);
			} else {
				dragging = true;
				listener.onTouch(event);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnTouch(OnTouch listener) {
		this.listener = listener;
	}

	public interface OnTouch {
		void onTouch(MotionEvent e);
	}
}
