/*
 * Runs the optional listener first, then always dismisses the activity's alertDialog, so the
 * listener cannot keep that dialog open.
 */
package com.dallavan.hcn.jieyi.activity.base;

import android.view.View;

public class BaseActivity$5 implements View.OnClickListener {
    public View.OnClickListener listener;
    public BaseActivity activity;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        activity.alertDialog.dismiss();
    }
}
