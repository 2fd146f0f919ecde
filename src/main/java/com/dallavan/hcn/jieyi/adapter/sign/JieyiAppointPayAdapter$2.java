package com.dallavan.hcn.jieyi.adapter.sign;

import android.view.View;

public class JieyiAppointPayAdapter$2 implements View.OnClickListener {
    public JieyiAppointPayAdapter adapter;

    /**
     * Only dismisses confirmDialog. No navigation or payment follows.
     */
    @Override
    public void onClick(View v) {
        this.adapter.confirmDialog.dismiss();
    }
}
