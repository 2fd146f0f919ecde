/*
 * Shows the result of a payment that did not complete and decides where the user goes next.
 * onCreate reads "from", "cardNo", "resultCode" and the "confirm" schedule record, and findView
 * chooses the message from resultCode and whether the flow was a registration. The action-bar
 * back, the repay button and the system back key all set RESULT_OK and call openAppointDetail.
 * That method opens the appointment detail page only for a refunded failure that came from a
 * register or confirm flow.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;

public class PMPayFailActivity extends BaseActivity {

    private TextView payStatusView, repayButton;
    private String from, cardNo, resultCode;
    private JieyiScheduleRecord confirmRecord;

    /**
     * This static helper just forwards to openAppointDetail so the anonymous listeners can reach
     * the private method.
     */
    static void redirectToDetail(PMPayFailActivity activity) {
        activity.openAppointDetail();
    }

    public void findView() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View view) {
                setResult(Activity.RESULT_OK);
                redirectToDetail(PMPayFailActivity.this);
                closeActivity();
            }
        });

        repayButton = (TextView) findViewById(R.id.tv_repay);
        repayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                redirectToDetail(PMPayFailActivity.this);
                closeActivity();
            }
        });
        payStatusView = (TextView) findViewById(R.id.tv_pay);
        actionBar.setTitle("交易失败");
        // The status stays empty for any resultCode other than "1" or "2", so the text view then
        // shows nothing.
        String status = "";
        boolean isRegister = false;
        // Code "2" means the money was taken but the hospital side is still pending. The message
        // points to the registration list, the appointment list, or the general records when no
        // schedule record was passed.
        if (TextUtils.equals("2", resultCode)) {
            if (confirmRecord != null) {
                // Because && binds before ||, this is true when "from" contains "register" (for
                // example "h5-register") or when the record's type is exactly "register".
                if (!TextUtils.isEmpty(from) && from.contains("register")
                        || TextUtils.equals(confirmRecord.type, "register")) {
                    isRegister = true;
                }

                if (isRegister) {
                    status = "您的费用已扣款成功，但医院系统繁忙，正在为您处理中，请稍后在\"我的\"->\"我的挂号\"中查看您的挂号支付状态";
                } else {
                    status = "您的费用已扣款成功，但医院系统繁忙，正在为您处理中，请稍后在\"我的\"->\"我的预约\"中查看您的预约支付状态";
                }
            } else {
                status = "您的费用已扣款成功，但医院系统繁忙，正在为您处理中，请稍后在\"我的\"->\"交易记录\"或者\"支付\"->\"支付记录\"中查看您的支付信息";
            }
        } else if (TextUtils.equals("1", resultCode)) {
            status = "交易失败，费用将退还到原有账户，请留意您的退费信息";
        }
        payStatusView.setText(status);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // super.onBackPressed finishes this screen first. The detail page, if any, is then started
        // on top of the caller.
        super.onBackPressed();
        openAppointDetail();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_signpayfail);
        from = getIntent().getStringExtra("from");
        cardNo = getIntent().getStringExtra("cardNo");
        resultCode = getIntent().getStringExtra("resultCode");
        confirmRecord = (JieyiScheduleRecord) getIntent().getSerializableExtra("confirm");
        findView();
    }

    private void openAppointDetail() {
        // All three conditions must hold: a schedule record exists, the result is "1", and "from"
        // is exactly "register" or "confirm". A "2" result never opens the detail page.
        if (confirmRecord != null && TextUtils.equals(resultCode, "1")
                && (TextUtils.equals(from, "register") || TextUtils.equals(from, "confirm"))) {//是否从申请确认跳转
            Intent intent = new Intent(this, JieyiAppointDetailActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("confirm", confirmRecord);
            startActivity(intent);
        }
    }

}
