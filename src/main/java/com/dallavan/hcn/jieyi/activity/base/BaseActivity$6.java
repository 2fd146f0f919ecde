/*
 * A set listener replaces the dismiss and must close the activity's alertDialog itself; with no
 * listener, the click simply dismisses it.
 */
package com.dallavan.hcn.jieyi.activity.base;

import android.view.View;

public class BaseActivity$6 implements View.OnClickListener {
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
