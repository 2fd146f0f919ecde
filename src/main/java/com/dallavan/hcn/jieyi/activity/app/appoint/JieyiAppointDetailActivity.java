/*
 * Shows one appointment or registration record: it fetches the record, works out the action
 * buttons from its visit status, payment status and clinic date, and loads a server-built HTML
 * notice into a WebView. onCreate reads the intent extras and starts GetDataTask. Its background
 * step queries the record, fills in a missing fee, may create a pay order, and loads the
 * department strategy into standardDept; its UI step replaces `record`, then calls setupButtons
 * and initData in that order. The top button pays, directly for registrations and after
 * PayValidateTask for appointments. The bottom button cancels or opens evaluation, and child
 * results return through onActivityResult under request codes 110 and 120. All tasks and handlers
 * read and write the shared `record` field, so a new task is started only after the one it
 * replaces is cancelled.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.jieyi.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.xfxy.XFXYWebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.ClinicPurposeDialog;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.H5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.model.jieyi.PurposeModel;
import com.dallavan.hcn.jieyi.model.jieyi.RegisterInfoModel;
import com.dallavan.hcn.jieyi.model.jieyi.RegisteredRecordModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.Md5Util;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.view.MallNestedScrollView;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xlibs.utils.LogCat;

/**
 * 预约详情
 */
public class JieyiAppointDetailActivity extends BaseActivity {
    /**
     * Created on first use in showPurposeDialog and reused afterwards.
     */
    public ClinicPurposeDialog purposeDialog;
    public LinearLayout bottomLayout;
    public WebView webView;
    /**
     * The single HTML-notice task; setupButtons cancels the previous one before assigning a new
     * one.
     */
    public GetShowTask showTask;
    public CancelTask cancelTask;
    /**
     * confirmRecord comes from the "confirm" extra and only chooses which id GetDataTask queries;
     * record starts as the "vo" extra and is replaced by the fetched record in
     * GetDataTask.onPostExecute.
     */
    public JieyiScheduleRecord confirmRecord, record;
    public TextView hospitalNameView, deptView, doctorNameView, areaView, chargeView,
            patientNameView, cardView, dateView, topView, bottomView, infoView;
    public MallNestedScrollView scrollView;
    public LinearLayout areaLayout, webLayout, commonLayout;
    public GetDataTask dataTask;
    public JieyiPush push;
    /**
     * The "from" extra; it picks which id GetDataTask queries and where the screen navigates on
     * exit or after a child activity returns OK.
     */
    public String from;
    public JieyiMsg msg;
    /**
     * Set once any child activity returns RESULT_OK; finishWithResult then reports a "refresh"
     * extra to the caller.
     */
    public Boolean refreshed = false;
    /**
     * Filled in GetDataTask's background step and read by RegisterLogic in initData; it stays null
     * if the strategy request fails or returns no data.
     */
    public JieyiStandardDept standardDept;
    public CancelRegisterTask cancelRegisterTask;
    public PayValidateTask payValidateTask;
    public SelectSmallProgramDialog programDialog;//启动第三方小程序对话框
    /**
     * The "app" int extra, defaulting to -1; a value of zero or less together with from "push"
     * makes the screen open MainTabActivity on exit.
     */
    public int appFrom;

    public void findView() {
        // findActionBar must run before actionBar is used just below.
        findActionBar();
        // The custom back action goes through finishWithResult before closing, so the action-bar
        // back arrow reports the same result and navigation as the hardware back key.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finishWithResult();
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        webView = (WebView) findViewById(R.id.wb_info);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        deptView = (TextView) findViewById(R.id.tv_dept);
        doctorNameView = (TextView) findViewById(R.id.tv_doctor_name);
        areaView = (TextView) findViewById(R.id.tv_area);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        chargeView = (TextView) findViewById(R.id.tv_charge);
        dateView = (TextView) findViewById(R.id.tv_date);
        patientNameView = (TextView) findViewById(R.id.tv_appoint_man);
        cardView = (TextView) findViewById(R.id.tv_appoint_card);
        topView = (TextView) findViewById(R.id.tv_top);
        bottomView = (TextView) findViewById(R.id.tv_bottom);
        scrollView = (MallNestedScrollView) findViewById(R.id.sv_all);
        commonLayout = (LinearLayout) findViewById(R.id.ll_appoint_common);
        webLayout = (LinearLayout) findViewById(R.id.ll_webview);
        infoView = (TextView) findViewById(R.id.tv_appoint_info);
    }

