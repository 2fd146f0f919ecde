package com.dallavan.hcn.jieyi.activity.base;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that closes its dialog. dialog must be set before any click.
 */
public class BaseActivity$10 implements View.OnClickListener {
    public Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
