package com.dramevan.hlmodule.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dramevan.hlmodule.R;
import com.dramevan.hlmodule.c.BSINCPManager;

/**
 * Settings screen (shown only when BSINCPManager.setSettingVisible is on): change the merchant
 * code. Started for a result ("fromwhere" 1, from HLFragment) it returns the code as
 * "merchantCode"; otherwise it opens the nursing page of the new merchant itself.
 */
public class ChooseMActivity extends BaseCoreActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hl_activity_choose_m);
        addActionBar("切换机构");
        final EditText etCode = $(R.id.et_merchant_code);
        etCode.setText(BSINCPManager.getInstance(this).getMerchantCode());
        $(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入机构编码");
                    return;
                }
                if (getIntent().getIntExtra("fromwhere", 0) == 1) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("merchantCode", code));
                } else {
                    BSINCPManager.getInstance(ChooseMActivity.this).openNursingWithMerchantCode(code);
                }
                finish();
            }
        });
    }
}
