/*
 * Either forwards the click to listener, which then owns closing the activity's alertDialog, or,
 * with no listener, dismisses that dialog directly.
 */
package com.dallavan.hcn.jieyi.activity.base;

import android.view.View;

public class BaseActivity$8 implements View.OnClickListener {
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
