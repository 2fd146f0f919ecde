/*
 * Shows the logistics company and tracking number passed in the Intent, uses "暂无" for missing
 * values, and lets the user copy the tracking number to the clipboard.
 */
package com.dallavan.hcn.jieyi.activity.app.dispensation;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.util.ToastUtils;

public class LogisticsDetailsActivity extends BaseActivity {

    public TextView companyNameView;
    public String logisticsCompanyName;
    public TextView logisticsNoView;
    public String logisticsNo;
    public TextView copyButton;

    public void findView() {
        findActionBar();
        actionBar.setTitle("物流信息");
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
        companyNameView = findViewById(R.id.tv_logisticsCompanyName);
        logisticsNoView = findViewById(R.id.tv_logisticsNo);
        copyButton = findViewById(R.id.tv_copy);

        // The extras are read here, after the views are found, so their text can be set straight
        // away.
        Intent intent = getIntent();
        this.logisticsCompanyName = intent.getStringExtra("logisticsCompanyName");
        this.logisticsNo = intent.getStringExtra("logisticsNo");

        // A null extra, an empty one, or the literal string "null" each counts as missing.
        if (TextUtils.isEmpty(logisticsCompanyName) || TextUtils.equals("null", logisticsCompanyName)) {
            companyNameView.setText("暂无");
        } else {
            companyNameView.setText(logisticsCompanyName);
        }

        // Without a usable number the copy button is hidden, so its click handler only ever copies
        // a real number.
        if (TextUtils.isEmpty(logisticsNo) || TextUtils.equals("null", logisticsNo)) {
            logisticsNoView.setText("暂无");
            copyButton.setVisibility(View.GONE);
        } else {
            logisticsNoView.setText(logisticsNo);
            copyButton.setVisibility(View.VISIBLE);
        }

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ClipboardManager from android.content stores the number as plain text; the
                // confirming toast is centered with no offset.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(logisticsNo);
                ToastUtils.showToast(context, "复制成功", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_details);
        findView();
    }
}
