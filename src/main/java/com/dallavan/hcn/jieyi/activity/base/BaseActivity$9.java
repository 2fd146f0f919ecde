package com.dallavan.hcn.jieyi.activity.base;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses first, then runs listener, so the listener always sees the dialog already closed.
 */
public class BaseActivity$9 implements View.OnClickListener {
    public View.OnClickListener listener;
    public Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
