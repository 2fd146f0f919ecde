package com.dallavan.hcn.jieyi.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

/**
 * A spinner with a message, e.g. while the app checks for a new version. It cannot be cancelled
 * by the user; the task that shows it dismisses it.
 */
public class AppProgressDialog {
    private final Activity activity;
    private final Dialog dialog;

    public AppProgressDialog(Activity activity, String message) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.setContentView(R.layout.util_app_progress_dialog);
        ((TextView) dialog.findViewById(R.id.util_progress_message)).setText(message);
        dialog.setCancelable(false);
    }

    /**
     * Does nothing once the activity is finishing, where a dialog can no longer be shown.
     */
    public void showDialog() {
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
