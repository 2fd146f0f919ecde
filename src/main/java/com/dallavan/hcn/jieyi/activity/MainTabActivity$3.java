package com.dallavan.hcn.jieyi.activity;

import android.view.View;
import android.widget.CheckBox;

import com.app.tanklib.TPreferences;

public class MainTabActivity$3 implements View.OnClickListener {
    public CheckBox remindCheckBox;
    public MainTabActivity activity;

    @Override
    public void onClick(View view) {
        // If checked, the report reminder is switched off under the remind_report key, which
        // onCreate reads.
        activity.reportDialog.dismiss();
        //勾选后不再提醒
        if (remindCheckBox.isChecked()) {
            TPreferences.getInstance().setStringData("remind_report", "不提醒");
        }
    }
}
