/*
 * A dialog with a spinner and a message, and no title; build() sets back-key cancelling and width,
 * and message() sets the text. The width is applied to the window each time show() runs, and the
 * height always wraps the content.
 */
package com.app.tanklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.tanklib.R;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class ProgressDialog extends Dialog {
    private final TextView messageView;
    /**
     * WRAP_CONTENT until build() is called, so a dialog that is never built still sizes to its
     * content.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        messageView = (TextView) findViewById(R.id.progress_message);
        // Taps outside never close it; whether the back key does is left to build().
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets whether back cancels the dialog, and its width in pixels.
     */
    public ProgressDialog build(boolean cancelable, int width) {
        setCancelable(cancelable);
        this.width = width;
        return this;
    }

    public ProgressDialog message(String message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public void show() {
        // The layout is set after super.show() on every call, so a width given to build() after an
        // earlier show takes effect at the next show().
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
