/*
 * Full-width dialog that authorizes access to health examination reports through an SMS code. The
 * dialog must be shown before fillPersonInfo is called, because the views exist only after
 * onCreate. The user then requests a code for the displayed phone; ValidCodeTask posts it and, on
 * success, starts a 120-second countdown on the code button. Confirming with a non-empty code runs
 * AuthorizeTask, which posts the ID number, current login name and code. A 200 response closes the
 * dialog and opens the report list for that person. Each request hands any earlier task of the
 * same kind to cancelTask before starting a new one.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.medicalReport.MedicalReportListActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.AuthorizeModel;
import com.dallavan.hcn.jieyi.model.jieyi.MedicalPersonInfoModel;
import com.dallavan.hcn.jieyi.util.CustomProgressDialog;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.util.zxing.ClickUtil;

import java.util.HashMap;

/**
 * 健康体检授权弹窗
 */

public class AuthorizationDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public EditText nameEdit;
    public EditText identifyCardEdit;
    public TextView phoneText;
    public EditText verifyCodeEdit;
    public TextView checkCardButton;
    public TextView sureButton;
    public ImageView closeButton;
    /**
     * Most recent code request; requestValidCode replaces it each time.
     */
    public ValidCodeTask validCodeTask;
    public AuthorizeTask authorizeTask;
    /**
     * Created once in onCreate and restarted on each successful code request.
     */
    public CountDownTimer countDownTimer;
    /**
     * Set by fillPersonInfo; the confirm button and the success path read identifyNo and name from
     * it, so it must be filled before confirming.
     */
    public MedicalPersonInfoModel personInfo;
    /**
     * Created lazily on the first showProgress call and reused afterwards.
     */
    public CustomProgressDialog progressDialog;

    /**
     * The context is kept for toasts, the progress dialog and starting the report activity.
     */
    public AuthorizationDialog(@NonNull Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_medical_report_authorize);
        // Views and the countdown timer exist only after this runs, so callers must show the
        // dialog before fillPersonInfo.
        initViews();
        createCountDownTimer();
    }

    /**
     * 填充个人信息
     *
     * @param info
     */
    public void fillPersonInfo(MedicalPersonInfoModel info) {
        this.personInfo = info;
        if (!TextUtils.isEmpty(info.name)) {
            nameEdit.setText(info.name);
        } else {
            nameEdit.setText("");
        }
        if (!TextUtils.isEmpty(info.identifyNo)) {
            // The field shows a masked ID number via maskSegment with 4 and 4, while the unmasked
            // value stays in personInfo and is what gets sent for authorization.
            identifyCardEdit.setText(JieyiTextUtil.maskSegment(info.identifyNo, 4, 4));
        } else {
            identifyCardEdit.setText("");
        }
        if (!TextUtils.isEmpty(info.mobilePhone)) {
            phoneText.setText(info.mobilePhone);
        } else {
            phoneText.setText("");
        }
        // Clears any code typed for a previously bound person.
        verifyCodeEdit.setText("");
    }

    /**
     * 验证码读秒功能
     **/
    public final void createCountDownTimer() {
        // Runs for 120 000 ms and requests a tick every millisecond.
        countDownTimer = new CountDownTimer(120 * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before integer division keeps a tick that lands just under a whole
                // second from showing one second less, e.g. 119 990 ms gives (119 990 + 15) / 1000
                // = 120.
                checkCardButton.setText((millisUntilFinished + 15) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                //当验证码读秒结束 返回原始状态
                resetCodeButton();
            }
        };
    }

    public final void initViews() {
        closeButton = (ImageView) this.findViewById(R.id.iv_close);
        sureButton = (TextView) this.findViewById(R.id.tv_sure);
        nameEdit = (EditText) this.findViewById(R.id.et_name);
        identifyCardEdit = (EditText) this.findViewById(R.id.et_identify_card);
        phoneText = (TextView) this.findViewById(R.id.tv_phone);
        verifyCodeEdit = (EditText) this.findViewById(R.id.et_verification_code);
        checkCardButton = (TextView) this.findViewById(R.id.tv_checkcard);

        // The dialog handles all three clicks in onClick, dispatching by view id.
        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        checkCardButton.setOnClickListener(this);

        //弹窗宽度铺满屏幕并居中显示
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        //不可编辑
        nameEdit.setKeyListener(null);
        identifyCardEdit.setKeyListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Cancelling the countdown before dismissing leaves the code button enabled with
                // its original label if the dialog is shown again.
                resetCodeButton();
                this.dismiss();
                break;
            case R.id.tv_checkcard://短信验证码
                // The phone comes from the displayed text, which fillPersonInfo set from
                // personInfo.
                requestValidCode(phoneText.getText().toString());
                break;
            case R.id.tv_sure:
                // An empty code only focuses the field and shows a toast; no request is made.
                if (StringUtil.isEmpty(verifyCodeEdit.getText().toString())) {
                    verifyCodeEdit.requestFocus();
                    Toast.makeText(context, "验证码不能为空，请输入", Toast.LENGTH_SHORT).show();
                } else if (!ClickUtil.isFastClick()) {
                    // The unmasked ID number from personInfo is sent, not the masked text in the
                    // field.
                    requestAuthorize(personInfo.identifyNo, verifyCodeEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * 结束读秒 改变状态
     **/
    public final void resetCodeButton() {
        // Stops any running countdown so a later onTick cannot overwrite the restored label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Restores the label and re-enables the button that ValidCodeTask.onPreExecute disabled.
        checkCardButton.setText("获取");
        checkCardButton.setEnabled(true);
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    public final void requestValidCode(String phone) {
        // Passes the previous task to AsyncTaskUtil.cancelTask before replacing it, so
        // validCodeTask refers to the newest request.
        AsyncTaskUtil.cancelTask(validCodeTask);
        validCodeTask = null;
        validCodeTask = new ValidCodeTask(phone);
        validCodeTask.execute();
    }

    /**
     * 发送授权命令
     *
     * @param identifyNo
     * @param verifyCode
     */
    public final void requestAuthorize(String identifyNo, String verifyCode) {
        // Same pattern as requestValidCode: the previous authorization task goes to cancelTask,
        // then a new one replaces it.
        AsyncTaskUtil.cancelTask(authorizeTask);
        authorizeTask = null;
        authorizeTask = new AuthorizeTask(identifyNo, verifyCode);
        authorizeTask.execute();
    }

    /**
     * 显示请求进度
     */
    public void showProgress() {
        // Creates the progress dialog on first use when a context exists; with no context nothing
        // is shown. Only later calls, which reuse the dialog, enable cancelling by touching
        // outside.
        if (progressDialog == null || context == null) {
            if (context != null) {
                progressDialog = new CustomProgressDialog(context,
                        R.style.loading_dialog, "加载中...", R.anim.loading_frame);
                progressDialog.show();
            }
        } else {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 隐藏请求进度
     */
    public void hideProgress() {
        // Cancels the progress dialog only when one was created.
        if (progressDialog != null && context != null) {
            progressDialog.cancel();
        }
    }

    /**
     * 验证码请求
     */
    class ValidCodeTask extends AsyncTask<String, Object, ResultModel<String>> {
        /**
         * Phone number the code is sent to, fixed at construction; the varargs params passed to
         * execute are ignored.
         */
        public String destination;

        public ValidCodeTask(String destination) {
            this.destination = destination;
        }

        @Override
        public ResultModel<String> doInBackground(String... params) {
            // Runs on a background thread; the returned model, possibly null, is delivered to
            // onPostExecute.
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", "1");
            map.put("dest", destination);
            map.put("echo", false);
            return HttpApiJieyi.postObject("validCode/apply", map);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabling the button blocks a second request until the outcome is known.
            checkCardButton.setEnabled(false);
        }

        @Override
        public void onPostExecute(ResultModel<String> model) {
            super.onPostExecute(model);
            // Status 1 means the code was sent, so the countdown starts and the button stays
            // disabled until onFinish resets it. A null model or any other status re-enables the
            // button and shows a retry toast.
            if (model != null && model.statue == 1) {
                countDownTimer.start();
            } else {
                checkCardButton.setEnabled(true);
                ToastUtils.showToast(context, "发送失败，请重试！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        }
    }


    /**
     * 授权请求
     */
    class AuthorizeTask extends AsyncTask<Void, Void, ResultModel<AuthorizeModel>> {
        /**
         * Values captured at construction so the background thread does not read the views.
         */
        public String identifyNo;
        public String verifyCode;

        public AuthorizeTask(String identifyNo, String verifyCode) {
            this.identifyNo = identifyNo;
            this.verifyCode = verifyCode;
        }

        @Override
        public ResultModel<AuthorizeModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("identifyNo", this.identifyNo);
            // Reads the global current user, which must be set when the task runs.
            map.put("loginName", AppApplication.currentUser.loginName);
            map.put("verifyCode", this.verifyCode);
            return HttpApiJieyi.postMapList(context, AuthorizeModel.class, "healthExamination/authorize", map);
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The button is disabled and relabelled while the request runs, and onPostExecute
            // restores it whatever the outcome.
            sureButton.setEnabled(false);
            sureButton.setText("正在验证中");
            showProgress();
        }

        @Override
        public void onPostExecute(ResultModel<AuthorizeModel> resultModel) {
            super.onPostExecute(resultModel);
            sureButton.setEnabled(true);
            sureButton.setText("授权");
            hideProgress();
            // Only status 1 with data whose code is 200 counts as authorized. A different code
            // shows the server message when there is one; every other outcome ends silently after
            // the button is restored.
            if (resultModel.statue == 1) {
                if (resultModel.data != null) {
                    if (resultModel.data.code == 200) {
                        //验证成功
                        dismiss();
                        ToastSingle.showToast(getContext(), "授权成功");
                        // The report list receives the unmasked ID number and name from personInfo
                        // under the keys identifyNo and name.
                        Intent intent = new Intent(context, MedicalReportListActivity.class);
                        intent.putExtra("identifyNo", personInfo.identifyNo);
                        intent.putExtra("name", personInfo.name);
                        context.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(resultModel.data.msg)) {
                            //验证失败
                            ToastSingle.showToast(getContext(), resultModel.data.msg);
                        }
                    }
                }
            }
        }
    }
}
