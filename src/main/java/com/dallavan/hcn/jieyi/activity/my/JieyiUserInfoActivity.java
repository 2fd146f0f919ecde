/*
 * Shows and edits the signed-in person's profile, with name, phone and identity number displayed
 * masked. onCreate starts GetDataTask, which sends the current user's identity number as an
 * encrypted params value to person/info and fills the fields from the first returned record. The
 * save action compares the fields with that record and, if something differs, runs SaveDataTask,
 * which posts person/update and on success replaces the record on this screen, in
 * AppApplication.currentUser and in local storage. dataChanged records a successful save so that
 * leaving by either back path returns RESULT_OK.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;

import java.util.ArrayList;
import java.util.HashMap;

public class JieyiUserInfoActivity extends BaseActivity {
    /**
     * Record from GetDataTask, replaced after each successful save; it stays null until a load
     * succeeds, and the save action does nothing while it is null.
     */
    public JieyiUser user;
    public EditText nameEdit;
    public TextView phoneText;
    public EditText identityEdit;
    public EditText addressEdit;
    public EditText emailEdit;
    /**
     * Turns true only in SaveDataTask's success branch and is never reset, so one successful save
     * is enough for the caller to receive RESULT_OK.
     */
    public Boolean dataChanged = false;

    public GetDataTask loadTask;

    public void findView() {
        findActionBar();
        actionBar.setTitle("用户信息");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                if (dataChanged) {
                    setResult(RESULT_OK);
                }
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.setRefreshTextView("保存", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                if (user == null) {
                    return;
                }

                // Email and address are compared, each trimmed. A null field and a blank
                // field count as equal. Name and identity count as changed when retyped unmasked.
                if (!TextUtils.equals(trimField(emailEdit.getText().toString()), trimField(user.email)) ||
                    !TextUtils.equals(trimField(addressEdit.getText().toString()), trimField(user.address)) ||
                    fieldEdited(nameEdit, user.realName) || fieldEdited(identityEdit, user.identifyNo)) {
                    saveTask = new SaveDataTask();
                    saveTask.execute();
                } else {
                    Toast.makeText(JieyiUserInfoActivity.this, "没有信息修改", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_info_name);
        phoneText = (TextView) findViewById(R.id.tv_info_phone);
        identityEdit = (EditText) findViewById(R.id.et_info_identity);
        addressEdit = (EditText) findViewById(R.id.et_info_address);
        emailEdit = (EditText) findViewById(R.id.et_info_mail);
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window while personal data
        // is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_jieyi_user_info);
        findView();
        loadTask = new GetDataTask();
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending load and save when the screen is destroyed.
        AsyncTaskUtil.cancelTask(loadTask);
        AsyncTaskUtil.cancelTask(saveTask);
    }

    /**
     * Example: a name left as its masked text still contains '*' and counts as unchanged; a
     * cleared field also counts as unchanged; a newly typed unmasked value differing from the
     * trimmed stored value counts as edited.
     */
    private boolean fieldEdited(EditText edit, String stored) {
        String text = edit.getText().toString().trim();
        return !TextUtils.isEmpty(text) && !text.contains("*") && !TextUtils.equals(text, trimField(stored));
    }

    public final String trimField(String value) {
        String text = "";
        if (!StringUtil.isEmpty(value)) {
            text = value.trim();
        }
        return text;
    }

    /**
     * A new task is stored here on each save press; onDestroy cancels the one held at that moment.
     */
    public SaveDataTask saveTask;
    class SaveDataTask extends AsyncTask<String, Object, ResultModel<JieyiUser>> {
        public String tag = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiUser> doInBackground(String... args) {
            HashMap<String, Object> pmap = new HashMap<String, Object>();
            pmap.put("loginName", user.loginName);
            pmap.put("checkValidCode", false);
            // Address and email are sent only when non-empty, so clearing one leaves it out of the
            // request rather than sending an empty value.
            if (!StringUtil.isEmpty(addressEdit.getText().toString())) {
                pmap.put("address", addressEdit.getText().toString().trim());
            }
            if (!StringUtil.isEmpty(emailEdit.getText().toString())) {
                pmap.put("email", emailEdit.getText().toString().trim());
            }

            final String identity = identityEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(identity)) {
                // Text still containing '*' is the masked display value, so the stored unmasked
                // value is sent in its place; e.g. an untouched identity field sends
                // user.identifyNo unchanged.
                pmap.put("identifyNo", identity.contains("*") ? user.identifyNo : identity);
            }
            final String realName = nameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(realName)) {
                pmap.put("realName", realName.contains("*") ? user.realName : realName);
            }

            // Kept in the shared static Constants.requestJson between doInBackground and
            // onPostExecute, where it is logged together with the returned record.
            Constants.requestJson = HttpApiJieyi.mapToJson(pmap);
            return HttpApiJieyi.postMapList(context, JieyiUser.class, "person/update", pmap);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiUser> resultModel) {
            // handled becomes true only on success with data or on a failure carrying a message; a
            // null result, success without data, or a failure without message all fall through to
            // the generic save-failed toast.
            boolean handled = false;
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    if (resultModel.data != null) {
                        // Storing the new record in all three places means later reads of
                        // AppApplication.currentUser or LocalDataUtil, and the next comparison on
                        // this screen, use the saved values.
                        AppApplication.currentUser = resultModel.data;
                        LocalDataUtil.getInstance().saveUser(resultModel.data);
                        user = resultModel.data;
                        dataChanged = true;
                        Toast.makeText(JieyiUserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        LogSingleton.getInstance().saveLog("C07", Constants.requestJson, JSON.toJSONString(resultModel.data));
                        handled = true;
                    }
                } else if (!TextUtils.isEmpty(resultModel.message)) {
                    Toast.makeText(JieyiUserInfoActivity.this, resultModel.message, Toast.LENGTH_SHORT).show();
                    handled = true;
                }
            }

            if (!handled) {
                Toast.makeText(JieyiUserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
            
            dismissProgressDialog();
        }
    }


    /**
     * @describe 请求获取数据
     */
    class GetDataTask extends AsyncTask<String, Object, ResultModel<ArrayList<JieyiUser>>> {
        public String tag = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiUser>> doInBackground(String... args) {
            HashMap<String, Object> pmap = new HashMap<String, Object>();
            // The lookup key is the identity number of AppApplication.currentUser, which must
            // already be set when this screen opens.
            pmap.put("identifyNo", AppApplication.currentUser.identifyNo);
            String params = HttpApiJieyi.mapToJson(pmap);
            HashMap<String, Object> map = new HashMap<>();
            // The JSON params are encrypted by DesUtil into a Base64 string and sent as one params
            // entry instead of as plain fields.
            map.put("params", DesUtil.encryptToBase64String(params));
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", map);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiUser>> resultModel) {
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    if (resultModel.list != null && resultModel.list.size() > 0) {
                        // Only the first record is used; any further entries in the list are
                        // ignored.
                        user = resultModel.list.get(0);

                        // Phone and identity go through maskSegment and name through maskName; the
                        // save logic treats any of these fields still containing '*' as the
                        // untouched masked value.
                        if (user != null) {
                            nameEdit.setText(JieyiTextUtil.maskName(trimField(user.realName)));
                            phoneText.setText(JieyiTextUtil.maskSegment(trimField(user.telePhoneNo), 3, 4));
                            emailEdit.setText(trimField(user.email));
                            identityEdit.setText(JieyiTextUtil.maskSegment(trimField(user.identifyNo), 3, 4));
                            addressEdit.setText(trimField(user.address));
                        }
                    } else {

                        Toast.makeText(JieyiUserInfoActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(JieyiUserInfoActivity.this, resultModel.message, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(JieyiUserInfoActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
            }
            // The dialog from onPreExecute is closed on every path, including an empty list or a
            // null result.
            dismissProgressDialog();
        }
    }
}
