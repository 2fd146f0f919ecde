/*
 * Hosts the app's bottom-tab shell: it swaps between a home fragment and a "mine" fragment,
 * handles launch intents from IM notifications, calls and quit requests, and runs background
 * checks for an app update and for the account's app style. onCreate reads the stored agreement
 * flag and configuration JSON before findView, because findView uses both to decide on observer
 * registration and the grey mourning mode. Most network and IM work only starts when the stored
 * agreement flag equals "1". Logout can come from a quit intent or from an IM status that will not
 * log in again; both end in logout(), whose broadcast authReceiver handles by resetting the tabs
 * and clearing user data.
 */
package com.dallavan.hcn.jieyi.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.bitmap.CacheManage;
import com.app.tanklib.bitmap.task.ImageLoader;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.ExitUtil;
import com.app.tanklib.view.TipsView;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.CaptureActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.SelectVersionDialog;
import com.dallavan.hcn.jieyi.fragment.BaseFragment;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.fragment.MyFragmentJieyi;
import com.dallavan.hcn.jieyi.main.LogoutHelper;
import com.dallavan.hcn.jieyi.main.config.preference.Preferences;
import com.dallavan.hcn.jieyi.model.jieyi.ConfigData;
import com.dallavan.hcn.jieyi.model.jieyi.NoticeModel;
import com.dallavan.hcn.jieyi.model.jieyi.VersionModel;
import com.dallavan.hcn.jieyi.session.SessionHelper;
import com.dallavan.hcn.jieyi.update.CheckVersionTask;
import com.dallavan.hcn.jieyi.util.StatusBarUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.view.CommonDialog;
import com.dallavan.hcn.jieyi.view.WebKitView;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends BaseActivity {
    public Fragment currentFragment;
    public LayoutInflater inflater;
    public TipsView tipsView;

    /**
     * Icon pairs cross-faded by selectTab; index 0 is the home tab and index 1 the mine tab, kept
     * parallel to the fragments list.
     */
    public ArrayList<LinearLayout> normalIcons = new ArrayList<>();
    public ArrayList<LinearLayout> pressedIcons = new ArrayList<>();
    public RelativeLayout homeTab, consultTab, discoverTab, mineTab;
    /**
     * Filled in findView with the home fragment at index 0 and the mine fragment at index 1; tab
     * indexes from the click listener address this list directly.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public SelectVersionDialog versionDialog;
    public Dialog reportDialog;
    public Dialog agreementDialog;
    public CheckVersionTask versionTask;
    public Dialog noticeDialog;

    public final int requestCode = 110;
    public final String[] permissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Parsed from the "ConfigurationData" preference in onCreate; stays null when that preference
     * is empty, and every use checks for null first.
     */
    public ConfigData configData;
    /**
     * Read once in onCreate from the "agreement" preference; "1" enables observers, version checks
     * and call handling, while any other value or null leaves them off.
     */
    public String agreementFlag;

    public AppApplication app2;//提供存储，下载路径

    /**
     * 检查申请权限
     */
    public final void checkPermission() {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the phone-state permission is missing and
            // no rationale is due, which covers a first request and a permanent denial; when a
            // rationale is due, nothing happens here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitleText("健康助手将会用到您的电话权限").setMessage("用于读取设备硬件信息，判断账户与设备的关联关系，通过技术与风控规则提高登录与交易安全性。").setHideNegative(true)
                        .setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The dialog has no negative button, so this is the only path to the
                        // actual request, which uses request code 100.
                        dialog.dismiss();
                        //申请权限
                        ActivityCompat.requestPermissions(MainTabActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }).show();

            }
        }
    }

    /**
     * Must run after configData and agreementFlag are set, because the selectTab call and the
     * observer check at the end read them.
     */
    public void findView() {
        tipsView = (TipsView) findViewById(R.id.tip);

        homeTab = (RelativeLayout) findViewById(R.id.lay1);
        consultTab = (RelativeLayout) findViewById(R.id.lay3);
        discoverTab = (RelativeLayout) findViewById(R.id.lay4);
        mineTab = (RelativeLayout) findViewById(R.id.lay5);

        TopTabClickListener topTabClickListener = new TopTabClickListener();
        homeTab.setOnClickListener(topTabClickListener);
        consultTab.setOnClickListener(topTabClickListener);
        discoverTab.setOnClickListener(topTabClickListener);
        mineTab.setOnClickListener(topTabClickListener);

        normalIcons.add((LinearLayout) findViewById(R.id.f1_n));
        normalIcons.add((LinearLayout) findViewById(R.id.f5_n));
        pressedIcons.add((LinearLayout) findViewById(R.id.f1_p));
        pressedIcons.add((LinearLayout) findViewById(R.id.f5_p));

        //消除历史遗留的fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments restored by the fragment manager after a process restart would sit under the
        // new instances, so all of them are removed before the fresh list is built.
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
        this.fragments.add(new JieyiHomeFragment());

        this.fragments.add(new MyFragmentJieyi());

        // The click runs the listener, which adds the home fragment to the container and sets
        // currentTab to 0; selectTab then fixes the icons and the grey mode for tab 0.
        homeTab.performClick();
        selectTab(0);

        // The online-status observer is only registered once the agreement flag is "1"; onDestroy
        // unregisters it in every case.
        if (!TextUtils.isEmpty(agreementFlag) && TextUtils.equals("1", agreementFlag)) {
            //启动监听云信IM，设备踢下线操作
            registerObservers(true);
        }
    }

    /**
     * One instance serves all four tab views and keeps the selected index, starting at -1 so the
     * first home click always switches.
     */
    private class TopTabClickListener implements View.OnClickListener {
        public int currentTab = -1;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lay1) {
                // A second home click is ignored only when the home fragment is also the one
                // shown, so the click after a logout broadcast still reapplies the switch.
                if (currentTab == 0 && currentFragment == fragments.get(0)) return;
                currentTab = 0;

                // 切换Fragment
                switchFragment(currentFragment, fragments.get(currentTab), R.id.container);

            } else if (v.getId() == R.id.lay3) {
                // 该页签不切换页面

            } else if (v.getId() == R.id.lay4) {
                Toast.makeText(MainTabActivity.this, getString(R.string.developing), Toast.LENGTH_SHORT).show();

            } else if (v.getId() == R.id.lay5) {
                // The consult and discover branches leave currentTab unchanged, so the selectTab
                // call below re-highlights whichever tab was already active.
                if (currentTab == 1) return;
                currentTab = 1;

                // 切换Fragment
                switchFragment(currentFragment, fragments.get(currentTab), R.id.container);
            }

            selectTab(currentTab);
        }

    }

    /**
     * 选中指定页面
     */
    public final void selectTab(final int tab) {
        // For tab 1 the loop sets the home icons to normal (alpha 1 and 0) and the mine icons to
        // pressed (alpha 0 and 1); a tab of -1 would leave every tab in its normal state.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == tab) {
                ViewHelper.setAlpha(normalIcons.get(tab), 0f);
                ViewHelper.setAlpha(pressedIcons.get(tab), 1f);
            } else {
                ViewHelper.setAlpha(normalIcons.get(i), 1f);
                ViewHelper.setAlpha(pressedIcons.get(i), 0f);
            }
        }

        // Mourning mode applies only when the config value is exactly "1", and it greys only the
        // home tab.
        if (configData != null && !TextUtils.isEmpty(configData.mourningMode)
                && TextUtils.equals("1", configData.mourningMode)) {
            //开启灰色模式
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 turns the decor view's hardware layer greyscale; saturation 1
                    // gives an identity matrix, which restores full colour when leaving the home
                    // tab. The 10 ms post lets the fragment transaction commit before the filter
                    // is applied.
                    if (tab == 0) {
                        cm.setSaturation(0);
                        paint.setColorFilter(new ColorMatrixColorFilter(cm));
                        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    } else {//关闭灰色模式
                        cm.setSaturation(1);
                        paint.setColorFilter(new ColorMatrixColorFilter(cm));
                        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    }
                }
            }, 10);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        StatusBarUtil.setImmersive(this, true);
        // Stored as a string; the agreement listener below writes "1", but this field is refreshed
        // only when the activity is created again.
        agreementFlag = TPreferences.getInstance().getStringData("agreement");
        //获取配置数据
        String ConfigData = TPreferences.getInstance().getStringData("ConfigurationData");
        // The JSON is mapped to the ConfigData model by fastjson; an empty preference leaves
        // configData null.
        if (!TextUtils.isEmpty(ConfigData)) {
            configData = JSON.parseObject(ConfigData, ConfigData.class);
        }

        findView();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        app2 = (AppApplication) getApplication();
        //注册各种广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.hcn.pub.logout.action");//注销广播
        filter.addAction("com.dallavan.hcn.pub.login.action");//登录广播
        filter.addAction("com.dallavan.mhealthp.push.message");
        registerAppReceiver(authReceiver, filter);

        // The notice dialog needs all of the following: an agreed state, a logged-in user with an
        // identity number, and indexModalEnable set to "1".
        if (!TextUtils.isEmpty(agreementFlag) && TextUtils.equals("1", agreementFlag)) {

            if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
                //如果当前用户不为空，查询是否有弹窗
                if (configData != null) {
                    if (!TextUtils.isEmpty(configData.indexModalEnable) && TextUtils.equals("1", configData.indexModalEnable)) {
                        showNoticeDialog(configData.indexModalUrl);
                    }
                }
            }
        }

        TPreferences.getInstance().getStringData("remind_report");
        // The app-style query runs for any user with an identity number, whether or not the
        // agreement flag is set.
        if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
            queryAppVersion();
        }
        // parseIntent runs last, so a quit or notification intent is acted on after the tabs and
        // receivers are in place.
        checkPermission();
        parseIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the online-status observer and releases image caches and the pending version
        // task so they do not outlive the activity.
        registerObservers(false);
        // 注销广播
        if (authReceiver != null) unregisterReceiver(authReceiver);
        shutdownImageLoader();
        CacheManage.getInstance().clearCache();
        System.gc();
        AsyncTaskUtil.cancelTask(versionTask);
        versionTask = null;
    }

    /**
     * Back does not pop fragments or finish this activity; it goes straight to the app exit
     * helper.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        AbsNimLog.d("dev->", "onNewIntent");
        // The activity is single-top, so new launches arrive here; the stored intent is replaced
        // first because parseIntent and onResume both read getIntent().
        setIntent(intent);
        parseIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which starts a new version check only after the old one has
        // finished or been cancelled here.
        AsyncTaskUtil.cancelTask(versionTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 is the storage request tied to the update download; when it is granted, the APK
        // download of the running version task resumes.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请权限成功
                if (versionTask != null) {
                    // When storage is denied for good, a dialog shown after 500 ms offers the
                    // system settings page, since no request dialog will appear again.
                    versionTask.getUpdateVersion().downloadApk();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //延迟显示提示框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final CommonDialog dialog = new CommonDialog(context);
                        dialog.setTitleText("获取权限提示").setMessage("存储权限被拒绝，无法使用")
                                .setPositiveText("去授权").setNegativeText("取消").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                openAppSettings();
                            }

                            @Override
                            public void onNegativeClick() {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }, 500);
            }
        }
        // Every permission result, including codes other than 12, is passed on to each attached
        // fragment so they can handle their own requests.
        List<Fragment> fragmentS = getSupportFragmentManager().getFragments();
        if (fragmentS == null)
            return;
        for (Fragment f : fragmentS) {
            if (f != null)
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(agreementFlag) && TextUtils.equals("1", agreementFlag)) {

            // Starts at most one CheckVersionTask at a time: a new one is made only when none
            // exists or the last one is finished.
            if (versionTask == null) {
                versionTask = new CheckVersionTask(this, app2.getStoreDir(), false);
                versionTask.execute();
            } else {
                if (AsyncTaskUtil.isTaskFinished(versionTask)) {
                    versionTask = null;
                    versionTask = new CheckVersionTask(this, app2.getStoreDir(), false);
                    versionTask.execute();
                }
            }

            Intent intent1 = getIntent();
            if (intent1 != null) {
                // Handles a pending call intent in the same way as parseIntent; the extra is
                // removed so the next resume does not open the call screen a second time.
                if (intent1.hasExtra("INTENT_ACTION_AVCHAT")
                        && AVChatProfile.getInstance().isAVChatting()) {
                    AbsNimLog.d("dev->", "MainTabActivity AVChatActivity");
                    // 有呼叫/被叫
                    intent1.removeExtra("INTENT_ACTION_AVCHAT");
                    Intent localIntent = new Intent();
                    localIntent.setClass(MainTabActivity.this, AVChatActivity.class);
                    startActivity(localIntent);
                }
            }
        }

    }

    /**
     * Copies all extras of the given intent into a launch intent; the single-top and clear-top
     * flags reuse a running instance, which then gets onNewIntent instead of onCreate.
     */
    public static void startWithIntent(Context context, Intent intent) {
        Intent in = new Intent();
        in.setClass(context, MainTabActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent != null) {
            in.putExtras(intent);
        }

        context.startActivity(in);
    }

    /**
     * The quit extra is read by parseIntent only for its presence, so logout follows whether quit
     * is true or false.
     */
    public static void startWithQuit(Context context, boolean quit) {
        Intent in = new Intent();
        in.putExtra("APP_QUIT", quit);
        startWithIntent(context, in);
    }

    /**
     * Handles one launch action per call, checked in this order: quit, IM message notification,
     * ongoing call, call notification account. It returns true when one was handled, and each
     * handled extra is removed so a later call does not repeat it.
     */
    public final boolean parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("APP_QUIT")) {
            intent.removeExtra("APP_QUIT");
            logout();
            return true;
        }
        // Only one-to-one sessions open a chat; other session types remove the extra and still
        // count as handled.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            switch (message.getSessionType()) {
                case P2P:
                    AbsNimLog.d("dev->", "MainTabActivity EXTRA_NOTIFY_CONTENT startP2PSession:" + message.getSessionId());
                    SessionHelper.startP2PSession(MainTabActivity.this, message.getSessionId());
                    break;
                default:
                    break;
            }
            return true;
        } else if (intent.hasExtra("INTENT_ACTION_AVCHAT")
                && AVChatProfile.getInstance().isAVChatting()) {
            AbsNimLog.d("dev->", "MainTabActivity AVChatActivity");
            // 有呼叫/被叫
            intent.removeExtra("INTENT_ACTION_AVCHAT");
            Intent localIntent = new Intent();
            localIntent.setClass(MainTabActivity.this, AVChatActivity.class);
            startActivity(localIntent);
            return true;
        } else {
            // A call notification without an ongoing call opens a chat with the caller's account,
            // but only when both the flag extra and a non-empty account are present.
            String account = intent.getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
            if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) && !TextUtils.isEmpty(account)) {
                AbsNimLog.d("dev->", "MainTabActivity EXTRA_ACCOUNT startP2PSession:" + account);
                intent.removeExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION);
                SessionHelper.startP2PSession(MainTabActivity.this, account);
                return true;
            }
        }

        return false;
    }

    /**
     * 注册/注销同时在线状态观察者
     */
    public final void registerObservers(boolean register) {
        // The same observer instance is used for both register and unregister, so passing false
        // removes exactly what true added.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    public Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Reacts only to statuses after which the SDK will not log in again by itself. The
            // shared canKickOut flag is cleared before logging out, so repeated events do nothing
            // while it stays false.
            if (code.wontAutoLogin()) {
                if (Constants.canKickOut) {
                    Constants.canKickOut = false;
                    MainTabActivity.this.kickOut(code);
                }
            }
        }
    };

    /**
     * A password error shows the login-failed toast, and every other status is only logged; both
     * paths then log out.
     */
    public final void kickOut(StatusCode code) {
        AbsNimLog.d("dev->", "MainTabActivity kickOut:" + code);
        if (code == StatusCode.PWD_ERROR) {
            ToastHelper.showToast(MainTabActivity.this, R.string.login_failed);
        } else {
            AbsNimLog.i("Auth", "Kicked!");
        }

        logout();
    }

    /**
     * Broadcasts the logout action that authReceiver handles, clears the saved token and session
     * data, and opens the login screen in kicked-out mode.
     */
    public final void logout() {
        Intent intent = new Intent();
        intent.setAction("com.dallavan.hcn.pub.logout.action");
        sendBroadcast(intent);//发送注销广播

        Preferences.saveUserToken("");
        // 将配置清空
        LogoutHelper.logout();

        LoginActivity.launchWithKickOut(MainTabActivity.this, true);
    }

    public void exitApp() {
        ExitUtil.ExitApp(this);
    }

    /**
     * 查询app版本类型
     */
    public QueryAppVersionTask queryVersionTask;

    /**
     * Each call replaces queryVersionTask with a new task, and nothing here cancels the previous
     * one.
     */
    public final void queryAppVersion() {
        queryVersionTask = new QueryAppVersionTask();
        queryVersionTask.execute();
    }

    class QueryAppVersionTask extends AsyncTask<Void, Void, ResultModel<VersionModel>> {

        public QueryAppVersionTask() {
        }

        @Override
        public ResultModel<VersionModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // Reads currentUser on the worker thread; the caller in onCreate checks that the user
            // is set before starting this task.
            map.put("loginName", AppApplication.currentUser.loginName);
            ResultModel<VersionModel> md = HttpApiJieyi.postMapList(context, VersionModel.class, "appStyle/queryAppStyle", map);
            return md;
        }

        @Override
        public void onPostExecute(ResultModel<VersionModel> result) {
            super.onPostExecute(result);
            // Only a statue of 1 is acted on. A style of "1" opens the elder web version for this
            // user's identity number; other non-empty styles do nothing, and missing data or an
            // empty style opens the version selection dialog.
            if (result.statue == 1) {
                if (result.data != null && !TextUtils.isEmpty(result.data.getStyle())) {
                    //app版本类型，1是长辈版
                    if (TextUtils.equals("1", result.data.getStyle())) {
                        //跳转H5长辈版
                        Intent intent = new Intent(activityContext, WebViewActivity.class);
                        intent.putExtra("url", URLUtil.getBaseUrl() + "jy-old-h5/#/index?identifyNo="
                                + AppApplication.currentUser.identifyNo);
                        intent.putExtra("title", "长辈版");
                        startActivity(intent);
                    }
                } else {
                    showVersionDialog();
                }
            }
        }
    }

    /**
     * 查询公告，公告开启时弹窗显示
     */
    class GetNoticeTask extends AsyncTask<Void, Void, ResultModel<NoticeModel>> {

        /**
         * Posts an empty parameter map; a success result whose status flag is true shows the
         * notice page in the same dialog used by onCreate.
         */
        @Override
        public ResultModel<NoticeModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            return HttpApiJieyi.postMapList(context, NoticeModel.class, "app/notice/query", map);
        }

        @Override
        public void onPostExecute(ResultModel<NoticeModel> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                if (result.data != null && result.data.isStatus()) {
                    showNoticeDialog(result.data.getUrl());
                }
            }
        }
    }

    /**
     * The dialog is created once and reused, so later calls only show it again.
     */
    public final void showVersionDialog() {
        if (versionDialog == null) {
            versionDialog = new SelectVersionDialog(MainTabActivity.this);
        }
        versionDialog.show();
    }


    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up open the system app-details screen for this package; older levels fall back
        // to the legacy settings activity.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * 切换 Fragment
     */
    public boolean switchFragment(Fragment fromFragment, Fragment nextFragment, int containerViewId) {
        // The check compares class simple names, not instances, so switching from a
        // JieyiHomeFragment to another JieyiHomeFragment returns false with no transaction.
        if (currentFragment != null) {
            if (currentFragment.getClass().getSimpleName().equals(nextFragment.getClass().getSimpleName()))
                return false;
        }

        //判断是否为首页【第一个Tab】
        if (nextFragment instanceof JieyiHomeFragment) {
            // The home tab asks for dark status bar text; if that is refused, the bar turns black
            // so light text stays readable, and otherwise it turns white. Other tabs use a fixed
            // blue.
            if (!StatusBarUtil.setStatusBarDarkText(this, true)) {
                StatusBarUtil.setStatusBarColor(this, Color.BLACK);
            } else {
                StatusBarUtil.setStatusBarColor(this, Color.WHITE);
            }

        } else {//其他页面
            StatusBarUtil.setStatusBarColor(this, 0xFF0EA5EC);
        }

        // Set before the commit, so the click listener's equality check sees the new fragment at
        // once.
        currentFragment = nextFragment;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fromFragment != null) {
            fragmentTransaction.hide(fromFragment);//隐藏
        }

        // Fragments are hidden and shown rather than replaced, so each keeps its views and state;
        // the first visit to a tab adds it to the container.
        if (nextFragment.isAdded()) {
            fragmentTransaction.show(nextFragment);//显示页面
        } else {
            fragmentTransaction.add(containerViewId, nextFragment);//添加
        }
        fragmentTransaction.commit();

        return true;
    }


    public final void showNoticeDialog(String url) {
        // A new full-screen dialog is built on every call and replaces the noticeDialog reference,
        // so the dismiss button closes the latest one.
        noticeDialog = new Dialog(context, R.style.dialog_fullscreen);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind, null);

        WebView webView = (WebKitView) view.findViewById(R.id.wv);
        webView.getSettings().setBlockNetworkImage(false);//解决图片不显示
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.loadUrl(url);

        LinearLayout agree = (LinearLayout) view.findViewById(R.id.ll_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

        // The width is set to the screen width in pixels so the full-screen dialog style is not
        // shrunk to the content width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeDialog.setContentView(view, layoutParams);
        noticeDialog.show();
    }

    /**
     * 释放ImageLoader
     */
    public final void shutdownImageLoader() {
        ImageLoader.shutdown();
    }

    /**
     * 二维码扫描
     */
    public void startCapture() {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("title", "扫一扫");
        startActivityForResult(intent, 11111);
    }

    /**
     * 处理广播消息
     */
    public BroadcastReceiver authReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout the home tab is forced back into view, then each attached BaseFragment
            // gets onLogout before the user data is cleared.
            if (intent.getAction().equals("com.dallavan.hcn.pub.logout.action")) {
                //退出登录，状态变更为未登录
                homeTab.performClick();
                selectTab(0);
                for (Fragment f : fragments) {
                    if (f.isAdded()) {
                        if (f instanceof BaseFragment) {
                            ((BaseFragment) f).onLogout();
                        }
                    }
                }

                // A failure while clearing user data is only printed, so the rest of the logout
                // flow goes on.
                try {
                    AppApplication.clearUserData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.dallavan.hcn.pub.login.action")) {
                //登录，通知已添加的页面刷新
                for (Fragment f : fragments) {
                    if (f.isAdded()) {
                        // Login is passed to attached fragments as a fake activity result with
                        // request code 0 and result code 99, which they can treat as a refresh
                        // signal.
                        f.onActivityResult(0, 99, null);
                    }
                }
            }
        }
    };

    /**
     * Its public fields must be set before the click: it dismisses the activity's reportDialog
     * and, when the box is ticked, writes the remind_report preference.
     */
    public static class ReportRemindCloseListener implements View.OnClickListener {
        public CheckBox remindCheckBox;
        public MainTabActivity activity;

        @Override
        public void onClick(View view) {
            activity.reportDialog.dismiss();
            //勾选后不再提醒
            if (remindCheckBox.isChecked()) {
                TPreferences.getInstance().setStringData("remind_report", "不提醒");
            }
        }
    }

    /**
     * The span's activity field must be set before it is drawn or clicked; it opens the privacy
     * policy in the web view and draws the link in the theme colour with no underline.
     */
    public static class PrivacyPolicySpan extends ClickableSpan {
        public MainTabActivity activity;

        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "https://portal.example/lic.html");
            intent.putExtra("title", "隐私政策");
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(activity.getResources().getColor(R.color.theme_color));
            paint.setUnderlineText(false);
        }
    }

    /**
     * Works like the privacy span but opens the service agreement page.
     */
    public static class ServiceAgreementSpan extends ClickableSpan {
        public MainTabActivity activity;

        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "https://portal.example/agreement.html");
            intent.putExtra("title", "服务协议");
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(activity.getResources().getColor(R.color.theme_color));
            paint.setUnderlineText(false);
        }
    }

    /**
     * Dismisses the agreement dialog, stores "1" under the agreement key, then asks for the phone
     * permission and starts the third-party SDKs through a new AppApplication instance.
     */
    public static class AgreeListener implements View.OnClickListener {
        public MainTabActivity activity;

        @Override
        public void onClick(View view) {
            activity.agreementDialog.dismiss();
            //记录已同意协议
            TPreferences.getInstance().setStringData("agreement", "1");
            // agreementFlag is not updated here, so the checks in onResume keep the value read in
            // onCreate until the activity is created again.
            activity.checkPermission();
            new AppApplication().initThirdPartySdks();
        }
    }

    /**
     * Declining closes the dialog and finishes this activity without storing any agreement value.
     */
    public static class DisagreeListener implements View.OnClickListener {
        public MainTabActivity activity;

        @Override
        public void onClick(View view) {
            activity.agreementDialog.dismiss();
            activity.finish();
        }
    }
}
