/*
 * Launch screen that gates the app on acceptance of the privacy policy and user agreement, then
 * routes to the main tab. When the stored "agreement" preference is "1", onCreate logs any launch
 * URI, marks the launch in IMCache, starts the config download and either handles the intent at
 * once or defers it. onResume then waits for the IM UI kit to finish initialising before calling
 * onIntent or opening the main tab. Without acceptance, onResume shows the agreement dialog and
 * nothing is routed until the user agrees. The static firstLaunch flag, delayStart and the shared
 * handler together decide whether the intent is handled now or by the delayed runnable.
 */
package com.dallavan.hcn.jieyi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.IMCache;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.common.util.sys.SysInfoUtil;
import com.dallavan.hcn.jieyi.main.config.preference.Preferences;
import com.dallavan.hcn.jieyi.model.jieyi.ConfigData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPrepare;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpayVo;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.api.NimUIKit;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance and stays false for every later launch in the
     * same process once onResume has cleared it.
     */
    public static boolean firstLaunch = true;
    /**
     * Set in onCreate on the first launch; while true, onNewIntent skips onIntent so the delayed
     * runnable in onResume does the routing.
     */
    public boolean delayStart = false;

    public GetConfigTask configTask;

    /**
     * Read once in onCreate from preferences; "1" means accepted, and any other value, including
     * empty, means the dialog must be shown.
     */
    public String agreementState;
    public Dialog agreementDialog;

    /**
     * Carries the delayed launch runnable; onDestroy removes its callbacks so polling stops when
     * the activity goes away.
     */
    private final Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();

        // Zero animation ids turn off the closing transition for every finish() call, including
        // those made through openMainTab.
        overridePendingTransition(0, 0);
    }

    public final void fetchConfig() {
        configTask = new GetConfigTask();
        configTask.execute();
    }

    /**
     * Downloads the configuration and caches it as a JSON string under the "ConfigurationData"
     * preference.
     */
    class GetConfigTask extends AsyncTask<Void, Void, ResultModel<ConfigData>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clears the cached value before the request, so a failed or empty response leaves it
            // empty rather than stale.
            TPreferences.getInstance().setStringData("ConfigurationData", "");
        }

        @Override
        public ResultModel<ConfigData> doInBackground(Void... params) {
            ResultModel<ConfigData> model = null;
            model = HttpApiJieyi.requestObjectModel(ConfigData.class, "publish/jyproperty/config.json", 3);
            return model;
        }

        @Override
        public void onPostExecute(ResultModel<ConfigData> result) {
            super.onPostExecute(result);
            // Only a statue of 1 with a non-null payload is stored; any other result keeps the
            // empty value written in onPreExecute.
            if (result.statue == 1) {
                if (result.data != null) {
                    String data = JSON.toJSONString(result.data);
                    TPreferences.getInstance().setStringData("ConfigurationData", data);
                }
            }
        }
    }

    public final void showAgreementDialog() {
        //隐私政策及用户协议
        if (TextUtils.isEmpty(agreementState) || !TextUtils.equals("1", agreementState)) {
            agreementDialog = new Dialog(LoadingActivity.this, R.style.dialog_fullscreen);
            View inflate = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.layout_main_agreement, null);
            View ll_agree = inflate.findViewById(R.id.ll_agree);
            View ll_no_agree = inflate.findViewById(R.id.ll_no_agree);
            TextView textView = inflate.findViewById(R.id.tv_agreement);
            CharSequence agreement1 = LoadingActivity.this.getResources().getText(R.string.agreement_info1);
            CharSequence agreement2 = LoadingActivity.this.getResources().getText(R.string.agreement_info2);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreement1);
            // Both link spans are six characters long and placed by counting back from the end of
            // agreement1 (35 and 42 characters), so any edit to that string resource moves the
            // links.
            JieyiTextUtil.setClickSpan(spannableStringBuilder, agreement1.length()-35, 6, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://portal.example/lic.html");
                    intent.putExtra("title", "隐私政策");
                    LoadingActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.theme_color));
                    ds.setUnderlineText(false);
                }
            });
            JieyiTextUtil.setClickSpan(spannableStringBuilder, agreement1.length()-42, 6, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://portal.example/user-agreement.html");
                    intent.putExtra("title", "服务协议");
                    LoadingActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.theme_color));
                    ds.setUnderlineText(false);
                }
            });
            // A highlight colour of 0 stops the link text being tinted while pressed; the movement
            // method is what makes the clickable spans react to taps.
            textView.setHighlightColor(0);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // agreement2 is appended after the spans are set, so the offsets above are measured
            // within agreement1 alone.
            textView.setText(spannableStringBuilder.append(agreement2));
            ll_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreementDialog.dismiss();
                    //同意隐私政策
                    TPreferences.getInstance().setStringData("agreement", "1");
                    //请求SDK
                    AppApplication appApplication = (AppApplication) getApplication();
                    // Third-party SDKs are initialised only after consent, then this activity
                    // opens the main tab and finishes.
                    appApplication.initThirdPartySdks();
                    openMainActivity();
                    finish();
                }
            });
            ll_no_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreementDialog.dismiss();
                    //不同意隐私政策
                    finish();
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
            agreementDialog.setContentView(inflate, params);
            // Neither back nor an outside touch can dismiss the dialog, so the user has to press
            // one of the two buttons.
            agreementDialog.setCancelable(false);
            agreementDialog.setCanceledOnTouchOutside(false);
            agreementDialog.show();
        }
    }

    public final void openMainActivity() {
        openMainTab(null);
    }

    public final void markDelayed() {
        delayStart = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);
        // "first_run" moves from empty to "0" on the first start and from "0" to "1" on the
        // second; after that it stays "1".
        String isFirstRun = TPreferences.getInstance().getStringData("first_run");
        agreementState = TPreferences.getInstance().getStringData("agreement");
        if (TextUtils.isEmpty(isFirstRun)) {
            TPreferences.getInstance().setStringData("first_run", "0");
        } else {
            int firstRun = Integer.parseInt(isFirstRun);
            if (firstRun == 0) {
                TPreferences.getInstance().setStringData("first_run", "1");
            }
        }

        if (!TextUtils.isEmpty(agreementState) && TextUtils.equals("1", agreementState)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String host = uri.getHost(); // 获取scheme:// 后的host部分
                String path = uri.getPath(); // 获取主机名后的path部分
                String queryString = uri.getQuery(); // 获取path部分后的参数部分
                LogUtil.log("trace->", "host = " + host + " path = " + path + " query = " + queryString);
            }

            IMCache.setLaunching(true);

            // onSaveInstanceState empties the bundle, so a restore arrives here non-null but
            // empty; swapping in a blank intent stops the old launch data from being replayed.
            if (savedInstanceState != null) {
                setIntent(new Intent());
            }

            // On the first launch routing waits for onResume's runnable; on later launches the
            // intent is handled straight away.
            if (!firstLaunch) {
                onIntent();
            } else {
                markDelayed();
            }

            Uri data = getIntent().getData();
            if (data != null) {
                String path = data.getPath();

                Log.e("scheme", "path: " + path);
            }
            fetchConfig();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the config download so its result isn't delivered after the activity is gone.
        AsyncTaskUtil.cancelTask(configTask);
        handler.removeCallbacksAndMessages(null);
        IMCache.setLaunching(false);
    }

    public final void onIntent() {
        // An empty IMCache account is treated as not logged in; the main tab then opens only when
        // SysInfoUtil.stackResumed returns false.
        if (TextUtils.isEmpty(IMCache.getAccount())) {
            // 未登录情况
            if (!SysInfoUtil.stackResumed(this)) {
                LogUtil.log("trace->", "LoadingActivity stackResumed");
                openMainActivity();
            }
        } else {
            // 已登录情况
            Intent intent = getIntent();
            if (intent != null) {
                // Notification content and calls return early. Their handlers have already opened
                // the main tab and finished.
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    LogUtil.log("trace->", "LoadingActivity onIntent EXTRA_NOTIFY_CONTENT");
                    handleNotifyContent(intent);
                    return;
                } else if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) || intent.hasExtra("INTENT_ACTION_AVCHAT")) {
                    LogUtil.log("trace->", "LoadingActivity onIntent EXTRA_FROM_NOTIFICATION | INTENT_ACTION_AVCHAT");
                    routeIntent(intent);
                    return;
                }
            }

            // Both routing branches end through openMainTab, which finishes this activity.
            if (!firstLaunch && intent == null) {
                finish();
            } else {
                LogUtil.log("trace->", "LoadingActivity onIntent showMainActivity");
                openMainActivity();
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String path = uri.getPath();
                    // Only a launch URI whose path is exactly "/pay" goes on to restore the
                    // pending payment; any other path ends here once the main tab is open.
                    if (TextUtils.isEmpty(path) || !TextUtils.equals("/pay", path)) {
                        return;
                    }
                    // The "from" preference selects what is restored: "charge" rebuilds the
                    // prepare and unpay objects from their stored JSON, and any other non-empty
                    // value rebuilds the appointment record. An empty value starts no payment
                    // screen.
                    String fromStr = SharePreferenceHelp.getDefaultString(this, "from", "");
                    if (!TextUtils.isEmpty(fromStr)) {
                        Intent payIntent = new Intent(LoadingActivity.this, WXPayEntryActivity.class);
                        payIntent.putExtra("from", fromStr);
                        payIntent.putExtra("type", "numberWalletBack");
                        if (TextUtils.equals("charge", fromStr)) {
                            payIntent.putExtra("prepare", JSON.parseObject(SharePreferenceHelp.getDefaultString(this, "prepare", ""), JieyiPrepare.class));
                            payIntent.putExtra("unpay", JSON.parseObject(SharePreferenceHelp.getDefaultString(this, "unpay", ""), JieyiUnpayVo.class));
                        } else {
                            payIntent.putExtra("appoint", JSON.parseObject(SharePreferenceHelp.getDefaultString(this, "appoint", ""), JieyiScheduleRecord.class));
                        }
                        startActivity(payIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onIntent read this new intent rather than the one that first launched
        // the activity.
        setIntent(intent);

        if (!delayStart && !TextUtils.isEmpty(agreementState) && TextUtils.equals("1", agreementState)) {
            onIntent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstLaunch) {
            firstLaunch = false;
            // Runs once per process: it shows the agreement dialog if consent is missing,
            // otherwise it re-polls every 100 ms until the IM UI kit reports its initialisation is
            // complete. Saved login info then leads to onIntent; without it the main tab opens.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(agreementState) && TextUtils.equals("1", agreementState)) {
                        if (NimUIKit.isInitComplete()) {
                            delayStart = false;
                            if (hasLoginInfo()) {
                                onIntent();
                            } else {
                                LogUtil.log("trace->", "LoadingActivity canAutoLogin");
                                openMainActivity();
                                finish();
                            }
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    } else {
                        showAgreementDialog();
                    }

                }
            };

            // A deferred first launch waits 1000 ms before the first check; otherwise the check
            // runs at once in onResume.
            if (delayStart) {
                handler.postDelayed(r, 1000);
            } else {
                r.run();
            }
        } else {
            // On later resumes without consent the dialog is shown again, but only when none is
            // already on screen, so it never stacks.
            if ((TextUtils.isEmpty(agreementState) || !TextUtils.equals("1", agreementState))
                    && (agreementDialog == null || !agreementDialog.isShowing())) {
                showAgreementDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so this activity's default key handling
        // never runs.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing, so onCreate never gets saved view state back; see the blank-intent swap
        // there.
        outState.clear();
    }

    /**
     * 通知消息，打开指定会话
     */
    public final void handleNotifyContent(Intent intent) {
        ArrayList imMessages = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");

        // A single message opens with that message attached. A null or empty list or more than
        // one message opens the main tab without it.
        if (imMessages != null && imMessages.size() == 1) {
            openMainTab(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) imMessages.get(0)));
        } else {
            openMainTab(null);
        }
    }

    /**
     * Every route out of this activity ends here: the main tab starts with the given intent, or
     * with null, and the launch screen finishes.
     */
    public final void openMainTab(Intent intent) {
        MainTabActivity.startWithIntent(this, intent);
        finish();
    }

    public final boolean hasLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();

        // Both the stored account and the stored token must be non-empty for a login to count.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    public final void routeIntent(Intent intent) {
        // Passes the call intent unchanged to the main tab, extras included.
        openMainTab(intent);
    }
}
