package com.dallavan.hcn.jieyi.activity.accout;

import android.content.DialogInterface;

/**
 * Requests the storage and phone-state permissions once the dialog closes.
 */
public class LoginActivity$1 implements DialogInterface.OnDismissListener {
    /**
     * Must be set before the dialog is dismissed.
     */
    public LoginActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.requestPermissions();
    }
}
