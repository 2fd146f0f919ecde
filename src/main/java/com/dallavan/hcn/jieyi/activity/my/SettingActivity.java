/*
 * Builds a settings screen whose rows open other screens or web pages, start an update check and,
 * in debug builds, expose two switches and a test payment. onCreate sets the layout, then findView
 * binds the views and restores both switches from stored preference strings, and setListeners
 * attaches the click handlers; findView must run first because setListeners dereferences the
 * fields it fills. Logging out goes through a confirm dialog, then LogoutTask asks the server to
 * remove this device's push registration and, depending on the reply, calls logout2, which clears
 * local session state, broadcasts a logout action and finishes. The "newUp" preference drives the
 * new-version badge on each resume.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.my.set.AboutActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.DeviceVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiBindDeviceRequest;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDevice;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.update.CheckVersionTask;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DeviceUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

    /**
     * Row containers filled by findView; payLayout and signLayout are made visible only when
     * Constants.isDebug is set, otherwise they keep whatever visibility the layout gives them.
     */
    public RelativeLayout aboutLayout, updateLayout, accountLayout,alipayLayout,payLayout,signLayout;
    public RelativeLayout serviceAgreementLayout, privacyAgreementLayout;
    public RelativeLayout nurseLayout;
    public Switch payWaySwitch;
    public Switch nurseWaySwitch;
    public TextView versionText, newVersionText;
    public LayoutInflater inflater;
    public Dialog logoutDialog2;
    public View logoutDialogView;
    // 1.检测更新的任务
    public CheckVersionTask checkVersionTask;
    /**
     * Only a permission result with this code and a granted first entry resumes the APK download;
     * a result with any other code falls into the no-permission toast as well.
     */
    public final int permissionRequestCode = 1;
    /**
     * Mirrors the badge state set by updateNewVersionBadge and is left unchanged when the stored
     * flag is empty.
     */
    public boolean newVersionFound = false;

    /**
     * Binds the action bar and rows, then seeds each switch before attaching its listener, so the
     * initial setChecked calls do not write back to preferences.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("设置");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        payLayout = (RelativeLayout) findViewById(R.id.layout_pay);
        signLayout = (RelativeLayout) findViewById(R.id.layout_sign);
        payWaySwitch = (Switch) findViewById(R.id.pay_way);
        nurseLayout = (RelativeLayout) findViewById(R.id.layout_nurse);
        nurseWaySwitch = (Switch) findViewById(R.id.nurse_way);

        privacyAgreementLayout = (RelativeLayout) findViewById(R.id.layout_privacy_agreement);
        serviceAgreementLayout = (RelativeLayout) findViewById(R.id.layout_service_agreement);

        // The switch shows on unless the stored string is exactly "false"; TextUtils.equals also
        // accepts null, so a missing or empty preference shows as on.
        if (TextUtils.equals("false",TPreferences.getInstance().getStringData("pay_real"))){
            payWaySwitch.setChecked(false);
        }else {
            payWaySwitch.setChecked(true);
        }
        payWaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "real" or "false"; only "false" is ever compared, so any other stored
                // value reads as on.
                if (isChecked){
                    TPreferences.getInstance().setStringData("pay_real","real");
                }else {
                    TPreferences.getInstance().setStringData("pay_real","false");
                }
            }
        });

        // Same rule as the payment switch: on unless "nurse_test" holds exactly "false".
        if (TextUtils.equals("false",TPreferences.getInstance().getStringData("nurse_test"))){
            nurseWaySwitch.setChecked(false);
        }else {
            nurseWaySwitch.setChecked(true);
        }
        nurseWaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    TPreferences.getInstance().setStringData("nurse_test","real");
                }else {
                    TPreferences.getInstance().setStringData("nurse_test","false");
                }
                // This class only stores the string and applies nothing itself, so the toast asks
                // the user to restart for the change to take effect.
                showToast("修改完成，需重启app");
            }
        });


        versionText = (TextView) findViewById(R.id.version);
        newVersionText = (TextView) findViewById(R.id.newV);

        // Debug-only rows; in release builds they stay as laid out.
        if (Constants.isDebug) {
            payLayout.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            nurseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_setting);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // findView fills the fields that setListeners uses, so this order cannot be swapped.
        findView();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Either task may still be running when the screen is destroyed; cancelling them stops
        // work tied to this activity, and nulling checkVersionTask makes a late permission
        // callback skip the download.
        AsyncTaskUtil.cancelTask(this.checkVersionTask);
        this.checkVersionTask = null;
        AsyncTaskUtil.cancelTask(logoutTask);
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires both the matching code and a non-empty result, so a cancelled request with an
        // empty grantResults array shows the toast instead of indexing into it.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // checkVersionTask exists only after the update row was clicked, hence the null guard.
            if (checkVersionTask != null) {
                checkVersionTask.getUpdateVersion().downloadApk();
            }
        } else {
            Toast.makeText(this, "没有权限，无法保存安装包", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen returns, so a flag stored while another screen
        // was open shows up here.
        updateNewVersionBadge();
    }

    /**
     * Wires every row; it reads versionText and the other views, so it must run after findView.
     */
    public void setListeners() {
        aboutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, AboutActivity.class);
                startActivity(it);
            }
        });

        updateLayout.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // 开启检测更新任务
                checkVersionTask = new CheckVersionTask(SettingActivity.this, ((AppApplication) getApplication()).getStoreDir(), true);
                // Each click builds a new task and overwrites the field, so onDestroy and the
                // permission callback only ever see the latest one.
                checkVersionTask.execute();
            }
        });

        accountLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, SettingAccountActivity.class);
                startActivity(it);
            }
        });
        alipayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops here when checkUserIdentified returns false; otherwise the login name is
                // URL-encoded so characters such as spaces or & cannot break the query string.
                if (!checkUserIdentified()) return;

                Intent it = new Intent(context, WebViewActivity.class);
                it.putExtra("title", "免密支付");
                it.putExtra("url", "https://health-portal.example/mhH5/immunityH5/#/PaySigning" + "?loginName=" + Uri.encode(AppApplication.currentUser.loginName));
                startActivity(it);
            }
        });

        signLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debug-only row: creates a fixed test order and hands it to the payment screen.
                new CreateOrderTask().execute();
            }
        });

        serviceAgreementLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://health-portal.example/mhjyyhxy.html");
                intent.putExtra("title", "捷医服务协议");
                startActivity(intent);
            }
        });

        privacyAgreementLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://health-portal.example/lic.html");
                intent.putExtra("title", "捷医隐私权协议");
                startActivity(intent);
            }
        });

        findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips building the dialog while the activity is finishing, since showing a
                // dialog on a closing window can throw.
                if (isFinishing()) return;

                logoutDialog2 = new Dialog(context, R.style.dialog_fullscreen);
                logoutDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_logout, null);
                // The dialog content spans the full screen width reported by BaseApplication and
                // wraps its height.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
                logoutDialog2.setContentView(logoutDialogView, ll);

                logoutDialogView.findViewById(R.id.btn_logout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed before the task starts, so the task's
                        // progress dialog is the only one on screen.
                        logoutDialog2.dismiss();
                        logoutTask = new LogoutTask();
                        logoutTask.execute();
                    }
                });
                logoutDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutDialog2.dismiss();
                    }
                });

                logoutDialog2.show();
            }
        });
        // Shows the installed version name with a "V" prefix, then sets the badge once at startup.
        versionText.setText("V" + AppInfoUtil.getVersionName(this));
        updateNewVersionBadge();
    }

    /**
     * Sends a fixed test order to the "create" endpoint; the trade number is the current time as
     * yyyyMMddHHmm, a 12-digit value, so two clicks within the same minute send the same number.
     */
    class CreateOrderTask extends AsyncTask<Void, Object, ResultModel<JieyiPayOrder>> {

        @Override
        public ResultModel doInBackground(Void... voids) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("outTradeNo", DateUtil.formatWithPattern(new Date(), "yyyyMMddHHmm"));
            param.put("subject", "免密测试");
            param.put("tradeFee", "0.01");
            param.put("hospitalCode", "12071");
            return HttpApiJieyi.postMapList(context, JieyiPayOrder.class, "create", param);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiPayOrder> resultModel) {
            super.onPostExecute(resultModel);

            // Opens the payment screen only when the result exists, statue is 1 and data is
            // present; any other reply is dropped without a message.
            if (resultModel != null && resultModel.statue == 1 && resultModel.data != null) {
                JieyiPayOrder order = resultModel.data;
                Intent it = new Intent(SettingActivity.this, WXPayEntryActivity.class);
                it.putExtra("order", order);
                it.putExtra("from", "setting");
                startActivityForResult(it, 130);
            }
        }
    }

    // 退出登录任务
    public LogoutTask logoutTask;

    /**
     * Removes this device's push binding on the server before the local logout, with a progress
     * dialog shown from onPreExecute until onPostExecute.
     */
    class LogoutTask extends AsyncTask<Void, Void, ResultModel<String>> {
        /**
         * Separates "no request was made" from "request made but no result": only in the first
         * case does a null result still log the user out.
         */
        public boolean requestSent = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<String> doInBackground(Void... params) {
            // With no user or an empty login name there is nothing to unbind, so it returns null
            // with requestSent still false, which onPostExecute treats as a local logout.
            if (AppApplication.currentUser == null || TextUtils.isEmpty(AppApplication.currentUser.loginName))
                return null;

            JieyiBindDeviceRequest request = new JieyiBindDeviceRequest();
            DeviceVo deviceVo = DeviceUtil.getDeviceInfo(getApplicationContext());
            JieyiDevice device = new JieyiDevice();
            device.udid = deviceVo.uuid;
            device.type = "Android";
            device.model = deviceVo.model;
            device.vendor = deviceVo.manufacturer;
            device.osName = "android " + deviceVo.version;
            request.username = AppApplication.currentUser.loginName;
            request.appID = getPackageName();
            request.device = device;
            request.codeForNotiyPush = JPushInterface.getRegistrationID(getApplicationContext());
            // An empty push registration ID means the device was never registered, so no request
            // is sent and the local logout still happens.
            if (!TextUtils.isEmpty(request.codeForNotiyPush)) {
                LogUtil.log("Jpush", request.codeForNotiyPush);
                requestSent = true;
                return HttpApiJieyi.postObject("app/remove", request);
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            dismissProgressDialog();

            boolean ok = false;
            if (result != null) {
                if (result.statue == 1) {
                    logoutAndExit(SettingActivity.this);
                    ok = true;
                } else if (!TextUtils.isEmpty(result.data) && result.data.contains("未绑定")) {
                    logoutAndExit(SettingActivity.this);
                    ok = true;
                } else if (!TextUtils.isEmpty(result.message)) {
                    if (result.message.contains("未绑定")) {
                        logoutAndExit(SettingActivity.this);
                        ok = true;
                    } else {
                        // 已提示服务端消息，不再提示登出失败
                        ok = true;
                        showToast(result.message);
                    }
                }
            } else if (!requestSent) {
                logoutAndExit(SettingActivity.this);
                ok = true;
            }
            if (!ok) {
                showToast("登出失败，请重试！");
            }
        }
    }

    /**
     * Static entry point that only delegates to logout2 on the given instance.
     */
    public static void logoutAndExit(SettingActivity cur) {
        cur.logout2();
    }

    // 退出登录
    public final void logout2() {
        // Clears the analytics profile, resets the "bindDevice" flag to "0" and logs out of the
        // messaging service, then broadcasts the logout action so listeners elsewhere can react,
        // and finally closes this screen.
        MobclickAgent.onProfileSignOff();
        TPreferences.getInstance().setStringData("bindDevice", "0");
        NIMClient.getService(AuthService.class).logout();

        Intent it = new Intent();
        it.setAction("com.dallavan.hcn.pub.logout.action");
        sendBroadcast(it);
        finish();
    }

    /**
     * Reads the "newUp" flag: "1" shows the badge and sets newVersionFound, any other non-empty
     * value hides it and clears the field, and an empty value leaves both untouched.
     */
    public final void updateNewVersionBadge() {
        String up = TPreferences.getInstance().getStringData("newUp");
        if (!StringUtil.isEmpty(up)) {
            if ("1".equals(up)) {
                newVersionText.setVisibility(View.VISIBLE);
                newVersionFound = true;
            } else {
                newVersionText.setVisibility(View.GONE);
                newVersionFound = false;
            }
        }
    }
}
