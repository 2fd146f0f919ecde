/*
 * Shows the appointment notes screen. onCreate reads the "hospital" extra before calling findView.
 * findView compares that value with one fixed hospital code. On a match it fills the two rule
 * texts from string resources; otherwise it hides their whole layout.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;

/**
 * 预约协议
 */
public class AppointRuleActivity extends BaseActivity {
    public String hospitalCode;
    public TextView ruleText, ruleDetailText;
    public LinearLayout ruleLayout;

    public void findView() {
        findActionBar();
        actionBar.setTitle("预约说明");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        ruleText = (TextView) findViewById(R.id.tv_rule);
        ruleDetailText = (TextView) findViewById(R.id.tv_rule2);
        ruleLayout = (LinearLayout) findViewById(R.id.ll_rule);
        if (TextUtils.equals(hospitalCode, "42504704X00")) {// rule text is shown for this hospital only
            ruleText.setText(getString(R.string.appoint_info));
            ruleDetailText.setText(getString(R.string.appoint_rule));
        } else {
            ruleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_appoint_rule_tv);
        // Must be set before findView, which reads it. A missing extra gives null, which
        // TextUtils.equals treats as unequal, so the rule layout is hidden.
        hospitalCode = getIntent().getStringExtra("hospital");
        findView();
    }
}
