/*
 * When listener is non-null it runs instead of dismissing, leaving alertDialog open unless it
 * closes it; otherwise the dialog is dismissed.
 */
package com.dallavan.hcn.jieyi.activity.base;

import android.view.View;

public class BaseActivity$7 implements View.OnClickListener {
    public View.OnClickListener listener;
    public BaseActivity activity;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            activity.alertDialog.dismiss();
        }
    }
}
