/*
 * Collects a real-name verification for the current user: a document type, a name, a document
 * number and an SMS code sent to the user's stored phone number. Tapping the code button runs
 * CheckTask, and a successful send starts a 120-second countdown that keeps the button disabled
 * until resetCheckButton runs. Tapping confirm validates the inputs and then runs
 * SaveIdentifyNoTask. The type picker opens DicActivity through the host activity with request
 * code 666, and VerficationSingleton forwards the result back to onActivityResult here. On a
 * successful save, the new document number is written to both LocalDataUtil's stored user and
 * AppApplication.currentUser before the dialog closes.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.model.jieyi.VerficationResultModel;
import com.dallavan.hcn.jieyi.util.CustomProgressDialog;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.LegalNameCheck;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.util.zxing.ClickUtil;

import java.util.HashMap;

public class VerficationDialog extends DialogFragment implements View.OnClickListener {
    public ImageView closeIcon;
    public TextView sureView, cardTypeView, phoneView, checkCodeView;
    /**
     * Selected document type. Its index picks the format check on confirm, and it is passed to the
     * picker as the current choice, so it starts at index "1" until onActivityResult replaces it.
     */
    public ChoiceItem cardType = new ChoiceItem("1", "居民二代身份证(居住证)");
    public EditText nameInput, identifyNoInput, verificationCodeInput;
    public CustomProgressDialog progressDialog;
    /**
     * Kept so that a new code request can cancel the previous one before it starts.
     */
    public CheckTask checkTask;
    public SaveIdentifyNoTask saveIdentifyNoTask;
    public CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the dialog's title bar; the window's size and position are set later, in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_verification, null);
        bindViews(view);
        // The timer is only created here; CheckTask starts it after a successful send.
        createCountDownTimer();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                hideSoftInput();
                dismiss();
                break;
            case R.id.tv_card_type:
                hideSoftInput();
                Intent intent1 = new Intent(getContext(), DicActivity.class);
                intent1.putExtra("data", ModelCache.getInstance().getExtendedIdTypes());
                intent1.putExtra("result", cardType);
                intent1.putExtra("title", "证件类型");
                // Started on the host activity, so the result arrives at the activity rather than
                // at this fragment; 666 is the request code that onActivityResult checks for.
                getActivity().startActivityForResult(intent1, 666);
                break;
            case R.id.tv_checkcard:
                // Cancels any code request still in flight, so only the newest task updates the
                // button.
                AsyncTaskUtil.cancelTask(checkTask);
                checkTask = null;
                checkTask = new CheckTask();
                checkTask.execute();
                break;
            case R.id.tv_sure:
                String identifyNo = identifyNoInput.getText().toString();
                String name = nameInput.getText().toString();
                String verificationCode = verificationCodeInput.getText().toString();
                //非空验证
                if (StringUtils.isEmpty(identifyNo)) {
                    identifyNoInput.requestFocus();
                    Toast.makeText(getContext(), "证件号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name must pass LegalNameCheck, not merely be non-empty.
                if (!LegalNameCheck.isLegalChineseName(name)) {
                    nameInput.requestFocus();
                    Toast.makeText(getContext(), "请输入正确的姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(verificationCode)) {
                    verificationCodeInput.requestFocus();
                    Toast.makeText(getContext(), "验证码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each of these index groups gets its own format check on the number; any other
                // document type goes straight to submission after the empty checks above.
                if (TextUtils.equals("1", cardType.index) || TextUtils.equals("1001", cardType.index) || TextUtils.equals("1002", cardType.index)) {
                    IdcardInfoExtractor idcardInfoExtractor = new IdcardInfoExtractor(identifyNo);
                    // A null validator means IdcardInfoExtractor rejected the number.
                    if (null == idcardInfoExtractor.validator) {
                        Toast.makeText(getContext(), "身份证(或港澳台居住证)格式错误，请修改", Toast.LENGTH_SHORT).show();
                        identifyNoInput.requestFocus();
                        return;
                    }
                } else if (TextUtils.equals("11", cardType.index)) {
                    if (!StringUtils.isCodeFormat(identifyNo)) {
                        Toast.makeText(getContext(), "出生证明格式错误，请修改", Toast.LENGTH_SHORT).show();
                        identifyNoInput.requestFocus();
                        return;
                    }
                } else if (TextUtils.equals("98", cardType.index)) {
                    // Only an upper bound is checked here: 19 characters fails, 18 passes.
                    if (identifyNo.length() > 18) {
                        identifyNoInput.requestFocus();
                        Toast.makeText(getContext(), "外国人永居证格式错误，请修改", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (TextUtils.equals("4", cardType.index)) {
                    if (identifyNo.length() < 6) {
                        identifyNoInput.requestFocus();
                        Toast.makeText(getContext(), "护照格式错误，请修改", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The save task starts only when ClickUtil.isFastClick returns false, so a tap it
                // reports as fast starts no task.
                if (!ClickUtil.isFastClick()) {
                    saveIdentifyNoTask = new SaveIdentifyNoTask(identifyNo, name, verificationCode);
                    saveIdentifyNoTask.execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证码计时器
     */
    public final void createCountDownTimer() {
        // Runs for 120000 ms with a requested tick every 1 ms; onFinish restores the button
        // through resetCheckButton.
        countDownTimer = new CountDownTimer(120000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before the integer division lifts a tick that lands just under a
                // whole second to that second: 119990 ms shows (119990+15)/1000 = 120, and 985 ms
                // shows 1.
                checkCodeView.setText(((millisUntilFinished + 15) / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                resetCheckButton();
            }
        };
    }

    /**
     * 发送验证码异步
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {

        public CheckTask() {
        }

        @Override
        public ResultModel<String> doInBackground(String... params) {
            // Asks the validCode/apply endpoint to send a code to the current user's phone number,
            // with fixed path and echo values.
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", "1");
            map.put("dest", AppApplication.currentUser.telePhoneNo);
            map.put("echo", false);
            ResultModel<String> resultModel = HttpApiJieyi.postObject("validCode/apply", map);
            return resultModel;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabled for the whole request, so repeat taps cannot send another code.
            checkCodeView.setEnabled(false);
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            // Only statue 1 counts as sent. On success the button stays disabled and the countdown
            // takes over its label; otherwise it is re-enabled at once.
            if (null != result && result.statue == 1) {
                countDownTimer.start();
            } else {
                checkCodeView.setEnabled(true);
                ToastUtils.showToast(getContext(), "发送失败，请重试！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Stops any running countdown and restores the button's label and enabled state; the timer's
     * own onFinish also calls this.
     */
    public final void resetCheckButton() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        checkCodeView.setText("获取");
        checkCodeView.setEnabled(true);
    }

    /**
     * 验证身份异步
     */
    class SaveIdentifyNoTask extends AsyncTask<Void, Void, ResultModel<VerficationResultModel>> {
        /**
         * Inputs are captured at tap time, so later edits to the fields do not change what this
         * task sends.
         */
        public String identifyNo;
        public String realName;
        public String validCode;

        public SaveIdentifyNoTask(String identifyNo, String realName, String validCode) {
            this.identifyNo = identifyNo;
            this.realName = realName;
            this.validCode = validCode;
        }

        @Override
        public ResultModel<VerficationResultModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("identifyNo", identifyNo);
            map.put("realName", realName);
            map.put("validCode", validCode);
            map.put("telePhoneNo", AppApplication.currentUser.telePhoneNo);
            map.put("checkValidCode", true);
            ResultModel<VerficationResultModel> result = HttpApiJieyi.postMapList(getContext(), VerficationResultModel.class, "person/saveIdentifyNo", map);
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabled and relabelled while the request runs; onPostExecute restores the button
            // whatever the outcome.
            sureView.setEnabled(false);
            sureView.setText("正在验证中");
            showProgress();
        }

        @Override
        public void onPostExecute(ResultModel<VerficationResultModel> result) {
            super.onPostExecute(result);
            sureView.setEnabled(true);
            sureView.setText("确定");
            dismissProgress();
            // Success needs statue 1 and also a data code of "0"; a statue of 1 with any other
            // code is handled as a failure.
            if (result.statue == 1 && null != result.data && TextUtils.equals("0", result.data.getCode())) {
                // The stored user and the in-memory current user are updated separately, so both
                // hold the new number.
                JieyiUser localUser = LocalDataUtil.getInstance().getUser();
                localUser.identifyNo = identifyNo;
                LocalDataUtil.getInstance().saveUser(localUser);
                AppApplication.currentUser.identifyNo = identifyNo;
                hideSoftInput();
                dismiss();
                ToastUtils.showToast(getContext(), "实名认证成功", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            } else {
                // Prefers the message in data, and falls back to the result's own message when
                // data is null or its message is empty.
                if (null != result.data && !TextUtils.isEmpty(result.data.getMsg())) {
                    ToastUtils.showToast(getContext(), result.data.getMsg(), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                } else {
                    ToastUtils.showToast(getContext(), result.message, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, and picks that did not return RESULT_OK, leave the current
        // choice unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            cardType = (ChoiceItem) data.getSerializableExtra("result");
            cardTypeView.setText(cardType.itemName);
        }
    }

    public void showProgress() {
        // An existing progress dialog is reused and made cancellable by a touch outside it; a new
        // one is created only while the fragment still has a context.
        if (progressDialog != null && getContext() != null) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        } else {
            if (getContext() != null) {
                progressDialog = new CustomProgressDialog(getContext(),
                        R.style.loading_dialog, "加载中...", R.anim.loading_frame);
                progressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && getContext() != null) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog()
                .getWindow();
        // Set after super.onStart, so the dialog's window is in place when its attributes change.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度铺满
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        windowParams.gravity = Gravity.CENTER;//居中
        window.setAttributes(windowParams);
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that its ticks no longer write to checkCodeView after the views
        // are gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * 绑定控件
     */
    public final void bindViews(View v) {
        // The four tappable views all route to onClick; the phone label shows the number the code
        // will be sent to.
        closeIcon = (ImageView) v.findViewById(R.id.iv_close);
        sureView = (TextView) v.findViewById(R.id.tv_sure);
        cardTypeView = (TextView) v.findViewById(R.id.tv_card_type);
        nameInput = (EditText) v.findViewById(R.id.et_name);
        identifyNoInput = (EditText) v.findViewById(R.id.et_identify_card);
        phoneView = (TextView) v.findViewById(R.id.tv_phone);
        verificationCodeInput = (EditText) v.findViewById(R.id.et_verification_code);
        checkCodeView = (TextView) v.findViewById(R.id.tv_checkcard);
        cardTypeView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        sureView.setOnClickListener(this);
        checkCodeView.setOnClickListener(this);
        phoneView.setText(AppApplication.currentUser.telePhoneNo);
        cardTypeView.setText(cardType.itemName);
    }

    /**
     * 收起键盘
     */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getDialog().getCurrentFocus();
        // Hides the keyboard only when the input method is active and the dialog has a focused
        // view to take the window token from.
        if (imm.isActive() && null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
    }
}
