/*
 * Shows the chosen visit details and books it in two chained requests. onCreate reads the extras
 * first, because findView and fillData both use them; fillData fills the labels and wires the
 * submit button. A tap runs ApplyValidateTask, and only its success starts SubmitTask. Both tasks
 * share the one task field, so onDestroy and a repeated tap cancel whichever request is running.
 * The progress dialog opened by the first request stays up until the second one ends.
 */
package com.dallavan.hcn.jieyi.activity.app.cloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.Distribution;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 云复诊确认: the last step of the cloud follow-up chain. DoctorActivity1 (from=cloud, request
 * 120) and DistributionActivity (request 110) send the card, doctor, arrangement, hospital and,
 * from the latter, the chosen pickup site. Submitting checks the card through
 * schedule/applyValidate and books through schedule/apply, as AppointChooseCardActivity does;
 * success returns RESULT_OK so the callers close too.
 */
public class CloudRootConfirmActivity extends BaseActivity {
    /**
     * Set only when the "dept" extra really is a JieyiDepartment; in any other case it stays null
     * and the doctor or the arrangement supplies the department instead.
     */
    public JieyiDepartment department;
    public JieyiDoctor doctor;
    public JieyiArrangement arrangement;
    public JieyiCard card;
    public Distribution distribution;
    /**
     * Used for the hospital title shown on screen and sent as hospitalCode in both requests.
     */
    public String hospitalCode;
    public String fromPage;

