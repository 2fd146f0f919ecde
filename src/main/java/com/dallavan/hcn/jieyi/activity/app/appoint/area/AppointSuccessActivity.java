/*
 * Shows a booked appointment's details and lets the patient pay for it through Alipay. The screen
 * fills its views from an AppointSuccessVo passed in the launching Intent. A button click starts
 * GetPayDataTask, which first marks the order for the alipay vendor and then fetches the signed
 * order string. It then hands that string to a worker thread running the Alipay PayTask. The SDK
 * result comes back to mHandler on the main thread, which shows a toast and, on status "9000",
 * returns to MainTabActivity.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.area;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.app.appoint.AppointSuccessVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约成功页面
 */
public class AppointSuccessActivity extends BaseActivity {
    /**
     * Set once in initData and later read by GetPayDataTask for payOrderId, so the pay button only
     * works after initData has run.
     */
    private AppointSuccessVo vo;
    private TextView tv_dept, tv_doctor, tv_hospital, tv_price, tv_time, tv_name, tv_pay_type, tv_address, tv_appoint_card;
    private Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_success);
        findView();
        // Order matters: initData writes into the views that findView has just looked up.
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约挂号");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                // Starts MainTabActivity before calling back(), so leaving this screen always
                // lands on the main tab rather than the booking flow behind it.
                Intent intent = new Intent(baseContext, MainTabActivity.class);
                startActivity(intent);
                AppointSuccessActivity.this.back();
            }
        });
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_share = (Button) findViewById(R.id.btn_share);
        tv_appoint_card = (TextView) findViewById(R.id.tv_appoint_card);
    }

    private void initData() {
        // The launcher must put an AppointSuccessVo under the key "vo"; if it is missing, vo is
        // null and the next line throws NullPointerException.
        vo = (AppointSuccessVo) getIntent().getSerializableExtra("vo");
        tv_hospital.setText(vo.hospital);
        tv_price.setText(vo.price);
        tv_dept.setText(vo.dept);
        tv_doctor.setText(vo.doctor);
        tv_name.setText(vo.name);
        tv_pay_type.setText(vo.payType);
        tv_time.setText(vo.time);
        // A literal "null" string is treated like an empty one, so an address sent as the text
        // "null" shows a blank field instead.
        if (!TextUtils.isEmpty(vo.address) && !"null".equals(vo.address)) {
            tv_address.setText(vo.address);
        } else {
            tv_address.setText("");
        }
        // The card field takes the Intent's "address" extra, which is separate from vo.address
        // shown above.
        tv_appoint_card.setText(getIntent().getStringExtra("address"));

        // 支付宝支付
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can execute only once, so each click builds a new task.
                new GetPayDataTask().execute();
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by payV2, sent with what set to 1 by the payment
                    // runnable.
                    JieyiPayResult payResult = new JieyiPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(AppointSuccessActivity.this, "支付成功,可在我的预约记录查看！", Toast.LENGTH_SHORT).show();
                        // The result is set before finish() so the calling activity receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        AppointSuccessActivity.this.finish();
                        Intent intent = new Intent(baseContext, MainTabActivity.class);
                        startActivity(intent);
                        AppointSuccessActivity.this.back();
                    } else {
                        // 其他状态值则为支付失败
                        Toast.makeText(AppointSuccessActivity.this, "支付失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main tab first, the same as the action bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(baseContext, MainTabActivity.class);
            startActivity(intent);
            AppointSuccessActivity.this.back();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two dependent network calls run off the UI thread; onPostExecute then closes the dialog that
     * onPreExecute opened.
     */
    private class GetPayDataTask extends AsyncTask<Void, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the dialog when the activity is already closing, because a window cannot be
            // shown for a finishing activity.
            if (!isFinishing()) {
                showLoadingDialog();
            }
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            HashMap<String, Object> para = new HashMap<>();
            para.put("orderID", vo.payOrderId);
            para.put("payVendorCode", "alipay");
            ResultModel result = HttpApiJieyi.postObjectModel(JieyiPayOrder.class, "pay/update", para);
            // A statue of 1 means success. The trade string is requested only after pay/update
            // succeeds. Any other outcome returns null, which onPostExecute reports as a generic
            // failure.
            if (result != null && result.statue == 1) {
                return HttpApiJieyi.requestTradeTextModel(vo.payOrderId);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ResultModel<String> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null) {
                // A non-null result with a status other than 1 shows the server's own message
                // rather than the generic text.
                if (result.statue == 1) {
                    final String orderInfo = result.data;
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the user leaves the Alipay screen, so it runs on
                            // its own thread. Passing true asks the SDK to show its loading view.
                            PayTask alipay = new PayTask(AppointSuccessActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            // Posts the raw result map to mHandler, because this worker thread
                            // cannot touch the UI.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Toast.makeText(AppointSuccessActivity.this, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AppointSuccessActivity.this, "订单信息获取失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
