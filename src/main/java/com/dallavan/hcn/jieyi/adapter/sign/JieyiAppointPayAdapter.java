/*
 * Lists appointment records that are awaiting payment and starts payment for the one the user
 * taps. getView fills each row with the submission time, visit date and period, doctor or
 * department, masked patient and card details, hospital title and fee, and binds a click listener
 * to that row's record. A tap on a record of type "register" goes straight to startPaymentFlow.
 * Any other type first runs PayValidateTask, which posts the record id in the background and calls
 * startPaymentFlow only on success. The progress dialog and the mini-program dialog are created
 * lazily and kept on the adapter for reuse across taps.
 */
package com.dallavan.hcn.jieyi.adapter.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.H5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.CustomProgressDialog;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 预约待支付Adapter
 */
public class JieyiAppointPayAdapter extends SearchAdapter {

    public List<JieyiScheduleRecord> records;

    public List<JieyiStandardDept> depts;

    public Activity activity;

    public CustomProgressDialog progressDialog;

    public Dialog confirmDialog;

    public SelectSmallProgramDialog smallProgramDialog;

    public JieyiAppointPayAdapter(Activity activity, List<JieyiScheduleRecord> records, List<JieyiStandardDept> depts) {
        super();
        this.activity = activity;
        this.records = records;
        this.depts = depts;
    }

