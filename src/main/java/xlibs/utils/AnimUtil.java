package xlibs.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Builds view animations; the caller starts them.
 */
public class AnimUtil {

    /**
     * Alpha from "from" to "to" over duration ms.
     */
    public static Animator fade(View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Scales both axes together from "from" to "to" over duration ms.
     */
    public static Animator scale(View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to),
                ObjectAnimator.ofFloat(view, "scaleY", from, to));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }

    /**
     * Moves the view vertically from translation "from" to "to" (pixels), at the default duration.
     */
    public static Animator translateY(View view, int from, int to) {
        return ObjectAnimator.ofFloat(view, "translationY", from, to);
    }
}
