/*
 * Drives the app's sign-in screen, which has two forms: the main account form and an alternate
 * form shown with showHsLogin. Each login button checks its inputs and then runs a LoginTask. The
 * task posts the credentials off the main thread and hands a non-null user to onLoginSuccess,
 * which stores the session, broadcasts the login, sets RESULT_OK and leaves through exitLogin.
 * When started with the KICK_OUT extra, the screen first shows a dialog naming the kind of client
 * that took over the account. Dismissing that dialog triggers the storage and phone-state
 * permission request.
 */
package com.dallavan.hcn.jieyi.activity.accout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.HSLoginRsp;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.ActivityManager;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.logic.NursingLogic;
import com.dallavan.hcn.jieyi.view.AdjustSizeLinearLayout1;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.support.permission.BaseMPermission;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

import xlibs.utils.AnimUtil;

public class LoginActivity extends BaseActivity {
    /**
     * Request code passed to MPermission in requestPermissions, so the permission result can be
     * matched to this request.
     */
    public final int requestCode = 110;
    /**
     * Permissions asked for together, and printed by printMPermissionResult just before the
     * request.
     */
    public final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public LoginActivity() {
    }

    /**
     * The fields from here to the end of the form widgets are filled by findView; setListeners
     * dereferences them, so findView must run first, as it does in onCreate.
     */
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView accountClear;
    public ImageView passwordClear;
    public ImageView hsAccountClear;
    public ImageView hsPasswordClear;
    public TextView loginButton;
    public TextView hsLoginButton;
    public TextView forgotPasswordView;
    public TextView registerView;
    public View mainContent;
    public InputMethodManager inputMethodManager;
    /**
     * Holds at most one running login; each button cancels the previous task before storing a new
     * one, and onDestroy cancels whatever is left.
     */
    public LoginTask loginTask;
    // 密码可见切换
    public CheckBox passwordToggle;
    public CheckBox hsPasswordToggle;

    /**
     * keyboardLayout and mainContent both come from R.id.mainView in findView, so they are the
     * same view under two names.
     */
    public AdjustSizeLinearLayout1 keyboardLayout;
    public LinearLayout locationLayout;
    public ImageView logoView;
    /**
     * Distance in pixels from the bottom of loginButton to the bottom of the screen, recomputed on
     * every keyboard layout pass.
     */
    public int keyboardOffset;

    // 和上海
    public View hsMainView;
    public LinearLayout hsLoginLayout;
    public LinearLayout hsLoginBackLayout;
    public EditText hsAccountInput;
    public EditText hsPasswordInput;

    // 用户协议
    public CheckBox agreeCheckBox;
    public LinearLayout agreeLayout;
    public TextView serviceAgreementView;
    public TextView privacyAgreementView;

    /**
     * Plain entry point: the same intent as launchWithKickOut, but with KICK_OUT false, so no
     * kick-out dialog is shown.
     */
    public static void launch(Context context) {
        launchWithKickOut(context, false);
    }

    // 踢出登录,回到登录界面
    public static void launchWithKickOut(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought forward and receives
        // onNewIntent rather than a second screen being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KICK_OUT", kickOut);
        context.startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is stored with setIntent, so getIntent() returns it, and checkKickOut
        // runs again for it.
        super.onNewIntent(intent);
        setIntent(intent);
        checkKickOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_login2);
        findView();
        setListeners();