    /**
     * Creates the loading dialog on first use and shows the same instance afterwards. Nothing
     * happens while activity is null.
     */
    public void showProgressDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        } else if (activity != null) {
            progressDialog = new CustomProgressDialog(activity, R.style.loading_dialog, "加载中...", R.anim.loading_frame);
            progressDialog.show();
        }
    }

    @Override
    //搜索过滤
    public void filter(String searchKey) {

    }

    @Override
    public int getCount() {
        // A null record list counts as empty, so the list view can be shown before any data
        // arrives.
        return null == records ? 0 : records.size();
    }

    @Override
    public JieyiScheduleRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.layout_appoint_pay_item, null);
            holder.createDate = (TextView) view.findViewById(R.id.tv_createdatefmt);               //提交时间
            holder.timePeriod = (TextView) view.findViewById(R.id.tv_timeperiod);                  //日期
            holder.deptName = (TextView) view.findViewById(R.id.tv_deptname);                      //科室
            holder.doctorName = (TextView) view.findViewById(R.id.tv_docname);                     //医生名字
            holder.people = (TextView) view.findViewById(R.id.tv_people);                           //用户名
            holder.hospitalName = (TextView) view.findViewById(R.id.tv_hospname);                   //医院名字
            holder.fee = (TextView) view.findViewById(R.id.tv_fee);                                 //支付的费用
            holder.payButton = (Button) view.findViewById(R.id.btn_pay);                            //支付按钮
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        JieyiScheduleRecord record = records.get(i);
        // scheduleTime is reparsed from second precision to minute precision. The date part of
        // clinicDate is combined below with the period text that translatePeriod derives from
        // startTime.
        holder.createDate.setText("提交时间：" + JieyiTextUtil.nullToEmpty(DateUtil.convertDatePattern(record.scheduleTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
        String date = DateUtil.convertDatePattern(record.clinicDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String period = record.startTime;
        holder.timePeriod.setText(date + " " + JieyiTextUtil.translatePeriod(period));//就诊时间段
        String name = record.deptName;
        // Without a doctor name, the department name takes the doctor-name slot and the department
        // slot is blanked. This keeps a department-only booking from showing the same name twice.
        if (StringUtil.isEmpty(record.doctorName)) {
            holder.doctorName.setText(JieyiTextUtil.nullToEmpty(name));
            holder.deptName.setText("");
        } else {
            holder.doctorName.setText(JieyiTextUtil.nullToEmpty(record.doctorName));
            holder.deptName.setText(JieyiTextUtil.nullToEmpty(name));        //科室
        }
        String idCard = record.cardNo;
        //idCard格式化处理
        if (TextUtils.equals("2", record.cardType) || TextUtils.equals("3", record.cardType)) {
            idCard = JieyiTextUtil.maskSegment(idCard, 3, 3);//前三后三显示
        } else if (idCard.length() == 15) {
            idCard = JieyiTextUtil.maskSegment(idCard, 6, 4);//前6后4显示
        }
        // Only four card-type codes get a label. Any other code leaves the label empty, so the
        // line reads "（：" followed by the number.
        String idCardType = "";
        if (!TextUtils.isEmpty(record.cardType)) {
            if (TextUtils.equals("2", record.cardType)) {
                idCardType = "医保卡";
            } else if (TextUtils.equals("3", record.cardType)) {
                idCardType = "社保卡";
            } else if (TextUtils.equals("4", record.cardType)) {
                idCardType = "上海市统一自费卡";
            } else if (TextUtils.equals("95", record.cardType)) {
                idCardType = "闵行区统一电子自费卡";
            }
        }
        holder.people.setText(JieyiTextUtil.maskName(JieyiTextUtil.nullToEmpty(record.patientName)) + "（" + idCardType + "：" + idCard + ")");                    //就诊人信息
        holder.hospitalName.setText(LocalDataUtil.getInstance().getTitleByCode(record.hospitalCode));
        holder.fee.setText(record.fee);
        // A new listener is attached on every bind, so a recycled row's button always acts on the
        // record now at this position rather than the one it showed before.
        holder.payButton.setOnClickListener(new PayButtonClickListener(record, null));
        return view;
    }

    /**
     * Clears and refills the existing lists in place instead of replacing them, so the lists first
     * passed to the constructor are modified too. Null or empty input just leaves the adapter
     * empty. notifyDataSetChanged runs last so the list view redraws from the new contents.
     */
    public void replaceData(List<JieyiScheduleRecord> newData, List<JieyiStandardDept> newDep) {
        if (records == null) {
            records = new ArrayList<>();
        } else {
            records.clear();
        }
        if (depts == null) {
            depts = new ArrayList<>();
        } else {
            depts.clear();
        }
        if (newData != null && newData.size() > 0) {
            records.addAll(newData);
        }
        if (newDep != null && newDep.size() > 0) {
            depts.addAll(newDep);
        }
        notifyDataSetChanged();
    }

    /**
     * Only cancels the dialog. The instance is kept so that showProgressDialog can show it again.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.cancel();
        }
    }

    public class ViewHolder {

        public TextView createDate;          //提交时间

        public TextView timePeriod;          //日期

        public TextView deptName;            //科室

        public TextView doctorName;          //医生名字

        public TextView people;              //用户名称

        public TextView hospitalName;

        public TextView fee;

        public Button payButton;              //支付按钮

    }

    class PayButtonClickListener implements View.OnClickListener {

        public JieyiScheduleRecord record;
        public String tag;

        public PayButtonClickListener(JieyiScheduleRecord record, String tag) {
            this.record = record;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.equals("register", record.type)) {
                startPaymentFlow(record);
            } else {
                validatePayment(record);
            }
        }
    }

    /**
     * Holds the most recent validation task. validatePayment builds a new task on every tap
     * because an AsyncTask instance can be executed only once.
     */
    public PayValidateTask payValidateTask;

    private class PayValidateTask extends AsyncTask<Void, Void, ResultModel<ResponseVo>> {
        public JieyiScheduleRecord record;

        public PayValidateTask(JieyiScheduleRecord record) {
            this.record = record;
        }

        @Override
        public ResultModel<ResponseVo> doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("yyid", record.recordID);
            // Runs off the UI thread and sends a single parameter, "yyid", holding the record id.
            return HttpApiJieyi.postMapList(activity, ResponseVo.class, "schedule/payValidate", params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the loading dialog appears before the request
            // starts.
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<ResponseVo> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Payment proceeds only when statue is 1, data is present and data.code is 0. A
            // non-zero code shows the server's message when it has one. Every other outcome shows
            // the generic validation-failure toast.
            if (result.statue == 1 && result.data != null) {
                if (result.data.code == 0) {
                    startPaymentFlow(record);
                } else {
                    if (!TextUtils.isEmpty(result.data.msg)) {
                        ToastUtils.showToast(activity, result.data.msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    } else {
                        ToastUtils.showToast(activity, "预约挂号支付校验失败", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    }
                }
            } else {
                ToastUtils.showToast(activity, "预约挂号支付校验失败", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        }
    }

    public final void validatePayment(JieyiScheduleRecord item) {
        payValidateTask = new PayValidateTask(item);
        payValidateTask.execute();
    }

    public final void startPaymentFlow(JieyiScheduleRecord record) {
        // Card types 2 and 3 may be paid only by the logged-in user: both identity numbers are
        // passed through normalizeIdNo before comparing them, and a mismatch just shows a refusal
        // toast.
        if (TextUtils.equals(record.cardType, "2") || TextUtils.equals(record.cardType, "3")) {
            if (TextUtils.equals(CommonUtil.normalizeIdNo(AppApplication.currentUser.identifyNo), CommonUtil.normalizeIdNo(record.identifyNo))) {
                // The dialog is built once and reused. Its parameters are set after show on every
                // tap, so each tap replaces the previous record's data.
                if (smallProgramDialog == null) {
                    smallProgramDialog = new SelectSmallProgramDialog(activity, 6);
                }
                smallProgramDialog.show();


                // The payload carries the card number, the whole record as json, the card type,
                // appointmentType "yy" and the login token. fastjson serializes it and the result
                // is URL-encoded as UTF-8. The catch exists only because the encode signature
                // declares a checked exception, and UTF-8 is always available.
                H5PayData h5d = new H5PayData();
                h5d.cardNo = record.cardNo;//预约挂号关联信息
                h5d.json = record;
                h5d.cardType = record.cardType;
                h5d.appointmentType = "yy";
                h5d.token = AppApplication.loginToken;

                try {
                    smallProgramDialog.setParams(URLEncoder.encode(JSON.toJSONString(h5d), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(activity, "非本人账号，无法进行医保支付", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        } else {
            // All other card types open WXPayEntryActivity with the record under "appoint" and
            // "from" set to "today". Starting it for a result with request code 110 sends the
            // outcome back to the host activity's onActivityResult.
            Intent intent = new Intent(activity, WXPayEntryActivity.class);
            intent.putExtra("appoint", record);
            intent.putExtra("from", "today");
            activity.startActivityForResult(intent, 110);
        }
    }


    /**
     * Empties both lists in place without refilling them. The adapter is notified even when the
     * lists were already empty.
     */
    public void clearData() {
        if (records != null && records.size() > 0) {
            records.clear();
        }
        if (depts != null && depts.size() > 0) {
            depts.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Needs adapter set and its confirmDialog non-null before a tap. The dialog is dismissed
     * first, then the external app is opened through its URL scheme when installed; otherwise a
     * toast is shown.
     */
    public static class OpenAlipayListener implements View.OnClickListener {
        public JieyiAppointPayAdapter adapter;

        @Override
        public void onClick(View v) {
            this.adapter.confirmDialog.dismiss();
            if (CommonUtil.isAlipayInstalled(this.adapter.activity)) {
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                this.adapter.activity.startActivity(intent);
            } else {
                ToastUtils.showToast(this.adapter.activity, "未安装支付宝，无法完成跳转！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Only dismisses the confirm dialog, under the same precondition that adapter and its
     * confirmDialog are set.
     */
    public static class CloseConfirmListener implements View.OnClickListener {
        public JieyiAppointPayAdapter adapter;

        @Override
        public void onClick(View v) {
            this.adapter.confirmDialog.dismiss();
        }
    }
}
