/*
 * Collects a phone number for the password change flow, checks it locally, and sends it as the
 * "phonenum" extra to Password2Activity. onCreate marks the window secure, tints the status bar
 * and calls initViews, which binds the views and routes the back, clear and next clicks through
 * onClick. The clear icon is visible only while the input holds text. The nested CheckUserTask
 * posts the number, passed through DesUtil, to "person/info" and on a non-empty user list opens
 * the same next screen; onDestroy hands the task field to AsyncTaskUtil.cancelTask.
 */
package com.dallavan.hcn.jieyi.activity.accout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码-1
 */
public class Password1Activity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;

    /**
     * Held at activity level so onDestroy can pass it to AsyncTaskUtil.cancelTask.
     */
    public CheckUserTask checkUserTask;

    /**
     * Input
     */
    public ImageView clearPasswordIcon;
    /**
     * Larger tap area around the clear icon; both views reach the same onClick case and clear the
     * phone input.
     */
    public RelativeLayout clearPasswordLayout;

    /**
     * Phone number entry; its text is what the next screen receives as "phonenum".
     */
    public EditText phoneInput;

    public TextView getCodeButton;

    @Override
    public void onClick(View view) {
        // Views are matched by id; an id with no case falls through the switch and nothing
        // happens.
        switch (view.getId()) {
            case R.id.iv_goback:
                finish();
                break;
            case R.id.iv_clear_password:
            case R.id.rl_clear_password:
                // Setting empty text fires the TextWatcher, which hides the clear icon again.
                phoneInput.setText("");
                break;

            case R.id.tv_get_checkno:
                //获取验证码
                if (StringUtil.isEmpty(phoneInput.getText().toString())) {
                    phoneInput.requestFocus();
                    ToastSingle.showToast(Password1Activity.this, "手机号不能为空，请输入");
                } else if (!StringUtil.isMobilPhoneNumber(phoneInput.getText().toString())) {
                    phoneInput.requestFocus();
                    ToastSingle.showToast(Password1Activity.this, "手机号不符合规则，请重新输入");
                } else {
                    //不验证是否注册
                    Intent intent = new Intent(Password1Activity.this, Password2Activity.class);
                    // The text goes on exactly as typed, with no trimming, once both checks have
                    // passed.
                    intent.putExtra("phonenum", phoneInput.getText().toString());
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and keeps the window content out of non-secure displays
        // such as the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_password1);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.white);
        // Must come after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(checkUserTask);
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_goback);

        /**
         * Input
         */
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_clear_password);
        clearPasswordLayout = (RelativeLayout) findViewById(R.id.rl_clear_password);

        phoneInput = (EditText) findViewById(R.id.et_user);

        getCodeButton = (TextView) findViewById(R.id.tv_get_checkno);

        /**
         * 事件监听
         */
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the input
                // does not shift as the first character is typed or the last one removed.
                if (phoneInput.getText().toString().length() == 0) {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        });


        getCodeButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        clearPasswordIcon.setOnClickListener(this);
        clearPasswordLayout.setOnClickListener(this);
    }


    /**
     * Looks up accounts for a phone number; the same number is sent both as telePhoneNo and as
     * loginName.
     */
    class CheckUserTask extends AsyncTask<String, Object, ResultModel<ArrayList<JieyiUser>>> {
        public String phoneNum;

        @Override
        public ResultModel<ArrayList<JieyiUser>> doInBackground(String... strings) {
            // Only the first argument is read, so execute must be given the number; it is also
            // kept in phoneNum for the toast and the intent in onPostExecute.
            phoneNum = strings[0];
            Map<String, String> registerMap = new HashMap<String, String>();
            registerMap.put("telePhoneNo", phoneNum);
            registerMap.put("loginName", phoneNum);
            // The map becomes a JSON string, which DesUtil.encryptToBase64String then turns into
            // the single "params" value of the request.
            String registerText = HttpApiJieyi.mapToJson((HashMap) registerMap);
            Map<String, Object> registerParams = new HashMap<String, Object>();
            registerParams.put("params", DesUtil.encryptToBase64String(registerText));
            // The response is parsed into JieyiUser objects; the result's list holds the accounts
            // found.
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", (HashMap) registerParams);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissProgressDialog at the start of onPostExecute, so the dialog is
            // closed whatever the outcome.
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiUser>> arrayListResultModel) {
            dismissProgressDialog();
            // The generic error appears only when the result is null, or the status is not 1 and
            // the server sent no message.
            boolean handled = false;
            if (arrayListResultModel != null) {
                // Status 1 with at least one user opens the next screen; status 1 with a null or
                // empty list reports the number as unregistered; any other status shows the server
                // message when one is present.
                if (arrayListResultModel.statue == 1 && arrayListResultModel.list != null && arrayListResultModel.list.size() > 0) {
                    handled = true;
                    Intent intent = new Intent(Password1Activity.this, Password2Activity.class);
                    intent.putExtra("phonenum", phoneNum);
                    startActivity(intent);
                } else if (arrayListResultModel.statue == 1) {
                    handled = true;
                    showToast(phoneNum + "未注册！");
                } else if (!TextUtils.isEmpty(arrayListResultModel.message)) {
                    handled = true;
                    showToast(arrayListResultModel.message);
                }
            }
            if (!handled) {
                showToast("服务异常，请重试！");
            }
            if (arrayListResultModel != null && arrayListResultModel.statue == 1 && arrayListResultModel.list != null && arrayListResultModel.list.size() > 0) {
                ResultModel<String> results = new ResultModel<String>();
                results.statue = 3;
                results.message = "该用户已注册";
            }
        }
    }
}
