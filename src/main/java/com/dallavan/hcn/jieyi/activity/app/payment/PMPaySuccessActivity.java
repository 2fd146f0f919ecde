/*
 * Shows the success screen after a payment and routes the user on. onCreate reads the flow source,
 * card number, schedule record, order and agreements from the intent, and findView picks the hint
 * text from the schedule record and "from". The action-bar back, the "has pay" button and the
 * system back key each set RESULT_OK and call openNextPage. openNextPage opens the appointment
 * detail for register or confirm flows, or posts an event on the default EventBus for the H5
 * flows.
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
import com.dallavan.hcn.jieyi.eventbus.UseH5MethodEvent;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PMPaySuccessActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView hasPayView, payDoneView;
    private String from, cardNo;
    private JieyiPayOrder payOrder;
    private JieyiScheduleRecord confirmRecord;
    private ArrayList<String> agreements;

    /**
     * This static helper lets the anonymous action-bar callback call the private openNextPage.
     */
    static void continueToNext(PMPaySuccessActivity activity) {
        activity.openNextPage();
    }

    public void findView() {
        findActionBar();
        hasPayView = (TextView) findViewById(R.id.tv_has_pay);
        payDoneView = (TextView) findViewById(R.id.tv_pay);
        hasPayView.setOnClickListener(this);
        actionBar.setTitle("支付成功");
        // With a schedule record, the text names the registration list when "from" contains
        // "register" or the record type is "register", and the appointment list otherwise. Without
        // a record, it points to the transaction records.
        if (confirmRecord != null) {
            if (!TextUtils.isEmpty(from) && from.contains("register")
                    || TextUtils.equals(confirmRecord.type, "register")) {
                payDoneView.setText("支付完成，在\"我的\"->\"我的挂号\"中查看您的挂号信息");
            } else {
                payDoneView.setText("支付完成，在\"我的\"->\"我的预约\"中查看您的预约信息");
            }
        } else {
            payDoneView
                    .setText("支付完成，在\"我的\"->\"交易记录\"或者\"支付\"->\"支付记录\"中查看您的支付信息");
        }

        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View view) {
                setResult(Activity.RESULT_OK);
                continueToNext(PMPaySuccessActivity.this);
                closeActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // The screen is finished before openNextPage, so the next page or the H5 event follows
        // after this activity is closed.
        super.onBackPressed();
        openNextPage();
    }

    @Override
    public void onClick(View arg0) {
        // tv_has_pay is the only view that registers this listener, so it is the only case
        // handled.
        switch (arg0.getId()) {
            case R.id.tv_has_pay:
                setResult(Activity.RESULT_OK);
                openNextPage();
                closeActivity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pmpaysuccess);
        from = getIntent().getStringExtra("from");
        cardNo = getIntent().getStringExtra("cardNo");
        confirmRecord = (JieyiScheduleRecord) getIntent().getSerializableExtra("confirm");
        payOrder = (JieyiPayOrder) getIntent().getSerializableExtra("order");
        agreements = (ArrayList<String>) getIntent().getSerializableExtra("agreements");
        findView();
    }

    private void openNextPage() {
        // The match is exact, so "h5-register" skips this branch even though findView treats it as
        // a registration. The detail intent gets the schedule record even when it is null.
        if (TextUtils.equals(from, "register")
                || TextUtils.equals(from, "confirm")) {// 是否从申请确认跳转
            Intent intent = new Intent(this, JieyiAppointDetailActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("confirm", confirmRecord);
            startActivity(intent);
        } else if (TextUtils.equals("h5-register", from)
                || TextUtils.equals("h5-zj", from)) {
            // For H5 flows no page is opened here. A UseH5MethodEvent goes to whatever is
            // subscribed on the default EventBus.
            EventBus.getDefault().post(new UseH5MethodEvent());
        }
    }

}
