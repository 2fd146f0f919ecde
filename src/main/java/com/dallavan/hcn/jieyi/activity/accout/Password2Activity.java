/*
 * Second step of the password change: it requests a four-digit verification code for the number
 * received as "phonenum" and collects that code before handing both to Password3Activity.
 * initViews fires an SMS request (type "1") at once. A successful SMS request starts a 120-second
 * countdown on the resend button and marks the voice option available, while the countdown's end
 * or a failed SMS request restores the button through resetGetCodeState. Typed characters are
 * mirrored one per box by setDigit. onDestroy stops the timer and the current request.
 */
package com.dallavan.hcn.jieyi.activity.accout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码-2
 */
public class Password2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Title
     */
    public ImageView backButton;

    /**
     * Input
     */
    public EditText userInput;
    public EditText codeInput;
    public TextView getCodeView;
    public TextView digitView3;
    public TextView digitView2;
    public TextView digitView1;
    public TextView digitView0;
    public TextView voiceCodeButton;

    /**
     * Drives the resend button's seconds display; it is started only after a successful SMS
     * request.
     */
    public CountDownTimer countDownTimer;

    public TextView phoneTipView;

    /**
     * Read from the intent in initViews; used for the tip text, every code request and the next
     * screen.
     */
    public String phoneNum;

    /**
     * Holds the latest code request; each new request first cancels the one held here.
     */
    public CheckTask checkTask;

    /**
     * 是否可用语音验证码
     */
    public boolean voiceVisible = false;
    /**
     * Hidden until resetGetCodeState runs after voiceVisible has been set.
     */
    public LinearLayout voiceLayout; //语音验证码

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_goback: //返回
                this.finish();
                break;

            case R.id.tv_get_checkno: //下一步
                // Trimmed so that surrounding spaces do not count toward the four-character check.
                String phone = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastSingle.showToast(Password2Activity.this, "请输入验证码");
                    return;
                }
                // Any length other than 4 is rejected, e.g. "123" or "12345"; the characters
                // themselves are not checked here.
                if (phone.length() != 4) {
                    ToastSingle.showToast(Password2Activity.this, "验证码格式错误");
                    return;
                }
                // The code is not verified on this screen; it travels with the number as
                // "checkNum" for Password3Activity to use.
                Intent intent = new Intent(Password2Activity.this, Password3Activity.class);
                intent.putExtra("phonenum", phoneNum);
                intent.putExtra("checkNum", phone);
                startActivity(intent);
                break;

            case R.id.tv_checkcard:
                // Resend over SMS: the pending request is cancelled first, so checkTask only ever
                // holds one live request.
                AsyncTaskUtil.cancelTask(checkTask);
                checkTask = new CheckTask("1", phoneNum);
                checkTask.execute(phoneNum);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_password2);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.white);
        initViews();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Stops the timer before teardown so onTick and onFinish stop updating views of a
            // destroyed screen.
            countDownTimer.cancel();
        }
        AsyncTaskUtil.cancelTask(checkTask);
        super.onDestroy();
    }

    public final void initViews() {
        // Read before the tip text and the first request, since both depend on it.
        phoneNum = getIntent().getStringExtra("phonenum");

        backButton = (ImageView) findViewById(R.id.iv_goback);

        /**
         * Input
         */
        userInput = (EditText) findViewById(R.id.et_user);
        codeInput = (EditText) findViewById(R.id.et_checknum);
        getCodeView = (TextView) findViewById(R.id.tv_get_checkno);
        digitView3 = (TextView) findViewById(R.id.tv_checknum3);
        digitView2 = (TextView) findViewById(R.id.tv_checknum2);
        digitView1 = (TextView) findViewById(R.id.tv_checknum1);
        digitView0 = (TextView) findViewById(R.id.tv_checknum0);
        voiceCodeButton = (TextView) findViewById(R.id.tv_checkcard);
        phoneTipView = (TextView) findViewById(R.id.tv_phone);
        phoneTipView.setText("请输入" + CommonUtil.formatPhoneNumber(phoneNum) + "手机收到的验证短信");

        /**
         * 事件监听
         */
        backButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.log("ASD", s.toString());
                // Every box is blanked first, then one box is filled per typed character, so
                // deleting a digit empties its box. Example: "27" fills boxes 1 and 2 with 2 and 7
                // and leaves 3 and 4 blank; a fifth character reaches setDigit with index 5, which
                // matches no case.
                char[] a = s.toString().toCharArray();
                for (int i = 0; i < 4; i++) {
                    setDigit(i + 1, 0, false);
                }
                int index = 0;
                while (index < a.length) {
                    setDigit(index + 1, Integer.parseInt(String.valueOf(a[index])), true);
                    index++;
                }
                // The next button starts unclickable and is switched on here once exactly four
                // characters are present.
                if (s.toString().length() == 4) {
                    getCodeView.setClickable(true);
                    getCodeView.setBackgroundResource(
                            R.drawable.btn_green);
                }
            }
        });

        // Runs 120 000 ms with a 1 ms tick interval, so the label is rewritten far more often than
        // its whole-second value changes.
        countDownTimer = new CountDownTimer(120 * 1000, 1) {
            @Override
            public void onTick(long l) {
                // Adding 15 ms before the integer division rounds up ticks that arrive just under
                // a whole second: l = 119990 gives 120005 / 1000 = 120, and l = 59990 gives 60.
                voiceCodeButton.setText("(" + (l + 15) / 1000
                        + "秒)");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the resend button is re-enabled and the voice option
                // may appear.
                resetGetCodeState();
            }
        };

        getCodeView.setBackgroundResource(R.drawable.gray_oval);
        getCodeView.setOnClickListener(this);
        voiceCodeButton.setOnClickListener(this);
        // Must follow setOnClickListener, which makes a view clickable; in the reverse order the
        // button would start out clickable.
        getCodeView.setClickable(false);

        checkTask = new CheckTask("1", phoneNum);
        // Called with no arguments because doInBackground reads type and phoneNum from the
        // constructor, not from its parameters.
        checkTask.execute();

        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        // Voice request, type "3". It reuses the same task field, so it cancels a pending SMS
        // request, which never reaches onPostExecute; its button is freed here.
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTaskUtil.cancelTask(checkTask);
                // A voice request never disabled the button in onPreExecute, so cancelling one
                // needs no reset.
                if (checkTask.isCancelled() && !TextUtils.equals("3", checkTask.type)) {
                    resetGetCodeState();
                }
                checkTask = new CheckTask("3", phoneNum);
                checkTask.execute(phoneNum);
            }
        });
    }

    /**
     * 恢复获取验证码的状态
     */
    public final void resetGetCodeState() {
        // Also reached on a failed SMS request, when the countdown may not have started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        voiceCodeButton.setText("重新发送");
        voiceCodeButton.setEnabled(true);
        voiceCodeButton.setBackgroundResource(
                R.drawable.btn_yellow);
        //显示语音验证码
        if (voiceVisible) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置验证码每一位的显示
     *
     * @param index   位置，1~4，对应验证码的每一位
     * @param num     显示的数字
     * @param visible 是否显示
     */
    public final void setDigit(int index, int num, boolean visible) {
        // Positions are 1-based: index 1 drives digitView0 and index 4 drives digitView3; any
        // other index changes nothing.
        switch (index) {
            case 1:
                if (visible) {
                    digitView0.setText(String.valueOf(num));
                } else {
                    digitView0.setText("");
                }
                break;
            case 2:
                if (visible) {
                    digitView1.setText(String.valueOf(num));
                } else {
                    digitView1.setText("");
                }
                break;

            case 3:
                if (visible) {
                    digitView2.setText(String.valueOf(num));
                } else {
                    digitView2.setText("");
                }
                break;

            case 4:
                if (visible) {
                    digitView3.setText(String.valueOf(num));
                } else {
                    digitView3.setText("");
                }
                break;
        }
    }

    /**
     * 申请验证码
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {
        /**
         * Sent as the "path" value; the initial and resend requests use "1" and the voice layout
         * uses "3".
         */
        public String type = "1"; //3-语音验证码
        public String phoneNum = "";

        public CheckTask(String type, String phoneNum) {
            this.type = type;
            this.phoneNum = phoneNum;
        }

        @Override
        public ResultModel<String> doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The body carries the request type, the destination number and echo set to false.
            map.put("path", type);
            map.put("dest", phoneNum);
            map.put("echo", false);
            // onPostExecute treats a null result the same as a failed one.
            ResultModel<String> resultModel = HttpApiJieyi.postObject("validCode/apply", map);
            return resultModel;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // No dialog is opened for a screen that is already closing.
            if (!isFinishing()) {
                showProgressDialog();
            }
            // Only SMS requests lock the resend button and show the loading text, until
            // onPostExecute either starts the countdown or resets the button.
            if (!TextUtils.equals("3", type)) {
                voiceCodeButton.setBackgroundResource(R.drawable.yellow_corners_p);
                voiceCodeButton.setEnabled(false);
                voiceCodeButton.setText("获取中...");
            }
        }

        @Override
        public void onPostExecute(ResultModel<String> stringResultModel) {
            dismissProgressDialog();
            boolean result = false;
            if (stringResultModel != null) {
                if (stringResultModel.statue == 1) {
                    result = true;
                    // Voice success only shows a notice dialog; SMS success makes voice available
                    // later and starts the countdown, which keeps the resend button disabled until
                    // onFinish.
                    if (TextUtils.equals("3", type)) {
                        showAlertDialog("语音验证码", "我们将以电话的方式告诉你验证码，请注意接听", "确定", "", null, null);
                    } else {
                        voiceVisible = true;
                        countDownTimer.start();
                    }
                }
            }
            // A null result or any status other than 1 gives this generic toast. The server
            // message is not shown. A failed SMS request frees the button again.
            if (!result) {
                showToast("请求失败，请重试！");
                if (!TextUtils.equals("3", type)) {
                    resetGetCodeState();
                }
            }
        }
    }
}
