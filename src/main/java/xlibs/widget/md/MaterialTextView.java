/*
 * A TextView that implements the press-feedback callback: performClickAfterAnimation does not
 * click right away but posts performClick to the view's message queue.
 */
package xlibs.widget.md;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import xlibs.widget.MaterialBackgroundDetector;

/**
 * TextView used as a button; a replayed click runs after the current press animation.
 */
public class MaterialTextView extends TextView implements MaterialBackgroundDetector.Callback {

    public MaterialTextView(Context context) {
        super(context);
    }

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void performClickAfterAnimation() {
        // post runs the click later on the thread that handles this view's messages, not inside
        // the caller's call.
        post(new Runnable() {
            @Override
            public void run() {
                performClick();
            }
        });
    }
}
