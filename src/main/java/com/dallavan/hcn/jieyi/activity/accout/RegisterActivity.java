/*
 * Runs the registration screen: it collects a phone number, password and SMS or voice verification
 * code, checks them in order, and registers the account in the background. The code buttons start
 * a CheckTask, whose result drives the shared countDownTimer, the button state and the
 * voiceVisible flag that resetTime reads. The register button starts a RegTask, which first asks
 * the server whether the phone number already has an account and only then posts the registration.
 * findView must run before setupListeners, because the listeners use the views that findView
 * assigns.
 */
package com.dallavan.hcn.jieyi.activity.accout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.FilterEmoji;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.PwdCheckUtil;
import com.dallavan.hcn.jieyi.util.ScaleAnimation;
import com.dallavan.hcn.jieyi.util.SoftkeyboardIsShow;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.view.AdjustSizeLinearLayout1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity{

    /**
     * Created lazily by RegTask.onPreExecute and set back to null after dismissal, so each
     * registration attempt gets a fresh dialog.
     */
    public ProgressDialog progressDialog2;

    public EditText identifyEdit;
    public EditText realNameEdit;
    public EditText userEdit;//用户名
    public EditText pwdEdit;//密码
    public ImageView userClearIcon;
    public ImageView pwdClearIcon;
    public EditText checkCodeEdit;//验证码
    public TextView getCodeButton;

    public ScaleAnimation logoAnimation;
    public ImageView logoImage;
    public ImageView backIcon;
    public AdjustSizeLinearLayout1 adjustLayout;
    public SoftkeyboardIsShow keyboardListener;

    /**
     * A single 120-second timer shared by the code button and resetTime; it is started only after
     * a successful text-code request.
     */
    public CountDownTimer countDownTimer;

    /**
     * The latest running tasks are kept here so onDestroy can cancel them; a new click replaces
     * the reference without cancelling the earlier task.
     */
    public RegTask regTask;
    public CheckTask checkTask;

    public View mainView;
    public View decorView;

    public CheckBox showPwdCheckBox;

    public LinearLayout voiceLayout;
    /**
     * Becomes true after the first successful text-code request, and from then on every resetTime
     * call shows the voice-code option.
     */
    public boolean voiceVisible = false;

    public int typeNormal = 0;
    public int typeVoice = 1;

    public String userPhone = "";
    public String userPwd = "";

    public RelativeLayout secretTextLayout;

    public CheckBox agreeCheckBox;
    public LinearLayout agreeLayout;
    public TextView serviceAgreementText;
    public TextView privacyAgreementText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick and any task callbacks from updating the views of an
        // activity that is already gone.
        if (countDownTimer != null)
            countDownTimer.cancel();

        AsyncTaskUtil.cancelTask(regTask);
        AsyncTaskUtil.cancelTask(checkTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE stops screenshots and screen recording of this window while the password and
        // code are on screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_register1);
        findView();
        setupListeners();
    }

    public void findView() {
        decorView = getWindow().getDecorView();
        identifyEdit = (EditText) findViewById(R.id.et_identify);
        realNameEdit = (EditText) findViewById(R.id.et_realname);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        checkCodeEdit = (EditText) findViewById(R.id.et_checkcard);
        userClearIcon = (ImageView) findViewById(R.id.iv_userclear);
        pwdClearIcon = (ImageView) findViewById(R.id.iv_pwdclear);
        getCodeButton = (TextView) findViewById(R.id.tv_checkcard);
        mainView = findViewById(R.id.mainView);

        logoImage = (ImageView) findViewById(R.id.iv_logo);
        backIcon = (ImageView) findViewById(R.id.iv_goback);
        adjustLayout = (AdjustSizeLinearLayout1) findViewById(R.id.asll_login);

        secretTextLayout = (RelativeLayout) findViewById(R.id.rl_secret_text);
        showPwdCheckBox = (CheckBox) findViewById(R.id.cb_ifcansee);

        pwdEdit.addTextChangedListener(new FilterEmoji(pwdEdit, this));

        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        // Asks for a voice code with type "3". It uses the same phone checks as the text-code
        // button, but its CheckTask does not disable or relabel the code button.
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(userEdit.getText().toString())) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringUtil.isMobilPhoneNumber(userEdit.getText().toString())) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both code buttons and the register button log the same "register" analytics
                // event before starting their work.
                MobclickAgent.onEvent(context, "register");
                checkTask = new CheckTask("3");
                checkTask.execute(userEdit.getText().toString());
            }
        });

        serviceAgreementText =  (TextView) findViewById(R.id.tv_service_agreement);
        // Both agreement links open the in-app web view and pass the page address and title as
        // "url" and "title" extras.
        serviceAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/agreement.html");
                intent.putExtra("title", "捷医服务协议");
                RegisterActivity.this.startActivity(intent);
            }
        });

        privacyAgreementText =  (TextView) findViewById(R.id.tv_privacy_agreement);
        privacyAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/lic.html");
                intent.putExtra("title", "捷医隐私权协议");
                RegisterActivity.this.startActivity(intent);
            }
        });

        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
    }

    public final void setupListeners() {
        // Ticks every millisecond for 120000 ms, so the label is rewritten far more often than its
        // whole-second value changes.
        countDownTimer = new CountDownTimer(120000, 1) {

            // Adding 15 ms before the integer division moves values just under a second up a step:
            // 1990 ms remaining gives (1990+15)/1000 = 2, whereas plain division would show 1.
            @Override
            public void onTick(long millisUntilFinished) {
                // 1 second == 1000 milliseconds
                getCodeButton.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                resetTime();
            }
        };

        // The text-code request needs a non-empty phone number that also passes
        // isMobilPhoneNumber. CheckTask then disables the button until the request finishes.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (StringUtil.isEmpty(userEdit.getText().toString())) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringUtil.isMobilPhoneNumber(userEdit.getText().toString())) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                MobclickAgent.onEvent(context, "register");
                checkTask = new CheckTask();
                checkTask.execute(userEdit.getText().toString());
            }
        });

        userEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // INVISIBLE rather than GONE keeps the icon's space, so the input row does not shift
            // when the first character is typed.
            @Override
            public void afterTextChanged(Editable s) {
                if (userEdit.getText().toString().length() == 0) {
                    userClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    userClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        userClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEdit.setText("");
            }
        });

        // The checks run in a fixed order and stop at the first failure, which gets focus and a
        // message: empty phone, then length, then password rule, then empty code, then agreement
        // box.
        findViewById(R.id.tv_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "register");
                // The password rule text is computed before the phone checks but is shown only if
                // both phone checks pass. An empty tip means the password is acceptable.
                String tip = PwdCheckUtil.checkPassword(pwdEdit.getText().toString());

                if (StringUtil.isEmpty(userEdit.getText().toString())) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }


                // This path checks only that the number has 11 characters, unlike the code
                // buttons, which also call isMobilPhoneNumber.
                if (!StringUtils.isLengthMatch(userEdit.getText().toString(), 11)) {
                    userEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号格式错误，请修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(tip)) {
                    pwdEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(checkCodeEdit.getText().toString())) {
                    checkCodeEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "验证码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keyboard is hidden first so that it does not cover the dialog asking the
                // user to accept the agreements.
                if (!agreeCheckBox.isChecked()) {
                    hideSoftInput();
                    showAlertDialog("提示", "请勾选同意并阅读《用户协议》和《隐私政策》", "确定", null, null, null, null);
                    return;
                }

                // The parameter positions matter to doInBackground: 0 phone, 1 code, 2 identify
                // field, 3 real name, 4 trimmed password, 5 phone again.
                regTask = new RegTask();
                regTask.execute(userEdit.getText().toString(),
                        checkCodeEdit.getText().toString(),
                        identifyEdit.getText().toString(),
                        realNameEdit.getText().toString(),
                        pwdEdit.getText().toString().trim(),
                        userEdit.getText().toString());
            }
        });

        // Any touch on the main view hides the soft keyboard. Returning false leaves the event
        // unconsumed, so normal touch handling still runs.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    0);
                }
                return false;
            }
        });

        // Posting the work delays it until after layout, so getHeight and getWidth give measured
        // sizes instead of 0.
        logoImage.post(new Runnable() {
            @Override
            public void run() {
                logoAnimation = new ScaleAnimation(2f, logoImage
                        .getHeight(),
                        logoImage.getWidth(), new AccelerateInterpolator(),
                        250f);
                // The message is sent only after logoAnimation is assigned, because the handler
                // passes that animation to the keyboard watcher.
                uiHandler.sendEmptyMessage(0);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the text area next to the box flips the checkbox, which in turn fires the
        // listener below.
        secretTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwdCheckBox.setChecked(!showPwdCheckBox.isChecked());
            }
        });

        // The checked state switches the password field between plain and masked input.
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showPwdCheckBox.isChecked()) {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });

        // Lets the whole agreement row toggle the checkbox, not only the small box itself.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
            }
        });
    }

    /**
     * Called both from the timer's onFinish and after a failed text-code request. It restores the
     * button to its enabled "get code" look and label.
     */
    public final void resetTime() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        getCodeButton.setText("获取验证码");
        getCodeButton.setEnabled(true);
        getCodeButton.setBackgroundResource(R.drawable.btn_yellow);

        // The voice option appears only after a text-code request has succeeded at least once
        // during this screen's life.
        if (voiceVisible) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the six strings built by the register button, checks whether the phone is registered,
     * then posts the registration. Its result decides whether the screen finishes.
     */
    class RegTask extends AsyncTask<String, Object, ResultModel<JieyiUser>> {

        public RegTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only when the previous one was cleared in onPostExecute, so a
            // dialog from an earlier run is reused if it was never dismissed.
            if (progressDialog2 == null) {
                progressDialog2 = new ProgressDialog(RegisterActivity.this);
                progressDialog2.message("注册中...");
            }
            progressDialog2.show();
        }

        /**
         * Runs off the main thread and makes two requests in order; the second request is made
         * only when the first does not report an existing user.
         */
        @Override
        public ResultModel<JieyiUser> doInBackground(String... params) {

            // 先查询该手机号是否已注册
            HashMap<String, Object> map = new HashMap<>();
            // The lookup body is the JSON {"loginName": phone}, encrypted with DesUtil and sent as
            // Base64 under the single key "params".
            map.put("loginName", params[0]);
            String key = HttpApiJieyi.mapToJson(map);
            HashMap<String, Object> map2 = new HashMap<>();
            map2.put("params", DesUtil.encryptToBase64String(key));
            ResultModel<java.util.List<JieyiUser>> result = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", map2);
            // A status of 1 with at least one user in the list means the number is taken. A local
            // result with status 3 is returned so the register request is never sent.
            if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
                ResultModel<JieyiUser> r = new ResultModel<>();
                r.statue = 3;
                r.message = "该用户已注册";
                return r;
            }

            HashMap<String, Object> kv = new HashMap<>();
            kv.put("loginName", params[0]);//手机号
            kv.put("validCode", params[1]);//验证码
            // The password is never sent as typed. The server gets the SHA-256 digest of phone
            // followed by password, so phone P and password W are hashed as the single string P+W.
            kv.put("password", Encrypt.digest2(params[0] + params[4], "SHA-256"));
            kv.put("telePhoneNo", params[5]);
            // Only positions 0, 1, 4 and 5 of the parameters are sent; the identify and real-name
            // values are not part of the request.
            return HttpApiJieyi.postMapList(context, JieyiUser.class, "person/register", kv);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiUser> resultModel) {

            // The dialog is dismissed before any result is examined, so it closes on success, on
            // failure and on a null result alike.
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }


            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // On success the trimmed phone number is saved as the app's device key and in
                    // local storage before the screen returns RESULT_OK to its caller.
                    AppApplication.deviceKey = userEdit.getText().toString().trim();
                    LocalDataUtil.getInstance().savePhone(userEdit.getText().toString().trim());

                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                } else {
                    // This branch also shows the "already registered" message from the local
                    // status-3 result built in doInBackground.
                    resultModel.showToast(RegisterActivity.this);
                }
            } else {
                // A null result, with no server reply to report, gets a generic message asking the
                // user to check the entered values.
                Toast.makeText(RegisterActivity.this, "请检查你输入的值是否正确", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Requests a verification code for the phone in params[0]. type selects the channel: "1" by
     * default from the text-code button, "3" from the voice row.
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {

        // "3" 为语音验证码
        public String type = "1";

        public CheckTask() {
        }

        public CheckTask(String type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Only text-code requests lock the button, which is why later only text-code failures
            // call resetTime.
            if (!TextUtils.equals("3", type)) {
                getCodeButton.setBackgroundResource(R.drawable.yellow_corners_p);
                getCodeButton.setEnabled(false);
                getCodeButton.setText("获取中...");
            }
        }

        /**
         * Sends path (the channel type), dest (the phone number) and echo=false to
         * validCode/apply.
         */
        @Override
        public ResultModel<String> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", type);
            map.put("dest", params[0]);
            map.put("echo", false);
            return HttpApiJieyi.postObject("validCode/apply", map);
        }

        @Override
        public void onPostExecute(ResultModel<String> resultModel) {
            // flag records whether the user has already been told something, so the generic
            // failure toast appears only when nothing else was shown.
            boolean flag = false;
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    flag = true;
                    if (TextUtils.equals("3", type)) {
                        showAlertDialog("语音验证码", "我们将以电话的方式告诉你验证码，请注意接听", "确定", "", null, null);
                    } else {
                        // Starts the countdown and enables the voice option for later resets. For
                        // status 1 with type "1", no toast is shown and the button stays locked.
                        countDownTimer.start();

                        voiceVisible = true;
                    }
                }

                // A failure that carries a server message shows that message. For example, status
                // 0 with a message shows it, sets flag, and then resetTime runs because the type
                // is not "3".
                if (!flag && !TextUtils.isEmpty(resultModel.message)) {
                    showToast(resultModel.message);
                    flag = true;
                }
            }

            // A null result or any status other than 1 unlocks the code button for text requests;
            // a voice request never locked it.
            if ((resultModel == null || resultModel.statue != 1) && !TextUtils.equals("3", type)) {
                resetTime();
            }

            // This is reached when the result is null, or when it failed with an empty message; in
            // both cases a generic retry message is shown.
            if (!flag) {
                showToast("请求失败，请重试！");
            }


        }
    }

    //刷新
    public Handler uiHandler = new Handler() {
        // Runs on the thread that created the activity, once logoImage has been laid out. It
        // builds the keyboard watcher with the logo animation and starts it watching the decor
        // view.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            keyboardListener = new SoftkeyboardIsShow(RegisterActivity.this, logoAnimation, decorView, logoImage);
            keyboardListener.watchKeyboard();
        }
    };
}
