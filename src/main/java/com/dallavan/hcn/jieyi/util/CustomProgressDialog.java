package com.dallavan.hcn.jieyi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

/**
 * The loading dialog: an animated picture (a frame animation such as R.anim.loading_frame) above
 * a message, in a dialog of the given theme (R.style.loading_dialog). It is a ProgressDialog, so
 * callers can keep it as one; only its content is the app's own.
 */
public class CustomProgressDialog extends ProgressDialog {
    private final String message;
    private final int animationRes;
    private ImageView loadingImage;

    public CustomProgressDialog(Context context, int theme, String message, int animationRes) {
        super(context, theme);
        this.message = message;
        this.animationRes = animationRes;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the standard progress content with the picture and message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_custom_progress_dialog);
        loadingImage = (ImageView) findViewById(R.id.util_loading_image);
        loadingImage.setBackgroundResource(animationRes);
        ((TextView) findViewById(R.id.util_loading_message)).setText(message);
    }

    /**
     * The animation runs only while the dialog is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Drawable background = loadingImage.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    @Override
    public void onStop() {
        Drawable background = loadingImage.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
        super.onStop();
    }
}