    public TextView hospitalView, deptView, doctorView, timeView, feeView, patientView, siteView, submitView;
    /**
     * Always holds the request now running: ApplyValidateTask is replaced here by SubmitTask in
     * mid-chain, so a cancel always reaches the live request.
     */
    public AsyncTask<Void, Void, ?> task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_root_confirm);
        Intent intent = getIntent();
        Serializable dept = intent.getSerializableExtra("dept");
        // The instanceof test lets a missing or differently typed "dept" extra fall back to null
        // instead of throwing ClassCastException.
        department = dept instanceof JieyiDepartment ? (JieyiDepartment) dept : null;
        // A missing extra gives null, and fillData and the submit checks allow for that; an extra
        // of another type would throw here.
        doctor = (JieyiDoctor) intent.getSerializableExtra("doctor");
        arrangement = (JieyiArrangement) intent.getSerializableExtra("arrangement");
        card = (JieyiCard) intent.getSerializableExtra("card");
        distribution = (Distribution) intent.getSerializableExtra("distribution");
        hospitalCode = intent.getStringExtra("hospital");
        fromPage = intent.getStringExtra("from");
        findView();
        fillData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("复诊确认");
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
        hospitalView = (TextView) findViewById(R.id.tv_orgname);
        deptView = (TextView) findViewById(R.id.tv_deptname);
        doctorView = (TextView) findViewById(R.id.tv_docname);
        timeView = (TextView) findViewById(R.id.tv_appointtime);
        feeView = (TextView) findViewById(R.id.tv_fee);
        patientView = (TextView) findViewById(R.id.tv_patient);
        siteView = (TextView) findViewById(R.id.tv_site);
        submitView = (TextView) findViewById(R.id.submit);
    }

    public void fillData() {
        hospitalView.setText(LocalDataUtil.getInstance().getTitleByCode(hospitalCode));
        // The department name comes from the doctor first, then the department, then the
        // arrangement, else empty. For example, with no doctor but a department, department.title
        // is shown.
        String deptName = doctor != null ? doctor.departmentName
                : (department != null ? department.title : (arrangement != null ? arrangement.departmentName : ""));
        deptView.setText(JieyiTextUtil.nullToEmpty(deptName));
        doctorView.setText(doctor != null ? JieyiTextUtil.nullToEmpty(doctor.doctorName) : "");
        // With no arrangement, the time and fee labels keep the text from the layout.
        if (arrangement != null) {
            // Builds "date start-end", with each end of the period passed through translatePeriod.
            timeView.setText(JieyiTextUtil.nullToEmpty(arrangement.date) + " "
                    + JieyiTextUtil.translatePeriod(arrangement.startTime) + "-" + JieyiTextUtil.translatePeriod(arrangement.endTime));
            // A null or empty price is shown as "￥ 0".
            feeView.setText("￥ " + (TextUtils.isEmpty(arrangement.price) ? "0" : arrangement.price));
        }
        // The patient name is masked and followed by the card number; with no card the label is
        // blank.
        patientView.setText(card != null ? JieyiTextUtil.maskName(card.patientName) + "（卡号：" + card.cardNo + "）" : "");
        if (distribution != null) {
            siteView.setText(JieyiTextUtil.nullToEmpty(distribution.siteName) + " " + JieyiTextUtil.nullToEmpty(distribution.address));
        } else {
            // With no pickup site the row is hidden, and SubmitTask then sends no siteCode or
            // siteName.
            siteView.setVisibility(View.GONE);
        }
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns early, so a request starts only when login, identity, card
                // and arrangement all pass.
                if (!checkLogin(v)) return;
                if (!checkUserIdentified()) return;
                if (card == null || arrangement == null) {
                    showToast("请选择就诊卡和就诊时间");
                    return;
                }
                // Cancels any request chain still running, so a second tap never runs two bookings
                // at once.
                AsyncTaskUtil.cancelTask(task);
                task = new ApplyValidateTask();
                task.execute();
            }
        });
    }

    private class ApplyValidateTask extends AsyncTask<Void, Void, ResultModel<ResponseVo>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // SubmitTask has no onPreExecute, so this dialog covers both requests until
            // SubmitTask.onPostExecute dismisses it.
            showProgressDialog();
        }

        @Override
        public ResultModel<ResponseVo> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            // Uses the same order as the department name shown on screen: doctor, then department,
            // then arrangement.
            map.put("deptCode", doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode));
            map.put("cardType", card.cardType);
            map.put("cardNo", card.cardNo);
            map.put("clinicDate", arrangement.date);
            return HttpApiJieyi.postMapList(context, ResponseVo.class, "schedule/applyValidate", map);
        }

        @Override
        public void onPostExecute(ResultModel<ResponseVo> result) {
            super.onPostExecute(result);
            // Success needs statue 1 and a response with code 0. The early return skips the
            // dismiss, so the dialog stays up for SubmitTask.
            if (result != null && result.statue == 1 && result.data != null && result.data.code == 0) {
                task = new SubmitTask();
                task.execute();
                return;
            }
            dismissProgressDialog();
            // The server's own message is shown in an alert when it has one; otherwise a generic
            // toast is shown.
            if (result != null && result.data != null && !TextUtils.isEmpty(result.data.msg)) {
                showAlertDialog("提示", result.data.msg, "确定", "", null, null);
            } else {
                showToast("预约挂号校验失败");
            }
        }
    }

    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<JieyiScheduleRecord>> {
        @Override
        public ResultModel<JieyiScheduleRecord> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            map.put("arrangementCode", arrangement.arrangementCode);
            // The patient fields come from the chosen card; the card number and patient name are
            // trimmed before sending.
            map.put("identifyNo", card.identifyNo);
            map.put("cardNo", card.cardNo.trim());
            map.put("cardType", card.cardType);
            map.put("patientName", card.patientName.trim());
            map.put("gender", card.gender);
            // Uses the card's phone, or the logged-in user's number when the card has none.
            map.put("telephone", !TextUtils.isEmpty(card.phone) ? card.phone : AppApplication.currentUser.telePhoneNo);
            map.put("fee", arrangement.price);
            map.put("username", AppApplication.currentUser.loginName);
            // Reads the "sessionId" preference, which gives an empty string when nothing is
            // stored.
            map.put("preConsultationId", SharePreferenceHelp.getDefaultString(CloudRootConfirmActivity.this, "sessionId", ""));
            // An online follow-up visit; the chosen pickup site, when there is one, goes with it.
            map.put("onlineClinic", 1);
            // isFirst is sent as 1 on every booking made from this screen.
            map.put("isFirst", 1);
            if (distribution != null) {
                map.put("siteCode", distribution.siteCode);
                map.put("siteName", distribution.siteName);
            }
            return HttpApiJieyi.postMapList(context, JieyiScheduleRecord.class, "schedule/apply", map);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiScheduleRecord> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // On success the booking record is opened in JieyiAppointDetailActivity under
            // "confirm", and RESULT_OK is set before finish so the calling screens can close too.
            if (result != null && result.statue == 1 && result.data != null) {
                showToast("预约成功");
                Intent intent = new Intent(CloudRootConfirmActivity.this, JieyiAppointDetailActivity.class);
                intent.putExtra("confirm", result.data);
                intent.putExtra("from", "confirm");
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                showAlertDialog("预约失败", "预约失败(" + result.message + "),请重试。", "", "", null, null);
            } else {
                showToast("请求失败,请重试");
            }
        }
    }
}
