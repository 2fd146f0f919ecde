package com.dallavan.hcn.jieyi.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.ralvomex.ylibs.core.BaseRecyclerFragment;

/**
 * A list fragment of the app's BaseActivity screens, with their alert dialog.
 */
public abstract class BaseJieyiFragment<T> extends BaseRecyclerFragment<T> {
    /**
     * The alert dialog last shown, for its listeners to close.
     */
    public Dialog alertDialog;

    /**
     * Shows the host screen's alert dialog and keeps it in alertDialog.
     */
    public void showAlertDialog(String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener,
                                DialogInterface.OnDismissListener dismissListener) {
        BaseActivity host = (BaseActivity) getActivity();
        host.showAlertDialog(title, content, okText, cancelText, okListener, cancelListener, dismissListener);
        alertDialog = host.alertDialog;
    }
}
