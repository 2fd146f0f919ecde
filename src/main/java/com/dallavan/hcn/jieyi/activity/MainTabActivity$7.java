package com.dallavan.hcn.jieyi.activity;

import android.view.View;

public class MainTabActivity$7 implements View.OnClickListener {
    public MainTabActivity activity;

    @Override
    public void onClick(View view) {
        // Declining stores nothing, so the agreement flag stays unset.
        activity.agreementDialog.dismiss();
        activity.finish();
    }
}
