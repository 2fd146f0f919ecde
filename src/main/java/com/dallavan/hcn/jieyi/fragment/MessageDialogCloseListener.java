/*
 * Closes the dialog of the MessageFragment set in fragment, which must be assigned before any
 * click.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.view.View;

public class MessageDialogCloseListener implements View.OnClickListener {
    public MessageFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
    }
}
