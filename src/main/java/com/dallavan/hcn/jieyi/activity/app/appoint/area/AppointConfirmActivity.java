/*
 * Shows a confirmation screen for a booked or registered outpatient slot and hands the user on to
 * a card-choosing step. onCreate reads the department, doctor, arrangement, hospital code and
 * source page from the launching Intent, builds the views, fills them, then starts GetDataTask.
 * That task asks the server for the department's payment strategy and may reveal a notice about
 * cards that can't pay online. When the card-choosing screen returns RESULT_OK, this screen passes
 * RESULT_OK back to its own caller and closes.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointRuleActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;

import java.util.HashMap;

/**
 * 预约确认
 */
public class AppointConfirmActivity extends BaseActivity {
    /**
     * Any of department, doctor and arrangement may be null; fillData and GetDataTask choose
     * display text and the department code by falling back from doctor to department to
     * arrangement.
     */
    public JieyiDepartment department;
    public JieyiUser currentUser;
    public JieyiDoctor doctor;
    public String fromPage;// 来源页面，"register" 表示挂号
    public JieyiArrangement arrangement;
    public String hospitalCode;
    /**
     * Display strings built in fillData from arrangement and reused when setting the time and fee
     * views.
     */
    public String weekText, dateText, periodText, feeText;
    public String firstDeptCode;

    public TextView orgNameView;
    public TextView deptNameView;
    public TextView docNameView;
    public TextView docRankView;

