package com.dallavan.hcn.jieyi.activity;

import android.view.View;

import com.app.tanklib.TPreferences;
import com.dallavan.hcn.jieyi.AppApplication;

public class MainTabActivity$6 implements View.OnClickListener {
    public MainTabActivity activity;

    @Override
    public void onClick(View view) {
        activity.agreementDialog.dismiss();
        //记录已同意协议
        TPreferences.getInstance().setStringData("agreement", "1");
        activity.checkPermission();
        new AppApplication().initThirdPartySdks();
    }
}
