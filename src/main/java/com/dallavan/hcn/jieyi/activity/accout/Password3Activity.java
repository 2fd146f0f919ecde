/*
 * Takes the phone number and SMS code passed in the intent, checks the typed password, and sends
 * the reset through ResetTask on a background thread. On success it opens the login screen and
 * closes; on failure it shows the server's message or a generic one.
 */
package com.dallavan.hcn.jieyi.activity.accout;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.PwdCheckUtil;

import java.util.HashMap;

/**
 * Last step of the forgotten password: the new password is sent with the phone ("phonenum") and
 * the SMS code ("checkNum") handed on by Password2Activity, then the login screen comes back.
 */
public class Password3Activity extends BaseActivity {
    public EditText passwordInput;
    public String phoneNum;
    public String checkNum;
    public ResetTask resetTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while the
        // password is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_password3);
        // The phone number is used for the prompt, as the login name, and as part of the digest
        // input.
        phoneNum = getIntent().getStringExtra("phonenum");
        checkNum = getIntent().getStringExtra("checkNum");

        findActionBar();
        actionBar.setTitle("设置新密码");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        ((TextView) findViewById(R.id.tv_phone)).setText("请为" + CommonUtil.formatPhoneNumber(phoneNum) + "设置新的登录密码");
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty result from the check means the password passes; any other value
                // is the message shown to the user.
                String errorMsg = PwdCheckUtil.checkPassword(passwordInput.getText().toString());
                if (!TextUtils.isEmpty(errorMsg)) {
                    passwordInput.requestFocus();
                    Toast.makeText(Password3Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cancels any earlier request, so repeated taps leave only the newest one to
                // handle its result.
                AsyncTaskUtil.cancelTask(resetTask);
                resetTask = new ResetTask();
                // The password reaches doInBackground as params[0].
                resetTask.execute(passwordInput.getText().toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no toast or login
        // screen follows once this screen is destroyed.
        AsyncTaskUtil.cancelTask(resetTask);
    }

    /**
     * Same request as the password change in the settings: the code, the login name and the
     * SHA-256 digest of phone + new password.
     */
    class ResetTask extends AsyncTask<String, Object, ResultModel<JieyiUser>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiUser> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("validCode", checkNum);
            map.put("loginName", phoneNum);
            // The phone number is put before the password ahead of the digest, so the same
            // password gives a different digest for each phone.
            map.put("password", Encrypt.digest2(phoneNum + params[0], "SHA-256"));
            // Runs off the UI thread; a null result is handled in onPostExecute like a failure
            // without a message.
            return HttpApiJieyi.postMapList(context, JieyiUser.class, "person/update", map);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiUser> result) {
            dismissProgressDialog();
            // Only status 1 with data counts as success. A server message is preferred for
            // failures, and the generic text covers a null result or an empty message.
            if (result != null && result.statue == 1 && result.data != null) {
                Toast.makeText(Password3Activity.this, "密码重置成功，请重新登录", Toast.LENGTH_SHORT).show();
                // The login screen is opened before this one finishes, so the user signs in again
                // with the new password.
                LoginActivity.launch(Password3Activity.this);
                finish();
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                showToast(result.message);
            } else {
                showToast("密码重置失败，请重试！");
            }
        }
    }
}
