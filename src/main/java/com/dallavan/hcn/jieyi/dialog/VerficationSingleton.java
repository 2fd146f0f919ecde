/*
 * Shared holder for the verification dialog: show opens a new VerficationDialog on a
 * FragmentActivity, and onActivityResult passes picker results to the dialog shown most recently.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class VerficationSingleton {
    public static VerficationSingleton instance;
    public VerficationDialog dialog = null;

    public static VerficationSingleton getInstance() {
        if (instance == null) {
            synchronized (VerficationSingleton.class) {
                if (instance == null) {
                    instance = new VerficationSingleton();
                }
            }
        }
        return instance;
    }

    public void show(Context context) {
        dialog = new VerficationDialog();
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "VerficationDialog");
    }

    /**
     * Lets the host activity forward results here, because the dialog's picker is started on that
     * activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != dialog) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
