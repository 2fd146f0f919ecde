/*
 * Runs a three-step flow for changing the signed-in user's phone number. At step 0 the user picks
 * verification by SMS code or by ID number. At step 1 the current number is verified, and at step
 * 2 the user enters a new number, its SMS code and a password, which are submitted together. The
 * int field step drives the whole screen: click handlers validate input and start PassTask or
 * CheckTask, whose results call animateForward or animateBack, and only those animations' end
 * callbacks change step before refreshStepViews and refreshStepStyles redraw the layouts and
 * progress marks. CheckTask requests SMS or voice codes and starts one of two two-minute
 * countdowns that lock a code button, and PassTask's final success stores the new number on the
 * current user and finishes with RESULT_OK.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.PwdCheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机
 *
 */
public class SettingPhoneActivity extends BaseActivity implements
        View.OnClickListener {

    public TextView tvNext;
    public TextView tvStep1, tvStep2, tvStep3;
    /**
     * Two-minute countdowns, one per code button; initData creates both, a failed or cancelled
     * request cancels the one for the current step, and onDestroy cancels both.
     */
    public CountDownTimer countDownTimer1;
    public CountDownTimer countDownTimer2;
    public LinearLayout step1Layout, verifyLayout, step2Layout;
    /**
     * checkCodeButton1 requests a code for the current number at step 1 and checkCodeButton2 one
     * for the new number at step 2; verifyMsgButton and verifyCardButton choose the verification
     * method at step 0.
     */
    public Button checkCodeButton1, checkCodeButton2, verifyMsgButton,
            verifyCardButton;
    /**
     * progressIcon1 to progressIcon3 mark the three steps, and progressPointer is the image that
     * slides between them during a step change.
     */
    public ImageView phoneClearIcon2, newPwdClearIcon, progressIcon1,
            progressIcon2, progressIcon3, progressPointer;
    public RelativeLayout identifyCardLayout, identifyMsgLayout;
    /**
     * phoneEdit1 holds the current number and phoneEdit2 the new one; codeEdit1 and codeEdit2 hold
     * their codes, cardEdit the ID number and newPwdEdit the password sent at step 2.
     */
    public EditText phoneEdit1, phoneEdit2, codeEdit1, codeEdit2, cardEdit,
            newPwdEdit;
    public View lineView1, lineView2, lineView12, lineView21;
    public int step = 0;// 0选择验证方式 1验证原手机 2设置新手机
    /**
     * Start and end x positions of the pointer animation; callers set both just before
     * animateForward, which moves from startX to endX, or animateBack, which moves from endX to
     * startX.
     */
    public float startX = 0, endX = 0;
    public String applyData;// 请求验证码时返回
    /**
     * A new task instance is made for each run because an AsyncTask executes only once; onDestroy
     * cancels whatever instance is held here.
     */
    public PassTask passTask;
    public CheckTask checkTask;
    /**
     * Voice-code option, bound in initListeners and made visible by resetCodeButton once codeSent
     * is true.
     */
    public LinearLayout voiceLayout;
    public int verifyType = 1;// 1短信 2证件
    /**
     * Set after the first successful non-voice code request; from then on every reset of a code
     * button reveals voiceLayout.
     */
    public boolean codeSent = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: findView binds the views and shows step 0, initListeners attaches
        // handlers and binds voiceLayout, and initData creates the timers and fills in the current
        // number, each relying on views bound before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingphone);
        findView();
        initListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        // Stops both tasks and both timers so that no callback touches this activity's views after
        // it is destroyed.
        super.onDestroy();
        AsyncTaskUtil.cancelTask(checkTask);
        AsyncTaskUtil.cancelTask(passTask);
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
    }

    private void cancelCodeTask() {
        // Used before a voice-code request so that only the newest code request can update the
        // screen.
        AsyncTaskUtil.cancelTask(checkTask);
        // A cancelled SMS request never reaches onPostExecute, so its button is reset here.
        if (checkTask != null && checkTask.isCancelled() && !TextUtils.equals("3", checkTask.taskType)) {
            resetCodeButtons();
        }
    }

    private void resetCodeButton(Button button) {
        // Restores a code button to its idle look; called when a countdown finishes or when a
        // request fails or is cancelled.
        button.setText("获取验证码");
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.btn_yellow);
        if (codeSent) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    public void findView() {
        // Binds every view and installs an action-bar back action that mirrors onKeyDown: at step
        // 0 it closes the screen, otherwise it animates the pointer one step back.
        findActionBar();
        actionBar.setTitle("修改手机");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                switch (step) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        // Pointer positions centre the pointer on marks at 2/7, 4/7 and 6/7 of the
                        // screen width; for a 1080-pixel screen and a 40-pixel pointer, 2/7 gives
                        // about 308 - 20 = 288 and 4/7 about 617 - 20 = 597. Going back from step
                        // 1 slides from the 4/7 mark to the 2/7 mark.
                        startX = BaseApplication.getWidthPixels() * 2 / 7
                                - progressPointer.getWidth() / 2;
                        endX = BaseApplication.getWidthPixels() * 4 / 7
                                - progressPointer.getWidth() / 2;
                        animateBack();
                        break;
                    case 2:
                        // Going back from step 2 slides the pointer from the 6/7 mark to the 4/7
                        // mark.
                        startX = BaseApplication.getWidthPixels() * 4 / 7
                                - progressPointer.getWidth() / 2;
                        endX = BaseApplication.getWidthPixels() * 6 / 7
                                - progressPointer.getWidth() / 2;
                        animateBack();
                        break;
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        tvNext = (TextView) findViewById(R.id.tv_next);
        step1Layout = (LinearLayout) findViewById(R.id.step1Layout);
        step2Layout = (LinearLayout) findViewById(R.id.step2Layout);
        verifyLayout = (LinearLayout) findViewById(R.id.ll_verify);
        verifyMsgButton = (Button) findViewById(R.id.btn_vertify_msg);
        verifyCardButton = (Button) findViewById(R.id.btn_vertify_card);
        checkCodeButton1 = (Button) findViewById(R.id.btn_checkcard_1);
        checkCodeButton2 = (Button) findViewById(R.id.btn_checkcard_2);
        identifyCardLayout = (RelativeLayout) findViewById(R.id.rl_identifying_card);
        identifyMsgLayout = (RelativeLayout) findViewById(R.id.rl_identifying_msg);
        phoneClearIcon2 = (ImageView) findViewById(R.id.iv_phoneclear_2);
        phoneEdit1 = (EditText) findViewById(R.id.et_phone_1);
        phoneEdit2 = (EditText) findViewById(R.id.et_phone_2);
        newPwdEdit = (EditText) findViewById(R.id.newpwd);
        cardEdit = (EditText) findViewById(R.id.et_card);
        codeEdit1 = (EditText) findViewById(R.id.et_code_1);
        codeEdit2 = (EditText) findViewById(R.id.et_code_2);
        progressIcon1 = (ImageView) findViewById(R.id.iv_p1);
        progressIcon2 = (ImageView) findViewById(R.id.iv_p2);
        progressIcon3 = (ImageView) findViewById(R.id.iv_p3);
        newPwdClearIcon = (ImageView) findViewById(R.id.newclear);
        lineView1 = findViewById(R.id.view_1);
        lineView2 = findViewById(R.id.view_2);
        lineView12 = findViewById(R.id.view1_2);
        lineView21 = findViewById(R.id.view2_1);
        progressPointer = (ImageView) findViewById(R.id.iv_pp);
        tvStep1 = (TextView) findViewById(R.id.tv_t1);
        tvStep2 = (TextView) findViewById(R.id.tv_t2);
        tvStep3 = (TextView) findViewById(R.id.tv_t3);
        // 初始化步骤布局，处于第一步
        refreshStepViews();
    }

    public final void initData() {
        // A 1 ms tick interval makes onTick run as often as the main thread allows. Adding 15
        // before the integer division sets the shown seconds: 119990 ms shows 120秒, 999 ms shows
        // 1秒 (1014 / 1000), and anything below 985 ms shows 0秒.
        countDownTimer1 = new CountDownTimer(120000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                long temp = millisUntilFinished + 15;
                checkCodeButton1.setText(temp / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                resetCodeButton(checkCodeButton1);
            }
        };
        // Same countdown, driving the new-number code button at step 2.
        countDownTimer2 = new CountDownTimer(120000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                long temp = millisUntilFinished + 15;
                checkCodeButton2.setText(temp / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                resetCodeButton(checkCodeButton2);
            }
        };
        // Prefills the current number, which step 1 sends for its code request and to PassTask;
        // currentUser must already be set when this screen opens.
        phoneEdit1.setText(AppApplication.currentUser.telePhoneNo);
        refreshStepStyles();
    }

    @Override
    public void onClick(View view) {
        // Handles every button registered in initListeners; which request runs depends on step and
        // verifyType.
        switch (view.getId()) {
            case R.id.btn_checkcard_1:
                // An empty field does nothing. Any earlier code request is cancelled first so that
                // only the latest result updates the button.
                if (!StringUtil.isEmpty((phoneEdit1.getText().toString()))) {
                    AsyncTaskUtil.cancelTask(checkTask);
                    checkTask = new CheckTask();
                    checkTask.execute(phoneEdit1.getText().toString());
                }
                break;
            case R.id.btn_checkcard_2:
                String str1 = phoneEdit2.getText().toString();
                //手机号码是是用户已有的，给提示
                if (!StringUtil.isEmpty(str1)) {
                    // The trimmed input is compared with the stored number, so a code is never
                    // requested for the number the user already has.
                    if (str1.trim().equals(AppApplication.currentUser.telePhoneNo)) {
                        Toast.makeText(context, "输入号码和原手机号相同！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        AsyncTaskUtil.cancelTask(checkTask);
                        checkTask = new CheckTask();
                        checkTask.execute(phoneEdit2.getText().toString());
                    }
                } else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_next:
                // A fresh PassTask is made on every press; if a check below fails, it is simply
                // never executed.
                passTask = new PassTask();
                switch (step) {
                    case 1:
                        if (verifyType == 1) {
                            if (StringUtil.isEmpty((codeEdit1.getText()
                                    .toString()))) {
                                codeEdit1.requestFocus();
                                Toast.makeText(this, "验证码不能为空，请输入", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // Pointer range for the move from step 1 to step 2, used by
                            // animateForward once PassTask reports success.
                            startX = BaseApplication.getWidthPixels() * 4 / 7
                                    - progressPointer.getWidth() / 2;
                            endX = BaseApplication.getWidthPixels() * 6 / 7
                                    - progressPointer.getWidth() / 2;
                            // Sends the current number and the typed code; with SMS verification
                            // at step 1, PassTask builds a success result locally without a
                            // network request.
                            passTask.execute(phoneEdit1.getText().toString(),
                                    codeEdit1.getText().toString());
                        } else if (verifyType == 2) {
                            if (StringUtil.isEmpty(cardEdit.getText().toString())) {
                                cardEdit.requestFocus();
                                Toast.makeText(this, "证件号不能为空，请输入", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            startX = BaseApplication.getWidthPixels() * 4 / 7
                                    - progressPointer.getWidth() / 2;
                            endX = BaseApplication.getWidthPixels() * 6 / 7
                                    - progressPointer.getWidth() / 2;
                            passTask.execute(phoneEdit1.getText().toString(),
                                    cardEdit.getText().toString());
                        }
                        break;
                    case 2:
                        // Step 2 checks in order that a new number is present, that
                        // StringUtil.isMobilPhoneNumber accepts it, that a code is typed, and that
                        // PwdCheckUtil.checkPassword returns an empty message; the first failure
                        // focuses that field and shows a toast.
                        if (StringUtil.isEmpty((phoneEdit2.getText().toString()))) {
                            phoneEdit2.requestFocus();
                            Toast.makeText(this, "手机号不能为空，请输入", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (!StringUtil.isMobilPhoneNumber(phoneEdit2.getText()
                                .toString().trim())) {
                            phoneEdit2.requestFocus();
                            Toast.makeText(this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (StringUtil.isEmpty((codeEdit2.getText().toString()))) {
                            codeEdit2.requestFocus();
                            Toast.makeText(this, "验证码不能为空，请输入", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // checkPassword returns the error text to show, and an empty or null value
                        // when the password is accepted.
                        String pwd = PwdCheckUtil.checkPassword(newPwdEdit.getText()
                                .toString());
                        if (!TextUtils.isEmpty(pwd)) {
                            newPwdEdit.requestFocus();
                            Toast.makeText(this, pwd, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The third parameter, the password, is read only at step 2, where it goes
                        // into the digest.
                        passTask.execute(phoneEdit2.getText().toString(),
                                codeEdit2.getText().toString(), newPwdEdit
                                        .getText().toString());
                        break;
                }
                break;
            case R.id.btn_vertify_msg:
                // Choosing a method shows the step-1 layout with only the matching input, then
                // slides the pointer from the 2/7 mark to the 4/7 mark; step becomes 1 only when
                // that animation ends.
                verifyType = 1;
                verifyLayout.setVisibility(View.GONE);
                step1Layout.setVisibility(View.VISIBLE);
                identifyMsgLayout.setVisibility(View.VISIBLE);
                identifyCardLayout.setVisibility(View.GONE);
                tvNext.setVisibility(View.VISIBLE);
                startX = BaseApplication.getWidthPixels() * 2 / 7
                        - progressPointer.getWidth() / 2;
                endX = BaseApplication.getWidthPixels() * 4 / 7
                        - progressPointer.getWidth() / 2;
                animateForward();
                break;
            case R.id.btn_vertify_card:
                // Same as the SMS choice, but it shows the ID-number input instead.
                verifyType = 2;
                verifyLayout.setVisibility(View.GONE);
                step1Layout.setVisibility(View.VISIBLE);
                identifyCardLayout.setVisibility(View.VISIBLE);
                identifyMsgLayout.setVisibility(View.GONE);
                tvNext.setVisibility(View.VISIBLE);
                startX = BaseApplication.getWidthPixels() * 2 / 7
                        - progressPointer.getWidth() / 2;
                endX = BaseApplication.getWidthPixels() * 4 / 7
                        - progressPointer.getWidth() / 2;
                animateForward();
                break;
            case R.id.iv_phoneclear_2:
                phoneEdit2.setText("");
                break;
            case R.id.newclear:
                newPwdEdit.setText("");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as the action-bar back action, and the key is consumed, so
        // at steps 1 and 2 the screen steps back instead of closing.
        if (keyCode == event.KEYCODE_BACK) {
            switch (step) {
                case 0:
                    finish();
                    break;
                case 1:
                    startX = BaseApplication.getWidthPixels() * 2 / 7
                            - progressPointer.getWidth() / 2;
                    endX = BaseApplication.getWidthPixels() * 4 / 7
                            - progressPointer.getWidth() / 2;
                    animateBack();
                    break;
                case 2:
                    startX = BaseApplication.getWidthPixels() * 4 / 7
                            - progressPointer.getWidth() / 2;
                    endX = BaseApplication.getWidthPixels() * 6 / 7
                            - progressPointer.getWidth() / 2;
                    animateBack();
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新步骤布局
     */
    public final void refreshStepViews() {
        // Each step shows only one of the method chooser, the step-1 layout and the step-2 layout;
        // the next button is hidden while a method is chosen and reads 下一步 or 验证 afterwards.
        switch (step) {
            case 0:
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                tvNext.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.GONE);
                tvNext.setVisibility(View.VISIBLE);
                tvNext.setText("下一步");
                break;
            case 2:
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
                tvNext.setVisibility(View.VISIBLE);
                tvNext.setText("验证");
                break;
        }

    }

    public final void animateForward() {
        // Slides the pointer from startX to endX over 600 ms, so both fields must be set first.
        // Attaching the listener right after startAnimation still works, because the callbacks run
        // on later frames of the same main thread.
        TranslateAnimation animation = new TranslateAnimation(startX, endX,
                0.0f, 0.0f);
        animation.setDuration(600);
        progressPointer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressPointer.setVisibility(View.VISIBLE);
                // While the pointer moves, the icon being left is switched to pwd_q1;
                // refreshStepStyles sets the final icons afterwards.
                switch (step) {
                    case 0:
                        progressIcon1.setImageResource(R.drawable.pwd_q1);
                        break;
                    case 1:
                        progressIcon2.setImageResource(R.drawable.pwd_q1);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // step changes only here, after the animation; handlers that read step during the
                // 600 ms still see the old value.
                step++;
                refreshStepViews();
                progressPointer.setVisibility(View.GONE);
                refreshStepStyles();
            }
        });
    }

    public final void animateBack() {
        // Mirror of animateForward: it slides the pointer from endX back to startX and decrements
        // step when it ends.
        TranslateAnimation animation = new TranslateAnimation(endX, startX,
                0.0f, 0.0f);
        animation.setDuration(600);
        progressPointer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressPointer.setVisibility(View.VISIBLE);
                switch (step) {
                    case 1:
                        progressIcon2.setImageResource(R.drawable.pwd_q1);
                        break;
                    case 2:
                        progressIcon3.setImageResource(R.drawable.pwd_q1);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                step--;
                // animateBack is only called at step 1 or 2, so after the decrement step is 0 or
                // 1, and both cases redraw the same way.
                switch (step) {
                    case 0:
                        progressPointer.setVisibility(View.GONE);
                        refreshStepViews();
                        refreshStepStyles();
                        break;
                    case 1:
                        progressPointer.setVisibility(View.GONE);
                        refreshStepViews();
                        refreshStepStyles();
                        break;
                }
            }
        });
    }

    /**
     * 刷新步骤样式
     */
    public final void refreshStepStyles() {
        // The current step's icon uses pwd_q3, finished steps use pwd_q2 and later steps use
        // pwd_q1, with matching text colours and connector-line colours.
        switch (step) {
            case 0:
                progressIcon1.setImageResource(R.drawable.pwd_q3);
                progressIcon2.setImageResource(R.drawable.pwd_q1);
                progressIcon3.setImageResource(R.drawable.pwd_q1);
                tvStep1.setTextColor(getResources().getColor(R.color.pwdtest1));
                tvStep2.setTextColor(getResources().getColor(R.color.pwdtest2));
                tvStep3.setTextColor(getResources().getColor(R.color.pwdtest2));
                lineView1.setBackgroundResource(R.color.pwd_view_1);
                lineView12.setBackgroundResource(R.color.pwd_view_1);
                lineView2.setBackgroundResource(R.color.pwd_view_1);
                lineView21.setBackgroundResource(R.color.pwd_view_1);
                break;
            case 1:
                progressIcon1.setImageResource(R.drawable.pwd_q2);
                progressIcon2.setImageResource(R.drawable.pwd_q3);
                progressIcon3.setImageResource(R.drawable.pwd_q1);
                tvStep1.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                tvStep2.setTextColor(getResources().getColor(R.color.pwdtest1));
                tvStep3.setTextColor(getResources().getColor(R.color.pwdtest2));
                lineView1.setBackgroundResource(R.color.pwd_view_2);
                lineView12.setBackgroundResource(R.color.pwd_view_2);
                lineView2.setBackgroundResource(R.color.pwd_view_1);
                lineView21.setBackgroundResource(R.color.pwd_view_1);
                break;
            case 2:
                progressIcon1.setImageResource(R.drawable.pwd_q2);
                progressIcon2.setImageResource(R.drawable.pwd_q2);
                progressIcon3.setImageResource(R.drawable.pwd_q3);
                tvStep1.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                tvStep2.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                tvStep3.setTextColor(getResources().getColor(R.color.pwdtest1));
                lineView1.setBackgroundResource(R.color.pwd_view_2);
                lineView2.setBackgroundResource(R.color.pwd_view_2);
                lineView2.setBackgroundResource(R.color.pwd_view_2);
                lineView21.setBackgroundResource(R.color.pwd_view_2);
                break;
        }
    }

    /**
     * 重置信息输入控件视图文本
     */
    public final void resetCodeButtons() {
        // Acts only on the current step's button and stops its countdown first, so that onTick
        // cannot overwrite the restored label; at step 0 it does nothing.
        if (step == 1) {
            if (countDownTimer1 != null) {
                countDownTimer1.cancel();
            }
            resetCodeButton(checkCodeButton1);
        } else if (step == 2) {
            if (countDownTimer2 != null)
                countDownTimer2.cancel();
            resetCodeButton(checkCodeButton2);
        }
    }


    /**
     * The suppression covers reading INVISIBLE and VISIBLE through a view instance instead of
     * through the View class.
     */
    @SuppressWarnings("static-access")
    public final void initListeners() {
        checkCodeButton1.setOnClickListener(this);
        checkCodeButton2.setOnClickListener(this);
        phoneClearIcon2.setOnClickListener(this);
        newPwdClearIcon.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        verifyCardButton.setOnClickListener(this);
        verifyMsgButton.setOnClickListener(this);
        phoneEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text; INVISIBLE keeps its space in
                // the layout.
                if (phoneEdit2.getText().toString().length() == 0) {
                    phoneClearIcon2.setVisibility(phoneClearIcon2.INVISIBLE);
                } else {
                    phoneClearIcon2.setVisibility(phoneClearIcon2.VISIBLE);
                }
            }
        });
        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPwdEdit.getText().toString().length() == 0) {
                    newPwdClearIcon.setVisibility(newPwdClearIcon.INVISIBLE);
                } else {
                    newPwdClearIcon.setVisibility(newPwdClearIcon.VISIBLE);
                }
            }
        });

        // Bound here rather than in findView, so resetCodeButton can only show it after this
        // method has run.
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice requests use CheckTask with taskType 3, which leaves the code button
                // enabled and shows a call notice on success; the same empty and same-number
                // checks as the SMS buttons apply.
                if (step == 1) {
                    if (!StringUtil.isEmpty((phoneEdit1.getText().toString()))) {
                        // Cancelling first resets an SMS button that the dropped request left in
                        // its 获取中 state.
                        cancelCodeTask();
                        checkTask = new CheckTask("3");
                        checkTask.execute(phoneEdit1.getText().toString());
                    } else {
                        showToast("手机号不能为空！");
                    }
                } else if (step == 2) {
                    String str1 = phoneEdit2.getText().toString();
                    //手机号码是是用户已有的，给提示
                    if (!StringUtil.isEmpty(str1)) {
                        if (str1.trim().equals(AppApplication.currentUser.telePhoneNo)) {
                            Toast.makeText(SettingPhoneActivity.this.context, "输入号码和原手机号相同！", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            cancelCodeTask();
                            checkTask = new CheckTask("3");
                            checkTask.execute(phoneEdit2.getText().toString());
                        }
                    } else {
                        Toast.makeText(SettingPhoneActivity.this.context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Submits the check for the current step. The Boolean result is true when the step passed; a
     * null result means no request was made or the server gave no answer, and it is shown as a
     * generic failure.
     */
    class PassTask extends AsyncTask<String, Object, ResultModel<Boolean>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<Boolean> doInBackground(String... params) {
            // Step 1 returns before any request, so only step 2 falls through to person/update.
            switch (step) {
                case 0:
                    return null;
                case 1:
                    if (verifyType == 1) {
                        ResultModel<Boolean> resultModel = new ResultModel<Boolean>();
                        resultModel.statue = 1;
                        resultModel.data = true;
                        return resultModel;
                    } else if (verifyType == 2) {
                        return null;
                    }
                    break;
                case 2:
                    break;
                default:
                    return null;
            }
            // At step 2, params holds the new number, its SMS code and the new password, in that
            // order.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("validCode", params[1]);
            paramMap.put("loginName", AppApplication.currentUser.loginName);
            paramMap.put("telePhoneNo", params[0]);
            // The password is sent as Encrypt.digest2 of the new number followed by the password,
            // with SHA-256 named as the algorithm; for the number 13800000000 and the password
            // abc123, the input is 13800000000abc123.
            paramMap.put("password",
                    Encrypt.digest2(params[0] + params[2], "SHA-256"));
            ResultModel<JieyiUser> rm = HttpApiJieyi.postMapList(context,
                    JieyiUser.class, "person/update", (HashMap) paramMap);
            // The user result is reduced to a Boolean: status 1 with data gives true, status 1
            // without data gives false plus the server message, any other status is copied with
            // its message, and no response stays null.
            ResultModel<Boolean> resultModel = null;
            if (rm != null) {
                resultModel = new ResultModel<Boolean>();
                if (rm.statue == 1) {
                    resultModel.statue = 1;
                    if (rm.data != null)
                        resultModel.data = true;
                    else {
                        resultModel.data = false;
                        resultModel.message = rm.message;
                    }
                } else {
                    resultModel.statue = rm.statue;
                    resultModel.message = rm.message;
                }
            }
            return resultModel;
        }

        @Override
        public void onPostExecute(ResultModel<Boolean> result) {
            dismissProgressDialog();
            // Failures show the server message when there is one, and otherwise a generic retry
            // text.
            if (result != null) {
                if (result.statue == 1) {
                    switch (step) {
                        case 0:
                            SettingPhoneActivity.this.animateForward();
                            break;
                        case 1:
                            if (verifyType == 1) {
                                if (result.data.booleanValue()) {
                                    SettingPhoneActivity.this.animateForward();
                                } else {
                                    Toast.makeText(context, "验证码错误",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (verifyType == 2) {
                                if (result.data.booleanValue()) {
                                    SettingPhoneActivity.this.animateForward();
                                } else {
                                    Toast.makeText(context, "证件验证失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case 2:
                            // On success the new number is stored on the shared current user and
                            // saved locally before RESULT_OK goes back to the caller.
                            if (result.data.booleanValue()) {
                                Toast.makeText(context, "修改手机成功",
                                        Toast.LENGTH_SHORT).show();
                                String telePhoneNo = phoneEdit2.getText()
                                        .toString();
                                AppApplication.currentUser.telePhoneNo = telePhoneNo;
                                LocalDataUtil.getInstance().saveUser(
                                        AppApplication.currentUser);
                                SettingPhoneActivity.this.setResult(RESULT_OK);
                                SettingPhoneActivity.this.finish();
                            } else {
                                // Status 1 with no user data ends up here, and the result model
                                // shows its own message.
                                result.showToast(context);
                            }
                            break;
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message))
                        showToast(result.message);
                    else
                        showToast("提交失败，请重试!");
                }
            } else {
                showToast("提交失败，请重试!");
            }
        }
    }

    /**
     * 获取验证码
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {
        /**
         * Sent as the path of validCode/apply; the code buttons use the default 1 and the voice
         * option uses 3, which skips the button lock and shows a call notice instead of setting
         * codeSent.
         */
        public String taskType = "1";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            // Only non-voice requests lock the current step's code button, until the countdown
            // ends or the request fails.
            if (!TextUtils.equals("3", taskType)) {
                switch (step) {
                    case 1:
                        checkCodeButton1.setBackgroundResource(R.drawable.yellow_corners_p);
                        checkCodeButton1.setEnabled(false);
                        checkCodeButton1.setText("获取中...");
                        break;
                    case 2:
                        checkCodeButton2.setBackgroundResource(R.drawable.yellow_corners_p);
                        checkCodeButton2.setEnabled(false);
                        checkCodeButton2.setText("获取中...");
                        break;
                }
            }
        }

        public CheckTask() {
            super();
        }

        public CheckTask(String taskType) {
            this.taskType = taskType;
        }

        @Override
        public ResultModel<String> doInBackground(String... params) {
            // step decides the request: step 1 asks for a code for the current number, while step
            // 2 first checks whether the new number already belongs to a user.
            switch (step) {
                case 1:
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("path", taskType);
                    paramsMap.put("dest", params[0]);
                    paramsMap.put("echo", false);
                    return HttpApiJieyi.postObject("validCode/apply", paramsMap);
                case 2:
                    Map<String, Object> jsonMap = new HashMap<String, Object>();
                    // The new number is sent as loginName, turned into JSON, DES-encrypted to
                    // Base64 and passed as the single params value of person/info.
                    jsonMap.put("loginName", params[0]);
                    String jsonStr = HttpApiJieyi.mapToJson((HashMap) jsonMap);
                    Map<String, Object> queryParams = new HashMap<String, Object>();
                    queryParams.put("params",
                            DesUtil.encryptToBase64String(jsonStr));
                    ResultModel<java.util.List<JieyiUser>> rm = HttpApiJieyi.requestMapModelWithCls(
                            SettingPhoneActivity.this.context, JieyiUser.class,
                            "person/info", (HashMap) queryParams);
                    // 注册则过滤
                    if (rm != null && rm.statue == 1 && rm.list != null
                            && rm.list.size() > 0
                            && !TextUtils.isEmpty(rm.list.get(0).identifyNo)) {
                        // Status 3 marks the number as taken; onPostExecute treats it like any
                        // other failure, showing this message and resetting the button.
                        ResultModel<String> resultModel = new ResultModel<String>();
                        resultModel.statue = 3;
                        resultModel.message = "该手机已注册";
                        return resultModel;
                    }
                    Map<String, Object> paramsMap1 = new HashMap<String, Object>();
                    paramsMap1.put("path", taskType);
                    paramsMap1.put("dest", params[0]);
                    paramsMap1.put("echo", false);
                    return HttpApiJieyi.postObject("validCode/apply", paramsMap1);
            }
            // Step 0 has no code request and returns null, which onPostExecute reports as a failed
            // request.
            return null;
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            dismissProgressDialog();
            if (result != null) {
                // On success codeEdit2 is enabled, and the current step's countdown starts for SMS
                // and voice requests alike, so the button shows seconds for two minutes.
                if (result.statue == 1) {
                    SettingPhoneActivity.this.codeEdit2.setEnabled(true);
                    if (TextUtils.equals("3", taskType)) {
                        showAlertDialog("语音验证码", "我们将以电话的方式告诉你验证码，请注意接听", "确定", "", null, null);
                    } else {
                        SettingPhoneActivity.this.codeSent = true;
                    }
                    switch (step) {
                        case 1:
                            // Only the step-1 response keeps its data, in applyData.
                            SettingPhoneActivity.this.applyData = result.data;
                            countDownTimer1.start();
                            break;
                        case 2:
                            countDownTimer2.start();
                            break;
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        SettingPhoneActivity.this.showToast(result.message);
                    } else {
                        SettingPhoneActivity.this.showToast("请求失败，请重试！");
                    }
                    if (step == 1)
                        SettingPhoneActivity.this.codeEdit2.setEnabled(false);
                    // The reset stops any countdown left over from an earlier request and restores
                    // the button so the user can ask again.
                    resetCodeButtons();
                }
            } else {
                if (step == 1)
                    SettingPhoneActivity.this.codeEdit2.setEnabled(false);
                SettingPhoneActivity.this.showToast("请求失败，请重试！");
                resetCodeButtons();
            }
        }
    }
}