    /**
     * Sets the label, enabled state, colour and visibility of the top (pay/status) and bottom
     * (cancel/evaluate) buttons from record.status, record.payOrderStatus and the clinic date. It
     * then fills the detail text and resolves the hospital name. setupButtons runs just before
     * this and makes both buttons visible, so each GONE set here is the final state. record must
     * be non-null, and clinicDate must parse with the patterns used here.
     */
    public final void initData() {
        // Sets the default bottom label. The bottom click handler in setupButtons treats any label
        // containing "取消" as cancel, so this text also chooses the click action.
        if (TextUtils.equals(record.type, "register")) {
            bottomView.setText("取消挂号");
        } else {
            bottomView.setText("取消预约");
        }
       
        // Online-clinic records never show the address row; otherwise it is shown only once the
        // detail scroll view is visible.
        if (record.onlineClinic != null && record.onlineClinic == 1) {
            areaLayout.setVisibility(View.GONE);
        } else if (scrollView.getVisibility() == View.VISIBLE) {
            areaLayout.setVisibility(View.VISIBLE);
        }
        // Visited appointments turn the bottom button into evaluation: the re-evaluate label if a
        // medical or overall satisfaction value other than "0" exists or a description is present,
        // otherwise the first-time label. Neither label contains "取消", so a click opens
        // EvaluateInfoActivity. Visited registrations hide the button instead.
        if (record.status != null && record.status == 5) {
            if (TextUtils.equals(record.type, "register")) {
                bottomView.setVisibility(View.GONE);
            } else if ((!TextUtils.isEmpty(record.medicalSatisfaction) && !record.medicalSatisfaction.equals("0"))
                    || (!TextUtils.isEmpty(record.describe))
                    || (!TextUtils.isEmpty(record.overallSatisfaction)) && !record.overallSatisfaction.equals("0")) {
                bottomView.setText("再次评价");
            } else {
                bottomView.setText("评价");
            }
        }
        if (record.status == null) {
            bottomView.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        } else if (record.status == 1) {// 预约状态=预约
            // Both times come from RegisterLogic using the department strategy; they bound the
            // window on the clinic day in which the first branch below does not apply.
            Date deadlineDateTime = RegisterLogic.getInstance().getDeadlineDateTime(record, standardDept);
            Date visitDateTime = RegisterLogic.getInstance().getVisitDateTime(record, standardDept);
            Date clinicDay = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", record.clinicDate + " 00:00:00");
            Date now = new Date();
            // Used to tell whether the clinic day has fully ended, for example clinicDate
            // "2020-01-02" gives "2020-01-02 23:59:59".
            String lastAppointTime = record.clinicDate + " 23:59:59";
            // -1 marks an unparseable fee, so a fee of "abc" is treated like "0.00" in the unpaid
            // check below.
            float totalCost = -1.0f;
            try {
                totalCost = Float.parseFloat(record.fee);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Applies only when a pay order exists that is not failed (5), partly refunded (6) or
            // fully refunded (7), the clinic date is today, and now is either past the deadline or
            // still before the visit time. Example: visit time 08:00 and now 07:30 gives
            // visitDateTime after now, so this branch runs.
            if (record.payOrderStatus != null && record.payOrderStatus != 6 && record.payOrderStatus != 7 && record.payOrderStatus != 5
                    && ((deadlineDateTime.compareTo(now) < 0 || visitDateTime.compareTo(now) > 0)) && record.clinicDate.equals(DateUtil.formatWithPattern(now, "yyyy-MM-dd"))) {
                // The button starts disabled and grey; only the unpaid sub-case below turns it
                // back on.
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));

                if (record.payOrderStatus == 4) {// 已支付
                    // Compares against the end of the clinic day: once that moment has passed the
                    // label reads paid, otherwise waiting for the visit.
                    Date now1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", lastAppointTime);
                    if (now1.compareTo(new Date()) < 0) {
                        topView.setText("已支付");
                    } else {
                        topView.setText("待就诊");
                    }
                } else { // 支付
                    topView.setText("支付");

                    // An unpaid order inside this window may still be paid, so the button is
                    // re-enabled in the theme colour.
                    topView.setEnabled(true);
                    topView.setBackgroundColor(getResources().getColor(R.color.theme_color));
                    if (infoView.getVisibility() == View.VISIBLE) {

                    }
                }
                bottomView.setVisibility(View.GONE);
            } else if (record.payOrderStatus != null && record.payOrderStatus == 4) {// 已支付 待就诊

                // Paid outside the same-day window: the visit is pending and neither pay nor
                // cancel is offered.
                topView.setText("待就诊");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);

            } else if (record.payOrderStatus != null && record.payOrderStatus == 1) {// 未支付

                topView.setText("支付");
                // A zero, empty or unparseable fee can only be settled at the hospital unless card
                // type "2" or "3" is used, which pay() sends to third-party payment. For example
                // fee "0.00" with card type "1" disables the button and shows the hospital-payment
                // notice.
                if (totalCost <= 0 && !TextUtils.equals("2", record.cardType)
                        && !TextUtils.equals("3", record.cardType)) {
                    topView.setEnabled(false);
                    topView.setBackgroundColor(getResources().getColor(R.color.gray));
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText("请到医院咨询并支付费用");
                }
                if (TextUtils.equals(record.type, "register")) {// 挂号
                    // A registration stops being valid after 23:59:59 of its clinic day; after
                    // that the pay button is disabled and cancel is hidden.
                    Date clinicDay1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", record.clinicDate + " 23:59:59");
                    Date now1 = new Date();
                    if (clinicDay1.compareTo(now1) < 0) {
                        topView.setText("挂号失效");
                        topView.setEnabled(false);
                        topView.setBackgroundColor(getResources().getColor(R.color.gray));
                        bottomView.setVisibility(View.GONE);
                    }
                } else {// 预约 ，判断有没有过期
                    // Appointments can be cancelled only before midnight at the start of the
                    // clinic day; from then on the bottom button is hidden.
                    Date clinicDay1 = DateUtil.parseDateWithPattern("yyyy-MM-dd", record.clinicDate);
                    if (now.compareTo(clinicDay1) >= 0) {
                        bottomView.setVisibility(View.GONE);
                    }
                }
                // Card type "20" always shows a notice, and the text depends on the hospital code.
                if (TextUtils.equals(record.cardType, "20")) {
                    infoView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(record.hospitalCode, "42504704X00")) {
                        infoView.setText("您使用了闵行捷医电子就诊卡进行预约，需到医院自助机进行换卡后app上支付");
                    } else if (TextUtils.equals(record.hospitalCode, "425048341")) {
                        infoView.setText("您使用了闵行捷医电子就诊卡进行预约，需到医院自助机进行换卡后挂号");
                    } else {
                        infoView.setText("您使用了闵行捷医电子就诊卡进行预约，需到医院自助机完成换卡操作");

                    }
                }
            } else if (record.payOrderStatus != null && record.payOrderStatus == 2) {// 支付取消

                // Payment-cancelled, partial-refund, full-refund and failed orders each show a
                // fixed label, disable the top button and hide cancel.
                topView.setText("支付取消");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);
            } else if (record.payOrderStatus != null && record.payOrderStatus == 6) {// 部分退款

                topView.setText("部分退款");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);
            } else if (record.payOrderStatus != null && record.payOrderStatus == 7) {// 全部退款

                topView.setText("全部退款");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);
            } else if (record.payOrderStatus != null && record.payOrderStatus == 5) {// 交易失败

                topView.setText("交易失败(未退款)");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);
            } else if (record.payOrderStatus == null) {// 不允许app支付的订单

                // A booked record with no pay order cannot be paid in the app. The pay label stays
                // but the button is disabled.
                topView.setText("支付");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));

                Date clinicDay1 = DateUtil.parseDateWithPattern("yyyy-MM-dd", record.clinicDate);
                Date now1 = new Date();
                // Cancel survives only for schedule vendor "3" and only before the clinic day
                // starts; any other vendor hides it.
                if (!TextUtils.equals(record.scheduleVendor, "3") || now1.compareTo(clinicDay1) >= 0) {
                    bottomView.setVisibility(View.GONE);
                }

            } else {

                // Any other payOrderStatus value falls through to an unknown-state label with no
                // actions.
                topView.setText("未知付款状态");
                topView.setEnabled(false);
                topView.setBackgroundColor(getResources().getColor(R.color.gray));
                bottomView.setVisibility(View.GONE);
            }
        } else if (record.status == 9) {// 已取消

            // Cancelled records (status 9) show a type-specific cancelled label, and both actions
            // are off.
            if (TextUtils.equals(record.type, "register")) {
                topView.setText("挂号已取消");
            } else {
                topView.setText("预约已取消");
            }
            topView.setEnabled(false);
            topView.setBackgroundColor(getResources().getColor(R.color.gray));
            bottomView.setVisibility(View.GONE);
        } else if (record.status == 5) {// 已就诊

            // The bottom button stays visible here and carries the evaluation label set above.
            topView.setText("已就诊");
            topView.setEnabled(false);
            topView.setBackgroundColor(getResources().getColor(R.color.gray));

        } else if (record.status == 8) {// 停诊

            topView.setText("停诊");
            topView.setEnabled(false);
            topView.setBackgroundColor(getResources().getColor(R.color.gray));
            bottomView.setVisibility(View.GONE);
        } else if (record.status == 10) {// 爽约

            topView.setText("爽约");
            topView.setEnabled(false);
            topView.setBackgroundColor(getResources().getColor(R.color.gray));
            bottomView.setVisibility(View.GONE);
        } else {
            topView.setText("预约未知状态");
            topView.setEnabled(false);
            topView.setBackgroundColor(getResources().getColor(R.color.gray));
            bottomView.setVisibility(View.GONE);
        }
        // fillDetails resets the hospital name to a placeholder, so it must run before the lookup
        // below that overwrites it.
        fillDetails();
        // The first cached hospital whose code matches sets the hospital name and, when the record
        // has no clinic address, the address too; the return skips the remaining entries. If none
        // matches, the placeholder stays.
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        if (hospitals != null && hospitals.size() > 0) {
            for (JieyiHospital hospital : hospitals) {
                if (record.hospitalCode.equals(hospital.code)) {
                    if (TextUtils.isEmpty(record.clinicAddress)) {
                        areaView.setText(hospital.title);
                    } else {
                        areaView.setText(record.clinicAddress);
                    }
                    hospitalNameView.setText(hospital.title);
                    return;
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Request code 110 comes from pay() and 120 from the evaluation
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshed = true;
            // Screens opened from a push or a confirmation always go to the history list, whatever
            // the request code.
            if (TextUtils.equals(from, "push") || TextUtils.equals(from, "confirm")) {
                startActivity(new Intent(this, AppointHistroyActivityV2.class));
                finish();
            } else {
                switch (requestCode) {
                    case 110:
                        if (TextUtils.equals(from, "push") && appFrom <= 0) {
                            startActivity(new Intent(this, MainTabActivity.class));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The old fetch is cancelled before a new one starts, so two tasks
                            // never both write record; the reload shows the updated payment state.
                            AsyncTaskUtil.cancelTask(dataTask);
                            dataTask = null;
                            dataTask = new GetDataTask();
                            dataTask.execute();
                        }
                        break;
                    case 120:
                        if (TextUtils.equals(from, "push") && appFrom <= 0) {
                            startActivity(new Intent(this, MainTabActivity.class));
                        }
                        // After an evaluation the screen closes with RESULT_OK so the caller can
                        // refresh.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithResult runs before super so its setResult is in place when the activity
        // finishes.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_appoint_detail);
        from = getIntent().getStringExtra("from");
        findView();
        // The WebView is bound in findView, so setup has to follow it.
        setupWebView();
        // All extras are read before GetDataTask starts because its background step reads push,
        // msg, confirmRecord and record.
        push = (JieyiPush) getIntent().getSerializableExtra("push");
        confirmRecord = (JieyiScheduleRecord) getIntent().getSerializableExtra("confirm");
        record = (JieyiScheduleRecord) getIntent().getSerializableExtra("vo");
        appFrom = getIntent().getIntExtra("app", -1);
        msg = (JieyiMsg) getIntent().getSerializableExtra("msg");
        // The details stay hidden until a fetch succeeds and setupButtons shows them.
        scrollView.setVisibility(View.GONE);
        dataTask = new GetDataTask();
        dataTask.execute();
        // For push entries the message is marked read on a plain background thread with a
        // one-element id list. This needs the "push" extra to be present whenever from is "push".
        if (TextUtils.equals(from, "push")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> ids = new ArrayList<String>();
                    ids.add(push.id);
                    HttpApiJieyi.postObjectList(context, JieyiMsg.class, "app/read", ids);
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tracked tasks through AsyncTaskUtil before the WebView is torn down.
        AsyncTaskUtil.cancelTask(showTask);
        AsyncTaskUtil.cancelTask(cancelTask);
        AsyncTaskUtil.cancelTask(dataTask);
        AsyncTaskUtil.cancelTask(cancelRegisterTask);
        // Child views are removed before destroy; any Throwable from destroy is ignored and the
        // field is cleared.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {

            }
            webView = null;
        }
    }

    /**
     * Sets the title, picks the notice function code from the payment state and the clinic date
     * compared with today, starts GetShowTask with it, and installs the click handlers for both
     * buttons. It is called before initData, which relies on both buttons being made visible here.
     */
    public final void setupButtons() {
        if (TextUtils.equals("register", record.type)) {
            actionBar.setTitle("挂号详情");
        } else {
            actionBar.setTitle("预约详情");
        }
        String dateStr = DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd");
        String beginDate = record.clinicDate + " 00:00:00";
        String nowDate = dateStr + " 00:00:00";
        // diff compares midnight of the clinic date with midnight today: a positive value means a
        // future day, zero means today and a negative value means a past day. Example: a clinic
        // date tomorrow gives diff > 0 and function code "1".
        int diff = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", beginDate).compareTo(DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", nowDate));
        // Because && binds tighter than ||, this reads "(pay order unpaid, or no pay order) and
        // status is booked".
        if ((record.payOrderStatus != null && record.payOrderStatus == 1 || record.payOrderStatus == null)
                && record.status != null && record.status == 1) {// 未支付且状态为预约状态
            scrollView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);
            AsyncTaskUtil.cancelTask(showTask);
            showTask = null;
            // 如果就诊时间大于当前时间
            if (diff > 0) {
                // Future unpaid visits use code "1"; today or past use "9" for registrations and
                // "2" for appointments.
                showTask = new GetShowTask("1");
            } else if (diff <= 0) {
                if (TextUtils.equals(record.type, "register")) {
                    showTask = new GetShowTask("9");
                } else {
                    showTask = new GetShowTask("2");
                }
            }
            showTask.execute();
        } else if (record.payOrderStatus != null && record.payOrderStatus == 4 && record.status == 1 && diff >= 0) {// 已支付
            // 状态为预约状态
            // 就诊日期不早于今天
            scrollView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);
            AsyncTaskUtil.cancelTask(showTask);
            showTask = null;
            showTask = new GetShowTask("6");
            showTask.execute();
        } else if (record.payOrderStatus != null && record.payOrderStatus == 5) {// 交易失败
            scrollView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);

            AsyncTaskUtil.cancelTask(showTask);
            showTask = null;
            showTask = new GetShowTask("12");
            showTask.execute();

        } else if (record.payOrderStatus != null && record.payOrderStatus == 4) {// 已支付显示
            scrollView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);

            AsyncTaskUtil.cancelTask(showTask);
            showTask = null;
            showTask = new GetShowTask("6");
            showTask.execute();

        } else {
            // Every remaining state uses code "88", and the plain detail layout and bottom bar are
            // shown at once without waiting for the notice.
            showTask = new GetShowTask("88");
            showTask.execute();
            scrollView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            hideLoadingDialog();
        }
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the label initData wrote: a cancel label asks for
                // confirmation, and any other label opens evaluation.
                if (bottomView.getText().toString().contains("取消")) {
                    showAlertDialog("取消提醒", "取消后无法就诊，是否继续？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a cancel analytics event before the request starts.
                            MobclickAgent.onEvent(context, "regCancel");
                            // Registrations are cancelled by updating their status to 9;
                            // appointments go through the schedule cancel endpoint.
                            if (TextUtils.equals(record.type, "register")) {
                                cancelRegisterTask =  new CancelRegisterTask();
                                cancelRegisterTask.execute();
                                alertDialog.dismiss();
                            } else {
                                cancelTask = new CancelTask();
                                cancelTask.execute();
                                alertDialog.dismiss();
                            }
                        }
                    }, null);
                } else {// 评价
                    Intent intent = new Intent(JieyiAppointDetailActivity.this, EvaluateInfoActivity.class);
                    intent.putExtra("appoint", record);
                    // Request code 120 is handled in onActivityResult, which closes this screen
                    // with RESULT_OK.
                    startActivityForResult(intent, 120);
                }
            }
        });

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registrations pay at once; appointments are first checked by PayValidateTask,
                // which calls pay() when the check returns code 0.
                if (TextUtils.equals("register", record.type)) {//挂号支付
                    pay();
                } else {
                    //预约支付
                    validatePay(record.recordID);
                }
            }
        });
        // Both buttons are made visible here so that initData, which runs next, is the only place
        // that hides them.
        topView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * 支付
     */
    public final void pay() {
        // Card types "2" and "3" pay through an external mini-program dialog. This is allowed only
        // when the logged-in user's formatted ID number equals the patient's, so another person's
        // record gets a toast instead.
        if (TextUtils.equals("2", record.cardType) || TextUtils.equals("3", record.cardType)) {//使用第三方进行支付
            if (TextUtils.equals(CommonUtil.formatIdNo(AppApplication.currentUser.identifyNo), CommonUtil.formatIdNo(record.identifyNo))) {//如果是本人账号
                // The dialog is created once and reused on later taps.
                if (programDialog == null) {
                    programDialog = new SelectSmallProgramDialog(context, 6);
                }
                programDialog.show();
                // The payload holds the card number, card type, login token, the whole record and
                // a fixed type "yy". It is JSON-encoded and then URL-encoded as UTF-8 before it is
                // handed to the dialog; if encoding fails, no params are set.
                H5PayData h5PayData = new H5PayData();
                h5PayData.cardNo = record.cardNo;
                h5PayData.json = record;
                h5PayData.cardType = record.cardType;
                h5PayData.token = AppApplication.loginToken;
                h5PayData.appointmentType = "yy";
                try {
                    String params = JSON.toJSONString(h5PayData);
                    params = URLEncoder.encode(params, "utf-8");
                    programDialog.setParams(params);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {//非本人账号
                showToast("非本人账号，无法进行医保支付");
            }
        } else {
            // Other card types open WXPayEntryActivity with request code 110; a RESULT_OK there
            // reloads the record in onActivityResult.
            Intent intent= new Intent(this, WXPayEntryActivity.class);
            intent.putExtra("appoint", record);
            intent.putExtra("from",from);
            startActivityForResult(intent,110);
        }
    }

    public final void fillDetails() {

        // A placeholder that initData replaces when the hospital code is found in the local cache.
        hospitalNameView.setText("无");
        // An empty fee value is shown as pay at the hospital; otherwise the fee is shown after a
        // yuan sign.
        if(JieyiTextUtil.isEmptyValue(record.fee)){
            chargeView.setText("到院支付");

        } else {
            chargeView.setText("￥" + record.fee);
        }
        // A record from a vendor other than "1" gets the not-payable-in-app notice only when no
        // earlier notice from initData already made infoView visible, so the more specific text
        // wins.
        if (record.scheduleVendor != null && !TextUtils.equals(record.scheduleVendor, "1")) {
            if (infoView.getVisibility() == View.GONE) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText("非App预约，暂无法通过App支付");
            }
        }
        doctorNameView.setText(JieyiTextUtil.nullToEmpty(record.doctorName));
        deptView.setText(record.deptName);
        // clinicDate is cut to a date and the start and end times to hours and minutes.
        String date = DateUtil.convertDatePattern(record.clinicDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String startTime = DateUtil.convertDatePattern(record.startTime, "HH:mm:ss", "HH:mm");
        String endTime = DateUtil.convertDatePattern(record.endTime, "HH:mm:ss", "HH:mm");
        // Without a start time only the date is shown.
        if (TextUtils.isEmpty(startTime)) {// 如果就诊开始时间为空，就只显示日期
            dateView.setText(date);
        } else {
            if (TextUtils.equals(record.type, "register")) {// 挂号
                // Registrations show a period translated from the start time instead of clock
                // times.
                dateView.setText(date + " " + JieyiTextUtil.translatePeriod(startTime));
            } else {// 预约
                // For the three listed hospital codes only the start time is shown; any other
                // hospital shows a "start-end" range.
                if (TextUtils.equals(record.hospitalCode, "42504704X00")
                        || TextUtils.equals(record.hospitalCode, "425047103")
                        || TextUtils.equals(record.hospitalCode, "310112450"))
                    dateView.setText(date + " " + startTime);
                else
                    dateView.setText(date + " " + startTime + "-" + endTime);
            }
        }
        patientNameView.setText(JieyiTextUtil.nullToEmpty(record.patientName));
        // Card type "7" shows the ID number through maskSegment with 2 and 3 instead of a card
        // number.
        if (TextUtils.equals(record.cardType, "7")) {
            cardView.setText(JieyiTextUtil.maskSegment(record.identifyNo, 2, 3));
        } else {
            cardView.setText(JieyiTextUtil.nullToEmpty(record.cardNo));
        }
    }

    public final void setupWebView() {
        // JavaScript and pop-up windows are enabled, file access and password saving are off, and
        // network images are blocked at first so the text renders before images.
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView default.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(true);
        // setDisplayZoomControls exists only from API 11, so the call is guarded; pinch zoom stays
        // available while the on-screen buttons are hidden.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // 隐藏webview缩放按钮
            webSettings.setDisplayZoomControls(false);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Images are unblocked once the page has loaded, and the bottom button bar is
                // shown only then.
                webView.getSettings().setBlockNetworkImage(false);
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page starts with network images blocked again.
                webView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error replaces the content with an error view whose tap hides that view
                // and reloads the WebView.
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        hideLoadView();

                        view.reload();
                        return false;
                    }
                });
            }

            // This overload serves older platforms and the one below serves Lollipop and later;
            // both follow the same rule. http and https (both start with "http") and file URLs
            // stay in the WebView, while other schemes are passed to an ACTION_VIEW intent.
            // Returning true means the WebView never loads the URL by itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogCat.log("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                } else {// 针对非http协议URL
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Having no app for the scheme only logs the URL.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("无法处理URL=" + url);
                    }
                }
                return true;

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogCat.log("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                } else {// 针对非http协议URL
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("无法处理URL=" + url);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Posts the record's fields to the hint-information endpoint and shows the returned HTML in
     * the WebView. If no usable HTML comes back it falls back to the plain layout or an empty
     * view.
     */
    private class GetShowTask extends AsyncTask<Void, Void, ResultModel<String>> {
        /**
         * One of the codes chosen in setupButtons; online-clinic records replace it with "yzs".
         */
        public String functionCode;

        public GetShowTask(String functionCode) {
            this.functionCode = functionCode;
        }

        @Override
        public ResultModel<String> doInBackground(Void... params) {
            // Builds "#key=value" pairs that the server fills into its template, for example
            // "#cardNo=123#patientName=...". Card type "7" sends maskSegment of an empty string in
            // place of the card number, and values that are not wrapped in nullToEmpty are
            // appended as-is.
            String replacementStr = "#cardNo="
                    + (TextUtils.equals(record.cardType, "7") ? JieyiTextUtil.maskSegment("", 2, 3) : record.cardNo) + "#patientName="
                    + record.patientName + "#doctorName="
                    + JieyiTextUtil.nullToEmpty(record.doctorName) + "#hospitalArea="
                    + LocalDataUtil.getInstance().getTitleByCode(record.hospitalCode) + "#appointmentDate="
                    + record.clinicDate + " " + JieyiTextUtil.translatePeriod(record.startTime)
                    + "#medicalDate=" + record.clinicDate + " "
                    + JieyiTextUtil.translatePeriod(record.startTime) + "#invoiceNo="
                    + JieyiTextUtil.nullToEmpty(record.regPayNo) + "#deptAddress="
                    + JieyiTextUtil.nullToEmpty(record.clinicAddress) + "#queuingNo="
                    + JieyiTextUtil.nullToEmpty(record.regSeqNo) + "#registeredAmount=" + record.fee
                    + "#appointmentApplicationDate=" + record.scheduleTime + "#templateHintInforDate="
                    + DateUtil.formatWithPattern(new Date(), "MM月dd日")
                    + "#registeredDate=" + record.scheduleTime + "#deptName="
                    + record.deptName + "#startTime=" + record.startTime + "#endTime=" + record.endTime + "#clinicDate=" + JieyiTextUtil.nullToEmpty(record.clinicDate);

            Map<String, Object> map = new HashMap<String, Object>();
            // The server expects the organisation code mapped from the hospital code, not the
            // hospital code itself.
            map.put("hospitalCode", LocalDataUtil.getInstance().getOrgCodeByHospitalCode(record.hospitalCode));
            if (record.onlineClinic != null && record.onlineClinic == 1) {
                map.put("functionCode", "yzs");
            } else
            map.put("functionCode", functionCode);
            map.put("hintInformationType", "1");
            map.put("replacementStr", replacementStr);
            return HttpApiJieyi.postObject("hintInformation/hintInformationPsot", map);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only when a record exists; onPostExecute always hides
            // it.
            if (record != null)
                showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            hideLoadingDialog();
            boolean ok = false;
            if (result != null) {
                if (result.statue == 1) {
                    if (!TextUtils.isEmpty(result.data)) {
                        // Non-empty HTML without the server's error phrase goes into the WebView
                        // with a null base URL and UTF-8 text. If the phrase is present, the plain
                        // detail layout and bottom bar are shown instead.
                        if (!result.data.contains("请求错误，请重试")) {
                            ok = true;
                            scrollView.setVisibility(View.VISIBLE);
                            commonLayout.setVisibility(View.GONE);
                            webLayout.setVisibility(View.VISIBLE);
                            webView.loadDataWithBaseURL(null, result.data, "text/html", "utf-8", null);
                        } else {
                            ok = true;
                            scrollView.setVisibility(View.VISIBLE);
                            commonLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    showToast(result.message);
                }
            }
            // A null result, a failed status or empty HTML all end in the empty view; a failed
            // status with a message also shows a toast first.
            if (!ok) {
                showEmptyView("数据获取失败");
            }
        }
    }

    /**
     * Called on every exit. It reports a refresh when a child returned OK, then opens the main
     * tabs for push entries whose "app" extra is zero or less, or opens the history list for
     * confirm and register entries.
     */
    public final void finishWithResult() {
        if (refreshed) {
            setResult(RESULT_OK, new Intent().putExtra("refresh", true));
        }
        if (TextUtils.equals(from, "push") && appFrom <= 0) {
            startActivity(new Intent(this, MainTabActivity.class));
        } else if (TextUtils.equals(from, "confirm") || TextUtils.equals(from, "register")) {
            Intent intent = new Intent(this, AppointHistroyActivityV2.class);
            // The card number is passed only when it holds a value, so the history list can open
            // filtered to that card.
            if (!JieyiTextUtil.isEmptyValue(record.cardNo)) {
                intent.putExtra("cardNo", record.cardNo);
            }
            intent.putExtra("from", from);
            startActivity(intent);
            setResult(RESULT_OK);
        }
    }


    /**
     * Loads the record and enriches it with fee, pay order and department strategy. The lookup
     * runs by payOrderID for registrations and by yyid for appointments.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {
        /**
         * The first list item; it is the same object as result.list.get(0), so the fee and
         * pay-order changes made below also reach the record used in registerMode.
         */
        public JieyiScheduleRecord scheduleRecord;
        /**
         * Set in the background step and read in onPostExecute to choose how record is replaced.
         */
        public boolean registerMode = false;

        @Override
        public ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(Void... params) {

            ResultModel<ArrayList<JieyiScheduleRecord>> result = null;
            Map<String, Object> map = new HashMap<String, Object>();
            // A confirmRecord takes precedence over record when both are registrations.
            if (confirmRecord != null && TextUtils.equals(confirmRecord.type, "register")) {
                registerMode = true;
                map.put("payOrderID", confirmRecord.payOrderID);
                result = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "hospitalRegister/queryRecord", (HashMap) map);
            } else if (record != null && TextUtils.equals(record.type, "register")) {
                registerMode = true;
                map.put("payOrderID", record.payOrderID);
                result = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "hospitalRegister/queryRecord", (HashMap) map);
            } else {
                // The yyid comes from the first available source in order: push extra, msg extra,
                // confirmRecord id, then record id. This needs the matching extra for "push" and
                // "msg".
                if (TextUtils.equals(from, "push")) {
                    map.put("yyid", push.extra);
                } else if (TextUtils.equals(from, "msg")) {
                    map.put("yyid", msg.extra);
                } else if (confirmRecord != null) {
                    map.put("yyid", confirmRecord.recordID);
                } else {
                    map.put("yyid", record.recordID);
                }
                result = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", (HashMap) map);
            }
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        scheduleRecord = result.list.get(0);
                        // A missing or "0.00" fee is looked up again through queryTradeFee within
                        // a window from three months before to three months after today, for
                        // vendors "1" and "3". The identity number is sent only when the id comes
                        // from a record.
                        if (TextUtils.isEmpty(scheduleRecord.fee) || TextUtils.equals("0.00", scheduleRecord.fee)) {
                            String minDate = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -3), "yyyy-MM-dd");
                            String maxDate = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", 3), "yyyy-MM-dd");
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            if (TextUtils.equals(from, "push")) {
                                map1.put("yyid", push.extra);
                            } else if (TextUtils.equals(from, "msg")) {
                                map1.put("yyid", msg.extra);
                            } else if (confirmRecord != null) {
                                map1.put("yyid", confirmRecord.recordID);
                                map1.put("identifyNo", confirmRecord.identifyNo);
                            } else {
                                map1.put("yyid", record.recordID);
                                map1.put("identifyNo", record.identifyNo);
                            }
                            map1.put("begin", minDate);
                            map1.put("end", maxDate);
                            map1.put("scheduleVendor", "1,3");
                            ResultModel<String> result2 = HttpApiJieyi.postObject("schedule/queryTradeFee", map1);
                            if (result2 != null && !TextUtils.isEmpty(result2.data)) {
                                // The fee is replaced only when the lookup returns non-empty data;
                                // otherwise the original value stays.
                                scheduleRecord.fee = result2.data;
                            }
                        }
                        // A booked vendor-"1" record with no pay order gets one created
                        // (forceCreateNew true), and its status, fee, id and pay vendor are copied
                        // in so the buttons can offer payment.
                        if (scheduleRecord.payOrderStatus == null && TextUtils.equals("1", scheduleRecord.scheduleVendor) && scheduleRecord.status != null && scheduleRecord.status == 1) {
                            Map<String, Object> orderMap = new HashMap<String, Object>();
                            orderMap.put("yyid", scheduleRecord.recordID);
                            orderMap.put("username", AppApplication.currentUser.loginName);
                            orderMap.put("forceCreateNew", true);

                            ResultModel<JieyiPayOrder> resultModel = HttpApiJieyi.postMapList(context, JieyiPayOrder.class, "schedule/schedulePayOrder", (HashMap) orderMap);
                            if (resultModel != null && resultModel.statue == 1 && resultModel.data != null) {
                                scheduleRecord.payOrderStatus = resultModel.data.status;
                                scheduleRecord.fee = resultModel.data.tradeFee;
                                scheduleRecord.payOrderID = resultModel.data.orderID;
                                scheduleRecord.vendor = resultModel.data.payVendorCode;
                            }
                        }

                        // The department strategy feeds RegisterLogic's deadline and visit times
                        // in initData; standardDept keeps its previous value if this request
                        // fails.
                        Map<String, Object> map2 = new HashMap<String, Object>();
                        map2.put("hospitalCode", scheduleRecord.hospitalCode);
                        map2.put("deptCode", scheduleRecord.deptCode);
                        ResultModel<JieyiStandardDept> result2 = HttpApiJieyi.postMapList(context, JieyiStandardDept.class, "standardDept/strategy", (HashMap) map2);
                        if (result2 != null && result2.statue == 1) {
                            if (result2.data != null) {
                                standardDept = result2.data;
                            }

                        }

                    }
                }
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> result) {
            super.onPostExecute(result);
            boolean ok = false;
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        ok = true;
                        // Runs for every non-empty successful list before record is replaced.
                        showNoData();
                        if (registerMode) {
                            record = result.list.get(0);
                            // type is forced to "register" because setupButtons, initData and the
                            // click handlers branch on it.
                            record.type = "register";
                            // Right after a registration is paid (from "register"), the hospital
                            // either opens a pre-consultation web page or, when that feature is
                            // off, starts the purpose lookup.
                            if (record.payOrderStatus != null && record.payOrderStatus == 4 && TextUtils.equals("register", from)) {
                                if (LocalDataUtil.getInstance().isYwzEnabled(record.hospitalCode)) {
                                    JieyiHospital hospital = LocalDataUtil.getInstance().getHospitalByCode(record.hospitalCode);
                                    String key = hospital.xfSecretKey;
                                    String unionid = hospital.xfCode;
                                    String sign = "";
                                    String sessionid = "";
                                    // The signature is MD5 of the department code, the optional
                                    // pre-consultation id and the hospital key. Example: dept
                                    // "D1", key "k", no id gives md5("D1k"); with id "P9" it gives
                                    // md5("D1P9k") and adds "&sessionid=P9".
                                    if (TextUtils.isEmpty(record.preConsultationId)) {
                                        sign = Md5Util.md5(record.deptCode + key);
                                    } else {
                                        sessionid = "&sessionid=" + record.preConsultationId;
                                        sign = Md5Util.md5(record.deptCode + record.preConsultationId + key);
                                    }
                                    long regTime = DateUtil.parseToMillis(record.scheduleTime, "");
                                    // The ID number is DES-encrypted to Base64 and then
                                    // URL-encoded, because Base64 can contain "+", "/" and "=".
                                    String iDno = URLEncoder.encode(DesUtil.encryptToBase64String(record.identifyNo));
                                    String url = "https://inquiry.iflyhealth.com/wx#/official/" + unionid + "?deptcode=" + record.deptCode + "&device=app&idcard=" + record.cardNo + "&idno=" + iDno + "&sign=" + sign + sessionid + "&userid=" + AppApplication.currentUser.loginName + "&regtimestamp=" + regTime;
                                    Intent intent = new Intent(JieyiAppointDetailActivity.this, XFXYWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("from", "ywz");
                                    startActivity(intent);
                                } else {
                                    new QueryPurposeTask().execute();
                                }
                            }
                        } else {
                            record = scheduleRecord;
                        }
                        // setupButtons must come first: it makes both buttons visible and installs
                        // the handlers, and initData then sets the final labels and hides what is
                        // not allowed.
                        setupButtons();// 初始化按钮
                        initData();
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    // ok is set so that the generic failure toast below does not follow the
                    // server's own message; the retry view is still shown.
                    ok = true;
                    showToast(result.message);
                    showErrorMessage("重试");
                    hideLoadingDialog();
                }
            }
            if (!ok) {
                showErrorMessage("重试");
                showToast("预约数据查询失败！");
                hideLoadingDialog();
            }
        }
    }


    /**
     * 取消
     */
    private class CancelTask extends AsyncTask<Void, Void, ResultModel<String>> {

        /**
         * Cancels an appointment by hospital code and record id. Only a data value of exactly
         * "true" counts as success, which closes the screen with RESULT_OK.
         */
        @Override
        public ResultModel<String> doInBackground(Void... params) {

            Map<String, Object> param = new HashMap<>();
            param.put("hospitalCode", record.hospitalCode);
            param.put("recordID", record.recordID);
            return HttpApiJieyi.postObject("schedule/cancel", param);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            hideLoadingDialog();
            boolean ok = false;
            if (result != null) {
                if (result.statue == 1) {
                    if (!StringUtil.isEmpty(result.data) && result.data.equals("true")) {
                        ok = true;
                        ToastSingle.show(JieyiAppointDetailActivity.this, "取消成功");
                        setResult(RESULT_OK);
                        closeActivity();
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    ok = true;
                    showToast(result.message);
                }
            }
            if (!ok) {
                Toast.makeText(context, "请求失败,请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 挂号单取消
     */
    private class CancelRegisterTask extends AsyncTask<Void, Void, ResultModel<JieyiScheduleRecord>> {

        /**
         * Cancels a registration by setting its status to 9. Success requires the returned record
         * to report status 9.
         */
        @Override
        public ResultModel<JieyiScheduleRecord> doInBackground(Void... params) {

            Map<String, Object> param = new HashMap<>();
            param.put("recordID", record.recordID);
            param.put("status", 9);
            return HttpApiJieyi.postMapList(context, JieyiScheduleRecord.class, "hospitalRegister/update", (HashMap) param);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiScheduleRecord> result) {
            super.onPostExecute(result);
            hideLoadingDialog();
            boolean ok = false;
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        if (result.data.status == 9) {// 已取消
                            ok = true;
                            ToastSingle.show(JieyiAppointDetailActivity.this, "取消成功");
                            setResult(RESULT_OK);
                            // RESULT_OK tells the caller to refresh its list.
                            closeActivity();
                        }
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    ok = true;
                    showToast(result.message);
                }
            }
            if (!ok) {
                Toast.makeText(context, "请求失败,请重试！", Toast.LENGTH_SHORT).show();
            }
        }

    }


    public final void showPurposeDialog(JieyiScheduleRecord record) {
        // The dialog is built once; show runs before bindSchedule so the dialog is showing when
        // the record is bound.
        if (purposeDialog == null) {
            purposeDialog = new ClinicPurposeDialog(this);
        }
        purposeDialog.show();
        purposeDialog.bindSchedule(record);
    }

    /**
     * 获取看病目的
     */
    class QueryPurposeTask extends AsyncTask<Void, Void, ResultModel<PurposeModel>> {

        /**
         * First maps the hospital department to a city department and health-organisation code,
         * then fetches the visit purposes for it. Code "00000" marks success in both replies, and
         * an empty city department code makes the result null.
         */
        @Override
        public ResultModel<PurposeModel> doInBackground(Void... voids) {
            ResultModel<RegisterInfoModel> resultModel = null;
            Map<String, Object> param = new HashMap<>();
            param.put("hospitalCode", LocalDataUtil.getInstance().getOrgCodeByHospitalCode(record.hospitalCode));
            param.put("registerDeptCode", record.deptCode);
            resultModel = HttpApiJieyi.postMapList(context, RegisterInfoModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/queryCityDept", (HashMap) param, 4);
            if (resultModel == null || resultModel.statue != 1 || resultModel.data == null || !TextUtils.equals("00000", resultModel.data.getCode()) || resultModel.data.getBody() == null) {
                return null;
            } else {
                ResultModel<PurposeModel> res = null;
                String cityDeptCode = resultModel.data.getBody().getCityDeptCode();
                String orgId = resultModel.data.getBody().getHealthOrgCode();
                if (!TextUtils.isEmpty(cityDeptCode)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("orgId", orgId);
                    map.put("deptId", cityDeptCode);
                    map.put("unofficialOrgId", record.hospitalCode);
                    res = HttpApiJieyi.postMapList(context, PurposeModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/queryPurpose", (HashMap) map, 4);
                }
                return res;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays open across the chained GetRegisterInfoTask and is
            // dismissed in its onPostExecute, or here on failure.
            showProgressDialog("");
        }

        @Override
        public void onPostExecute(ResultModel<PurposeModel> resultModel) {
            super.onPostExecute(resultModel);
            if (resultModel == null || resultModel.statue != 1 || resultModel.data == null || !TextUtils.equals("00000", resultModel.data.getCode()) || resultModel.data.getBody() == null || resultModel.data.getBody().size() <= 0) {
                dismissProgressDialog();
            } else {
                // The purposes are stored on record, which showPurposeDialog later binds, and the
                // registration-number lookup starts next.
                record.purpose = resultModel.data.getBody();
                new GetRegisterInfoTask().execute();
            }
        }
    }

    /**
     * 查询挂号登记号，最多重试10次
     */
    class GetRegisterInfoTask extends AsyncTask<Void, Void, ResultModel<RegisteredRecordModel>> {

        /**
         * Polls up to 10 times, one second apart, so the worst case is about ten seconds, for a
         * registration whose department code matches record.deptCode. It returns as soon as
         * record.registerNo is non-empty.
         */
        @Override
        public ResultModel<RegisteredRecordModel> doInBackground(Void... voids) {
            ResultModel<RegisteredRecordModel> resultModel = null;
            Map<String, Object> param = new HashMap<>();
            param.put("hospitalCode", LocalDataUtil.getInstance().getOrgCodeByHospitalCode(record.hospitalCode));
            param.put("identityNo", record.identifyNo);
            for (int i = 0; i < 10; i++) {
                resultModel = HttpApiJieyi.postMapList(context, RegisteredRecordModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/query", (HashMap) param, 4);
                if (resultModel == null || resultModel.statue != 1 || resultModel.data == null || !TextUtils.equals("00000", resultModel.data.getCode()) || resultModel.data.getBody() == null || resultModel.data.getBody().size() <= 0) {

                } else {
                    List<RegisteredRecordModel.BodyBean> list = resultModel.data.getBody();
                    // Items for other departments are skipped; if several items match, the last
                    // one's number is kept.
                    for (RegisteredRecordModel.BodyBean item : list) {
                        if (!TextUtils.equals(record.deptCode, item.getREGISTERDEPTCODE())) {
                            continue;
                        }
                        record.registerNo = item.getREGISTERNO();
                    }
                    if(!TextUtils.isEmpty(record.registerNo)){
                        Log.e("registerNo",record.registerNo);
                        return resultModel;
                    }
                }
                // The pause follows every unsuccessful attempt, including the last one.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(ResultModel<RegisteredRecordModel> resultModel) {
            super.onPostExecute(resultModel);
            dismissProgressDialog();
            // The purpose dialog opens only when a registration number was found; either way the
            // progress dialog from QueryPurposeTask is closed.
            if (!TextUtils.isEmpty(record.registerNo)) {
                showPurposeDialog(record);
            }
        }
    }

    /**
     * 校验挂号支付
     * @param yyId
     */
    public final void validatePay(String yyId){
        // The task is kept in a field but is not cancelled in onDestroy.
        payValidateTask = new PayValidateTask(yyId);
        payValidateTask.execute();
    }


    /**
     * Asks the server whether the appointment may be paid now. Code 0 calls pay(); any other code
     * shows the server's message in an alert, or a fixed failure toast when that message is empty.
     */
    private class PayValidateTask extends AsyncTask<Void, Void, ResultModel<ResponseVo>> {
        public String yyId;



        public PayValidateTask( String yyId) {

            this.yyId = yyId;
        }

        @Override
        public ResultModel<ResponseVo> doInBackground(Void... params) {
            ResultModel<ResponseVo> result;
            Map<String, Object> param = new HashMap<>();
            param.put("yyid", yyId);
            result = HttpApiJieyi.postMapList(context, ResponseVo.class, "schedule/payValidate", (HashMap) param);
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<ResponseVo> result) {
            super.onPostExecute(result);
            hideLoadingDialog();

            if (result != null && result.statue == 1) {

                if (result.data != null) {

                    if (result.data.code == 0) {

                        pay();

                    } else {

                        if (!TextUtils.isEmpty(result.data.msg))
                            showAlertDialog("提示", result.data.msg, "确定", "", null, null);
                        else
                            showToast("预约挂号支付校验失败");
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message))
                        showToast(result.message);
                    else
                        showToast("预约挂号支付校验失败");

                }
            } else {
                if (result != null && !TextUtils.isEmpty(result.message))
                    showToast(result.message);
                else
                    showToast("预约挂号支付校验失败");

            }

        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        super.showErrorMessage(errorMessage);
        scrollView.setVisibility(View.GONE);
        showEmptyView("点击重试", R.drawable.bad, false, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AsyncTaskUtil.cancelTask(dataTask);
                dataTask = null;
                dataTask = new GetDataTask();
                dataTask.execute();
                return false;
            }
        });
    }
}
