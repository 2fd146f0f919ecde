/*
 * Fades a touched view to 30% opacity on press and back to full on release or cancel, and clicks
 * the view only after the release fade has finished.
 */
package com.ralvomex.ylibs.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * 根据按钮的状态设置动画，有按下动画和抬起动画两种，当然，这两种动画是根据当前为原始状态的前提下设置的，如果一开始就是半透明的就是不可行的。
 */
//实现TouchListener接口  
public class AlphaTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        int action = event.getAction();
        //根据按钮的状态，确定动画
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //按下动画
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f,0.3f);
                //透明度从1到0.3，也就是按下动画
                oa.start();
                break;
            case MotionEvent.ACTION_MOVE:
              break;
            // The end listener is attached just after start() and still fires, because the
            // animation runs over later frames.
            case MotionEvent.ACTION_UP:
                oa = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
                oa.start();
                //使用floatAnimator模拟一个按钮按下过程
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //这个可以响应按钮的其他函数
                        view.performClick();
                    }
                });
                break;
            // Cancel restores the opacity but performs no click.
            case MotionEvent.ACTION_CANCEL:
                oa = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
                oa.start();
          break;
        }

        // Because every event is consumed, the view's own click handling never runs, so
        // performClick in the release branch is the only click path.
        return true;//消费事件
    }

}
