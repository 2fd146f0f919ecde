package com.dallavan.hcn.jieyi.adapter.sign;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;

public class JieyiAppointPayAdapter$1 implements View.OnClickListener {
    public JieyiAppointPayAdapter adapter;

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the check, so it closes in both branches.
        this.adapter.confirmDialog.dismiss();
        if (CommonUtil.isAlipayInstalled(this.adapter.activity)) {
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.adapter.activity.startActivity(intent);
        } else {
            // 17 is Gravity.CENTER (CENTER_VERTICAL 16 | CENTER_HORIZONTAL 1).
            ToastUtils.showToast(this.adapter.activity, "未安装支付宝，无法完成跳转！", 0, 17, 0, 0);
        }
    }
}