    public TextView appointTimeView;
    public TextView feeView;
    public TextView areaView;
    public TextView timeBucketView;
    public TextView submitView;
    public RoundImageView headerImage;
    public TextView appointInfoView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_confirm);
        urlCache = new IndexUrlCache(1);
        currentUser = AppApplication.currentUser;
        // Read before findView, because findView picks the title and button text from it.
        fromPage = this.getIntent().getStringExtra("from");
        // Views must exist before fillData writes into them.
        findView();

        department = (JieyiDepartment) this.getIntent().getSerializableExtra("dept");
        doctor = (JieyiDoctor) this.getIntent().getSerializableExtra("doctor");
        arrangement = (JieyiArrangement) this.getIntent().getSerializableExtra("arrangement");
        hospitalCode = this.getIntent().getStringExtra("hospital");
        firstDeptCode = this.getIntent().getStringExtra("firstDeptCode");
        fillData();
        dataTask = new GetDataTask();
        // dataTask is kept in a field so onDestroy can cancel it if the screen closes first.
        dataTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
    }

    public void findView() {
        findActionBar();
        submitView = (TextView) findViewById(R.id.submit);
        // "register" gives the registration title and button; any other value, including null,
        // gives the appointment title plus a right-hand action that opens the appointment rules
        // for this hospital.
        if (TextUtils.equals(fromPage, "register")) {
            actionBar.setTitle("挂号确认");
            submitView.setText("提交挂号");
        } else {
            actionBar.setTitle("预约确认");
            actionBar.setRefreshTextView("预约说明", new BsoftActionBar.Action() {

                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(context, AppointRuleActivity.class);
                    intent.putExtra("hospital", hospitalCode);
                    startActivity(intent);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }
            });
        }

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

        orgNameView = (TextView) findViewById(R.id.tv_orgname);
        deptNameView = (TextView) findViewById(R.id.tv_deptname);
        docNameView = (TextView) findViewById(R.id.tv_docname);
        docRankView = (TextView) findViewById(R.id.tv_docrank);

        appointTimeView = (TextView) findViewById(R.id.tv_appointtime);
        feeView = (TextView) findViewById(R.id.tv_fee);
        areaView = (TextView) findViewById(R.id.tv_area);
        headerImage = (RoundImageView) findViewById(R.id.header);
        timeBucketView = (TextView) findViewById(R.id.tv_timebucket);
        appointInfoView = (TextView) findViewById(R.id.tv_appoint_info);
    }

    public void fillData() {
        // Fee falls back to zero when there is no arrangement or its price is empty, so "15" shows
        // as "￥ 15" and a missing price as "￥ 0".
        if (arrangement != null && !StringUtils.isEmpty(arrangement.price)) {
            feeText = "￥ " + arrangement.price;
        } else {
            feeText = "￥ " + 0;
        }
        if (arrangement != null) {
            // dateText gets the "E" (weekday) form of the date and weekText the yyyy-MM-dd form;
            // the two calls parse arrangement.date with different input patterns.
            dateText = DateUtil.convertDatePattern(arrangement.date, "yyyy-MM-dd", "E");
            weekText = DateUtil.convertDatePattern(arrangement.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

            // Registration shows a half-day label mapped from timeDesc (AM, PM or ALL) in the
            // time-bucket view.
            if (TextUtils.equals("register", fromPage)) {
                if (TextUtils.equals(arrangement.timeDesc, "AM")) {
                    periodText = " 上午";
                } else if (TextUtils.equals(arrangement.timeDesc, "PM")) {
                    periodText = " 下午";
                } else if (TextUtils.equals(arrangement.timeDesc, "ALL")) {
                    periodText = " 全天";
                } else {
                    timeBucketView.setText("");
                }
                appointTimeView.setText(weekText + "   " + dateText);
                timeBucketView.setText(periodText);
            } else {
                // For appointments the half-day is chosen from startTime: a flag of 0 means
                // morning, anything else afternoon.
                if (DateUtil.getAmPmFlag(arrangement.startTime, "HH:mm:ss") == 0) {
                    periodText = "上午";
                } else {
                    periodText = "下午";
                }
                appointTimeView.setText(weekText + "   " + dateText + "   " + periodText);
                String startTimeStr = DateUtil.convertDatePattern(arrangement.startTime, "HH:mm:ss", "HH:mm");
                String endTimeStr = DateUtil.convertDatePattern(arrangement.endTime, "HH:mm:ss", "HH:mm");
                // These two hospital codes show only the start time; every other hospital shows a
                // range, e.g. startTime "08:00:00" and endTime "08:30:00" give "08:00 - 08:30".
                if (TextUtils.equals(hospitalCode, "42504704X00") || TextUtils.equals(hospitalCode, "310112450")) {
                    timeBucketView.setText(startTimeStr);
                } else {
                    timeBucketView.setText(startTimeStr + " - " + endTimeStr);
                }
            }
        }

        if (doctor != null) {
            // Without a doctor name, the name and rank views are hidden; the doctor's department
            // name still goes into orgNameView.
            if (TextUtils.isEmpty(doctor.doctorName)) {
                deptNameView.setVisibility(View.GONE);
                docRankView.setVisibility(View.GONE);
            } else {
                deptNameView.setText(doctor.doctorName);
                if (!TextUtils.isEmpty(doctor.doctorRank)) {
                    docRankView.setText(doctor.doctorRank);
                } else {
                    docRankView.setText("");
                }
            }
            orgNameView.setText(doctor.departmentName);
        } else {
            deptNameView.setVisibility(View.GONE);
            docRankView.setVisibility(View.GONE);
            // When there is no doctor and no department, arrangement must be non-null here, since
            // its departmentName is read.
            if (department == null) {
                orgNameView.setText(JieyiTextUtil.nullToEmpty(arrangement.departmentName));
            } else {
                orgNameView.setText(JieyiTextUtil.nullToEmpty(department.title));
            }
        }
        feeView.setText(feeText);
        // Location priority: department address, then the arrangement's outpatient location, then
        // the locally stored address for the hospital code.
        if (department != null && !TextUtils.isEmpty(department.address)) {
            areaView.setText(department.address);
        } else if (arrangement != null && !TextUtils.isEmpty(arrangement.outpatientLocation)) {
            areaView.setText(arrangement.outpatientLocation);
        } else {
            String addr = LocalDataUtil.getInstance().getAddressByCode(hospitalCode);
            areaView.setText(addr);
        }
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops silently if either BaseActivity check returns false.
                if (!checkLogin(v)) return;
                if (!checkUserIdentified()) return;

                Intent intent = new Intent(context, AppointChooseCardActivity.class);
                intent.putExtra("from", AppointConfirmActivity.this.fromPage);
                intent.putExtra("doctor", AppointConfirmActivity.this.doctor);
                intent.putExtra("dept", AppointConfirmActivity.this.department);
                // Sent under "hospitalCode", while this screen itself receives the code under
                // "hospital".
                intent.putExtra("hospitalCode", AppointConfirmActivity.this.hospitalCode);
                intent.putExtra("arrangement", arrangement);
                intent.putExtra("firstDeptCode", AppointConfirmActivity.this.firstDeptCode);
                // Request code 120; a RESULT_OK reply is handled by onActivityResult above.
                startActivityForResult(intent, 120);
            }
        });
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<JieyiStandardDept>> {

        @Override
        public ResultModel<JieyiStandardDept> doInBackground(Void... params) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("hospitalCode", hospitalCode);
            // Department code follows the same fallback as the display: doctor, then department,
            // then arrangement, which therefore must be non-null when the other two are.
            String deptcode = doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode);
            param.put("deptCode", deptcode);
            return HttpApiJieyi.postMapList(context, JieyiStandardDept.class, "standardDept/strategy", param);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiStandardDept> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Only a response with statue 1 and non-null data counts; anything else, including a
            // null result, is treated as no strategy.
            JieyiStandardDept standardDept = (result != null && result.statue == 1 && result.data != null) ? result.data : null;
            // A non-empty denyPayCard adds the denied card names before the fixed "can't pay
            // online" text; otherwise only this one hospital shows the info view, with whatever
            // text the layout already holds.
            if (standardDept != null && !TextUtils.isEmpty(standardDept.denyPayCard)) {
                String names = RegisterLogic.getInstance().getDeniedPayCardNames(standardDept);
                appointInfoView.setText(names + "暂不支持在线支付");
                appointInfoView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(hospitalCode, "42504704X00")) {
                appointInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    public GetDataTask dataTask;
}