        // Runs after findView and setListeners, so the dialog's dismiss handler can use a fully
        // set up activity.
        checkKickOut();
    }

    public void findView() {
        locationLayout = findViewById(R.id.rl_location_login);
        keyboardLayout = findViewById(R.id.mainView);
        accountInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_pwd);
        accountClear = findViewById(R.id.iv_userclear);
        passwordClear = findViewById(R.id.iv_pwdclear);
        forgotPasswordView = findViewById(R.id.tv_password);
        loginButton = findViewById(R.id.tv_login);
        mainContent = findViewById(R.id.mainView);
        registerView = findViewById(R.id.tv_register);
        passwordToggle = findViewById(R.id.cb_ifcansee);
        logoView = findViewById(R.id.iv_logo);

        // Kept so onDestroy can hide the keyboard from passwordInput's window.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        hsLoginLayout = findViewById(R.id.ll_hs_login);
        hsMainView = findViewById(R.id.ll_hs_mainView);
        hsLoginBackLayout = findViewById(R.id.ll_hs_login_back);
        hsAccountInput = findViewById(R.id.et_hs_user);
        hsPasswordInput = findViewById(R.id.et_hs_pwd);
        hsAccountClear = findViewById(R.id.iv_hs_userclear);
        hsPasswordClear = findViewById(R.id.iv_hs_pwdclear);
        hsLoginButton = findViewById(R.id.tv_hs_login);
        hsPasswordToggle = findViewById(R.id.cb_hs_ifcansee);

        // 用户协议
        agreeCheckBox = findViewById(R.id.cb_agree);
        agreeLayout = findViewById(R.id.ll_agree);
        serviceAgreementView = findViewById(R.id.tv_service_agreement);
        privacyAgreementView = findViewById(R.id.tv_privacy_agreement);

        // Prefills both account fields with the remembered deviceKey and moves focus to the
        // password, so a returning user only types the password.
        if (!StringUtil.isEmpty(AppApplication.deviceKey)) {
            accountInput.setText(AppApplication.deviceKey);
            hsAccountInput.setText(AppApplication.deviceKey);
            passwordInput.requestFocus();
        }
    }

    /**
     * Any request returning RESULT_OK refills the main account field from deviceKey, for example
     * after RegisterActivity, started with code 100. The alternate form's field is left as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (!StringUtil.isEmpty(AppApplication.deviceKey)) {
                accountInput.setText(AppApplication.deviceKey);
                passwordInput.requestFocus();
            }
        }
    }

    public final void checkKickOut() {
        // Reads the extra of the current intent, which onNewIntent replaces, so a later kick-out
        // launch is detected too.
        if (getIntent().getBooleanExtra("KICK_OUT", false)) {
            // Any client type the switch does not list falls to the default label, so the message
            // always names some client.
            int clientType = NIMClient.getService(AuthService.class).getKickedClientType();
            String client;
            // 被踢下线的客户端类型
            switch (clientType) {
                case 16:
                    client = "网页端";
                    break;
                case 4:
                case 64:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                default:
                    client = "其他移动端";
                    break;
            }
            String name = "    您的捷医账号已在" + client + "上成功登陆。如果这不是您的操作，您的登陆密码已泄漏，请尽快修改!";
            // The dismiss listener is the only caller of requestPermissions here, so the
            // permission prompt appears only after this dialog closes. The activity field must be
            // set before the dialog can be dismissed.
            RequestPermissionsOnDismiss onDismiss = new RequestPermissionsOnDismiss();
            onDismiss.activity = this;
            showAlertDialog("账号在其他设备上登陆", name, "确定", null, null, null, onDismiss);
        }
    }

    public final void requestPermissions() {
        BaseMPermission.printMPermissionResult(true, this, storagePermissions);
        MPermission.with(this)
                .setRequestCode(requestCode)
                .permissions(storagePermissions)
                .request();
    }

    /**
     * Forwards the grant results to MPermission, which handles the result of the request made in
     * requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        // Cancels an in-flight login through AsyncTaskUtil so it is not left working for a
        // destroyed screen.
        AsyncTaskUtil.cancelTask(loginTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the alternate form switches to the main form and returns false without
            // calling super, so the activity stays open.
            if (hsMainView.getVisibility() == View.VISIBLE) {
                showHsLogin(false);
                return false;
            }
            // On the main form, back goes through exitLogin, which makes sure MainTabActivity
            // exists and, for a kick-out launch, finishes every activity.
            exitLogin(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gate for the keyboard listener: layout changes are ignored until the window has had its
     * first focus change.
     */
    public boolean windowFocused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set to true on any focus change, gained or lost, and never reset.
        windowFocused = true;
    }

    /**
     * Wires both forms. The clear icons appear only while their field is focused and non-empty.
     * The password toggles switch the input type, and the keyboard listener slides the form so
     * loginButton stays above the keyboard.
     */
    public void setListeners() {
        forgotPasswordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, Password1Activity.class);
                startActivity(intent);
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the clear icon on every edit; the focus listener below hides it again
                // when the field loses focus.
                if (accountInput.getText().toString().length() == 0) {
                    accountClear.setVisibility(View.INVISIBLE);
                } else {
                    accountClear.setVisibility(View.VISIBLE);
                }
            }
        });
        accountClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus goes back to the account field, so its focus listener keeps the icon state
                // right after the clear.
                accountInput.setText("");
                accountInput.requestFocus();
            }
        });
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(accountInput.getText().toString())) {
                        accountClear.setVisibility(View.INVISIBLE);
                    } else {
                        accountClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    accountClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                        passwordClear.setVisibility(View.INVISIBLE);
                    } else {
                        passwordClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.getText().toString().length() == 0) {
                    passwordClear.setVisibility(View.INVISIBLE);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        // The checks run in order: empty account, empty password, then the agreement box, and only
        // the first failure is reported. The keyboard is hidden before the agreement dialog so the
        // dialog is not covered.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(accountInput.getText().toString())) {
                    accountInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "请输入帐号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(passwordInput.getText().toString())) {
                    passwordInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!agreeCheckBox.isChecked()) {
                    hideSoftInput();
                    showAlertDialog("提示", "请勾选同意并阅读《用户协议》和《隐私政策》",
                            "确定", null, null, null, null);
                    return;
                }

                MobclickAgent.onEvent(context, "login");
                // Cancels any earlier task first, so two quick taps leave only the newest login
                // running; true selects the main account branch in LoginTask.
                AsyncTaskUtil.cancelTask(loginTask);
                loginTask = new LoginTask(true, accountInput.getText().toString(), passwordInput.getText().toString());
                loginTask.execute();
            }
        });
        // Tapping the background hides the keyboard; returning false lets the touch carry on to
        // the views underneath.
        mainContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
                return false;
            }
        });
        addClickEffect(registerView);
        registerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Code 100 lets onActivityResult refill the account once registration returns
                // RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });

        // The close icon leaves the same way as the back key on the main form.
        addClickEffect(R.id.ic_login_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin(false);
            }
        });

        passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (passwordToggle.isChecked()) {
                    // 可见
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 不可见
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the cursor back at the end of the text after the input type changes, so
                // typing continues where the user left off.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        keyboardLayout.setSoftKeyBoardListener(new AdjustSizeLinearLayout1.SoftkeyBoardListener() {
            // True while the logo is faded and scaled down, so a collapse restores it only when
            // this listener shrank it.
            boolean logoShrunk;
            int oldY;
            int newY;

            // 软键盘弹出时上移登录区域，避免遮挡登录按钮；收起时还原
            Runnable layoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Worked example: with a screen height of 1920, loginButton at y 1500 and a
                    // height of 120, keyboardOffset is 1920 - 1620 = 300.
                    int[] location = new int[2];
                    loginButton.getLocationInWindow(location);
                    keyboardOffset = BaseApplication.getHeightPixels()
                            - (location[1] + loginButton.getHeight());

                    // When newY exceeds oldY, the form is shifted up; otherwise any earlier shift
                    // is undone.
                    if (oldY < newY) {
                        // Example at 3 pixels per dp: with oldY 1000 and newY 1800, offset = 800 +
                        // 15 = 815. That exceeds keyboardOffset 300 by 515, which is more than
                        // 80dp (240 pixels), so the logo fades to 0 and the layout moves up 515
                        // pixels.
                        int offset = newY - oldY + DensityUtil.dip2px(context, 5.0f);

                        // If the change fits within the space below the button, the button stays
                        // visible and nothing moves.
                        if (offset < keyboardOffset) {
                            return;
                        }

                        // Moves only when ViewHelper.getTranslationY(locationLayout) is 0, so a second expand
                        // does not stack on an earlier shift.
                        if (ViewHelper.getTranslationY(locationLayout) == 0) {
                            // When the needed shift exceeds 80dp, the logo fades out; above 60dp it
                            // fades to 0.3 alpha. Both scale to half size over 300 ms.
                            if (offset - keyboardOffset > DensityUtil.dip2px(context, 80.0f)) {
                                AnimUtil.fade(logoView, 1.0f, 0, 300, null).start();
                                AnimUtil.scale(logoView, 1.0f, 0.5f, 300, null).start();
                                logoShrunk = true;
                            } else if (offset - keyboardOffset > DensityUtil.dip2px(context, 60.0f)) {
                                AnimUtil.fade(logoView, 1.0f, 0.3f, 300, null).start();
                                AnimUtil.scale(logoView, 1.0f, 0.5f, 300, null).start();
                                logoShrunk = true;
                            }
                            // The shift is only the part that does not fit below the button, so
                            // the button ends up just above the change plus the 5dp margin.
                            AnimUtil.translateY(locationLayout, 0, -(offset - keyboardOffset)).start();
                        }
                    } else {
                        // Nothing to undo when ViewHelper.getTranslationY(locationLayout) is already 0.
                        if (ViewHelper.getTranslationY(locationLayout) == 0) {
                            return;
                        }

                        // The fade starts from the current alpha, so both shrink levels, 0 and
                        // 0.3, return smoothly to 1.
                        if (logoShrunk) {
                            AnimUtil.scale(logoView, 0.5f, 1.0f, 300, null).start();
                            AnimUtil.fade(logoView, ViewHelper.getAlpha(logoView), 1.0f, 300, null).start();
                            logoShrunk = false;
                        }
                        // Animates from the current translation back to 0, which also makes the
                        // next expand pass the zero check.
                        AnimUtil.translateY(locationLayout, (int) ViewHelper.getTranslationY(locationLayout), 0).start();
                    }
                }
            };

            @Override
            public void onKeyboardChanged(int Left, final int oldY, int Right, final int newY) {
                // Ignores the layout changes that happen before the window's first focus change.
                if (!windowFocused) {
                    return;
                }

                this.oldY = oldY;
                this.newY = newY;

                // Removing the pending runnable before posting it again collapses bursts of
                // changes into one pass 50 ms after the last one, using the latest oldY and newY.
                keyboardLayout.removeCallbacks(layoutRunnable);
                keyboardLayout.postDelayed(layoutRunnable, 50L);
            }
        });

        // The two forms swap through showHsLogin; only one of hsMainView and mainContent is
        // visible at a time.
        hsLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHsLogin(true);
            }
        });
        hsLoginBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHsLogin(false);
            }
        });

        hsAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (hsAccountInput.getText().toString().length() == 0) {
                    hsAccountClear.setVisibility(View.INVISIBLE);
                } else {
                    hsAccountClear.setVisibility(View.VISIBLE);
                }
            }
        });

        hsAccountClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hsAccountInput.setText("");
                hsAccountInput.requestFocus();
            }
        });

        hsAccountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(hsAccountInput.getText().toString())) {
                        hsAccountClear.setVisibility(View.INVISIBLE);
                    } else {
                        hsAccountClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    hsAccountClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        hsPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(hsPasswordInput.getText().toString())) {
                        hsPasswordClear.setVisibility(View.INVISIBLE);
                    } else {
                        hsPasswordClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    hsPasswordClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        hsPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (hsPasswordInput.getText().toString().length() == 0) {
                    hsPasswordClear.setVisibility(View.INVISIBLE);
                } else {
                    hsPasswordClear.setVisibility(View.VISIBLE);
                }
            }
        });

        hsPasswordClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hsPasswordInput.setText("");
            }
        });

        hsLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(hsAccountInput.getText().toString())) {
                    hsAccountInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "请输入健康上海帐号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(hsPasswordInput.getText().toString())) {
                    hsPasswordInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "请输入健康上海密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same task flow as the main button; false selects the branch in LoginTask that
                // posts userName and the raw password to the second endpoint.
                MobclickAgent.onEvent(context, "login");
                AsyncTaskUtil.cancelTask(loginTask);
                loginTask = new LoginTask(false, hsAccountInput.getText().toString(), hsPasswordInput.getText().toString());
                loginTask.execute();
            }
        });

        hsPasswordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (hsPasswordToggle.isChecked()) {
                    // 可见
                    hsPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 不可见
                    hsPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end after the input type is switched, as on the main
                // form.
                hsPasswordInput.setSelection(hsPasswordInput.getText().length());
            }
        });

        // 协议处理
        agreeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the agreement row flips the checkbox, the same as tapping
                // the box itself.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);

                } else {
                    agreeCheckBox.setChecked(true);
                }
            }
        });

        // Both agreement links open WebViewActivity with a page URL and a title passed as extras.
        serviceAgreementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/service-agreement.html");
                intent.putExtra("title", "捷医服务协议");
                startActivity(intent);
            }
        });

        privacyAgreementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/privacy.html");
                intent.putExtra("title", "捷医隐私权协议");
                startActivity(intent);
            }
        });
    }


    /**
     * isKickOut is true only when called from onLoginSuccess; the back key and the close icon pass
     * false.
     */
    public final void exitLogin(boolean isKickOut) {
        // Starts MainTabActivity when ActivityManager does not track one, so finishing this screen
        // still leads somewhere.
        if (!ActivityManager.getInstance().hasActivity(MainTabActivity.class)) {
            MainTabActivity.startWithIntent(this, null);
        }

        // 如果正在踢人登录时点击返回按钮，先杀掉其他activity，再回退
        if (getIntent().getBooleanExtra("KICK_OUT", false)
                && !isKickOut) {
            // Applies to a kick-out launch left without logging in; a successful login skips it
            // because isKickOut is true.
            ActivityManager.getInstance().finishAll();
        }

        // The keyboard is hidden before finish so it does not stay on screen over the next
        // activity.
        hiddenKeybord();
        finish();
    }

    /**
     * Stores the session in a fixed order: the remembered phone or account, the in-memory user and
     * tokens, persisted copies, the device-binding reset, the broadcast, the result, and finally
     * the exit. The IM login starts last.
     */
    public final void onLoginSuccess(JieyiUser user) {
        // 手机号
        if (user.loginName != null && user.loginName.length() == 11) {
            // A loginName of exactly 11 characters is saved as the phone. Otherwise a non-empty
            // telePhoneNo is used. Failing both, deviceKey takes loginName and no phone is saved.
            LocalDataUtil.getInstance().savePhone(user.loginName);
            AppApplication.deviceKey = user.loginName;

        } else if (!TextUtils.isEmpty(user.telePhoneNo)) {
            LocalDataUtil.getInstance().savePhone(user.telePhoneNo);
            AppApplication.deviceKey = user.telePhoneNo;
        } else {
            AppApplication.deviceKey = user.loginName;
        }

        // refreashToken is held as loginAccount and saved as the access token, while token is held
        // as loginToken and saved as the JWT.
        AppApplication.currentUser = user;
        AppApplication.loginAccount = user.refreashToken;
        AppApplication.loginToken = user.token;

        LocalDataUtil.getInstance().saveUser(user);
        LocalDataUtil.getInstance().saveAccessToken(user.refreashToken);
        LocalDataUtil.getInstance().saveJwtToken(user.token);
        dismissProgressDialog();
        NursingLogic.getInstance().notifyUserInfo(user, true);

        // 清除标记
        TPreferences.getInstance().setStringData("bindDevice", "0");
        // Resets the bindDevice flag to "0" before scheduling binding for this loginName.
        AppApplication.scheduleDeviceBinding(user.loginName, 0);

        // Tells other components that a login finished, through this broadcast action.
        sendBroadcast(new Intent("com.dallavan.hcn.pub.login.action"));
        // Set before exitLogin calls finish, so a caller that used startActivityForResult receives
        // RESULT_OK.
        setResult(RESULT_OK);
        // true skips finishAll, so the activities underneath survive a successful login even on a
        // kick-out launch.
        exitLogin(true);

        // Runs after finish has been requested; finish does not stop this method, so the call
        // still happens.
        AppApplication.startImLogin();
    }

    // 和上海登录显示和隐藏
    public final void showHsLogin(boolean show) {
        // Switches between the two forms by showing one container and setting the other to GONE.
        if (show) {
            hsMainView.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
        } else {
            hsMainView.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs one login request off the main thread and reports it on the main thread; the result
     * lives in the user and errorMessage fields.
     */
    private class LoginTask extends AsyncTask<Void, Void, JieyiUser> {

        public String loginName;
        public String password;

        /**
         * true posts to person/login with loginName; false posts to account/v1/api/login/hsh with
         * userName.
         */
        public Boolean isAccountLogin = true;
        /**
         * At most one of errorMessage and user is set. When the request result is null, both stay
         * null and onPostExecute shows the generic failure toast.
         */
        public String errorMessage = null;
        public JieyiUser user = null;

        public LoginTask(Boolean isAccountLogin, String loginName, String password) {
            this.loginName = loginName;
            this.password = password;
            this.isAccountLogin = isAccountLogin;
        }

        @Override
        public JieyiUser doInBackground(Void... params) {
            // Epoch seconds as a decimal string; for example, getTime() of 12345678 ms gives
            // second 12345 and timestamp "12345".
            long second = new Date().getTime() / 1000;
            String timestamp = Long.valueOf(second).toString();

            HashMap<String, Object> map = new HashMap<>();
            // The hash is two rounds: SHA-256 of loginName + password, then SHA-256 of that result
            // followed by the timestamp. The same timestamp goes with the request, so each request
            // sends a different hash.
            String tmp = loginName + password;
            tmp = Encrypt.digest2(tmp, "SHA-256");
            tmp = tmp + timestamp;
            tmp = Encrypt.digest2(tmp, "SHA-256");
            if (isAccountLogin) {
                map.put("loginName", loginName);
                map.put("needToken", true);
                ResultModel result;
                // With Constants.plainPassword set, the raw password is posted by postMapList.
                // Otherwise the hashed value is posted by postMapWithTimestamp together with the
                // timestamp.
                if (Constants.plainPassword) {
                    map.put("password", password);
                    result = HttpApiJieyi.postMapList(requestContext, JieyiUser.class,
                            "person/login", map);
                } else {
                    map.put("password", tmp);
                    result = HttpApiJieyi.postMapWithTimestamp(requestContext, JieyiUser.class,
                            "person/login", map, timestamp);
                }
                // Non-null data means a user was returned; otherwise the result's message becomes
                // the error, which may itself be null.
                if (result != null) {
                    if (result.data != null) {
                        user = (JieyiUser) result.data;
                    } else {
                        errorMessage = result.message;
                    }
                }
            } else {
                // This branch sends the password as typed; the hash computed above is not used
                // here.
                map.put("userName", loginName);
                map.put("password", password);
                // The body is parsed as HSLoginRsp, which wraps the user in body alongside its own
                // code and message.
                ResultModel result = HttpApiJieyi.postMapList(requestContext, HSLoginRsp.class,
                        "account/v1/api/login/hsh", map, 1);
                if (result != null) {
                    if (result.data != null) {
                        HSLoginRsp rsp = (HSLoginRsp) result.data;
                        // Only code 1 yields a user. Any other code reports the response message,
                        // or a fixed failure text when that message is empty.
                        if (rsp.code == 1) {
                            user = rsp.body;
                        } else if (!TextUtils.isEmpty(rsp.message)) {
                            errorMessage = rsp.message;
                        } else {
                            errorMessage = "登陆失败！";
                        }
                    } else {
                        errorMessage = result.message;
                    }
                }
            }
            // onPostExecute reads the user field rather than this return value; the two hold the
            // same reference.
            return user;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled with back but not by touching outside it. The cancel
            // listener is empty, so cancelling leaves the task running.
            DialogMaker.showProgressDialog(LoginActivity.this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            }).setCanceledOnTouchOutside(false);
        }

        /**
         * Dismisses the progress dialog first, then either completes the login or shows
         * errorMessage, falling back to a generic toast when it is empty.
         */
        @Override
        public void onPostExecute(JieyiUser user) {
            super.onPostExecute(user);

            DialogMaker.dismissProgressDialog();
            if (this.user != null) {
                onLoginSuccess(this.user);
            } else {
                if (TextUtils.isEmpty(errorMessage)) {
                    ToastHelper.showToast(LoginActivity.this, "登录失败");
                } else {
                    ToastHelper.showToast(LoginActivity.this, errorMessage);
                }
            }
        }
    }

    /**
     * Static listener that holds its activity in a field; checkKickOut sets that field before
     * showing the dialog.
     */
    public static class RequestPermissionsOnDismiss implements DialogInterface.OnDismissListener {
        public LoginActivity activity;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // activity must be set before the dialog is dismissed, or this call fails on null.
            activity.requestPermissions();
        }
    }
}
