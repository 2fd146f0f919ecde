/*
 * Startup code for the app process: onCreate reads a stored agreement flag and, only when it
 * equals "1", calls initThirdPartySdks, which sets up analytics, push, the IM client and its UI
 * and call kits, and the nursing module, then loads hospital data in the background, annotates and
 * sorts it, and stores it. Static fields hold process-wide state that other screens read: the
 * logged-in user, the IM account and token, the running IM login task, and a count of started
 * activities. IM login runs as a task that fetches an app key, looks up or registers the IM user
 * on the server, and then logs in through NimUIKit. The nursing module's listener routes its
 * requests for user, patient and appointment into this app's screens; before opening hospital
 * selection, QueryArchivesTask checks that the hospital holds an archive. Device binding is posted
 * on a delayed timer and stops being scheduled once the server confirms it.
 */
package com.dallavan.hcn.jieyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.NursingChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.archives.NewArchivesActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.common.util.crash.AppCrashHandler;
import com.dallavan.hcn.jieyi.contact.ContactHelper;
import com.dallavan.hcn.jieyi.event.DemoOnlineStateContentProvider;
import com.dallavan.hcn.jieyi.main.User;
import com.dallavan.hcn.jieyi.main.config.preference.Preferences;
import com.dallavan.hcn.jieyi.main.config.preference.UserPreferences;
import com.dallavan.hcn.jieyi.model.DeviceVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiBindDeviceRequest;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDevice;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.model.jieyi.QueryArchivesModel;
import com.dallavan.hcn.jieyi.model.jieyi.YWZEnableHospitals;
import com.dallavan.hcn.jieyi.push.DemoMixPushMessageHandler;
import com.dallavan.hcn.jieyi.push.PushContentProvider;
import com.dallavan.hcn.jieyi.session.SessionHelper;
import com.dallavan.hcn.jieyi.util.ActivityManager;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DeviceUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.SystemUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.logic.NursingLogic;
import com.dallavan.hcn.jieyi.view.CommonDialog;
import com.iflytek.core_lib.XFXY;
import com.dramevan.hlmodule.c.BSINCPHandleListener;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.model.BSAppointmentInfoBean;
import com.dramevan.hlmodule.model.BSPatientBean;
import com.dramevan.hlmodule.model.BSUserInfoBean;
import com.dramevan.hlmodule.model.HLCallBackBean;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.ActivityMgr;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.commonsdk.UMConfigure;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xlibs.utils.LogCat;

/**
 * A single instance exists per process; onCreate stores it in the static instance field so static
 * helpers can reach a Context without being passed one.
 */
public class AppApplication extends BaseApplication {


    /**
     * Assigned at the start of onCreate; getAppContext dereferences it, so calling any static
     * helper that uses getAppContext before onCreate throws a NullPointerException.
     */
    public static AppApplication instance;

    /**
     * Keeps the most recent IM login task so startImLogin can cancel it before it starts a
     * replacement.
     */
    public static IMLoginTask imLoginTask;

    /**
     * clearUserData resets these to empty strings, not null, so callers can compare them without a
     * null check.
     */
    public static String loginAccount = "";
    public static String loginToken = "";



    /**
     * 已登录用户
     */
    public static JieyiUser currentUser = null;


    public static String deviceKey = null;

    static {
        // Static initialiser that runs once when the class loads, before onCreate, so every
        // SmartRefreshLayout created afterwards gets these default header and footer creators.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Sets the primary colours on each layout as its header is created: white as the
                // background colour and black as the accent colour.
                layout.setPrimaryColorsId(new int[]{R.color.white, android.R.color.black});
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // The footer's arrow and progress drawables are sized to 20 (units are the
                // library's).
                return new ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });
    }

    /**
     * Clears the persisted session and the bitmap cache first, then resets the in-memory fields.
     * After this returns, isUserLoggedIn reports false.
     */
    public static void clearUserData() {
        LocalDataUtil.getInstance().clearSession();
        BitmapUtil.clearCache();
        loginAccount = "";
        loginToken = "";
        currentUser = null;
    }

    /**
     * Throws if called before onCreate has set instance.
     */
    public static Context getAppContext() {

        return instance.getApplicationContext();
    }

    /**
     * Login state depends only on currentUser being non-null; neither the login token nor the IM
     * state is consulted.
     */
    public static boolean isUserLoggedIn(){
        return currentUser != null;
    }

    /**
     * MultiDex.install must follow super.attachBaseContext so that classes in secondary dex files
     * can be loaded before onCreate runs code that needs them.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public String getTag() {
        // Fixed tag handed to BaseApplication through this override.
        return "hcn_pub_minhang";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Reads the consent flag from the "agreement" key. An unset key gives an empty value,
        // which fails the check below.
        agreement = TPreferences.getInstance().getStringData("agreement");


        // 用户同意协议后才初始化第三方 SDK
        if (!TextUtils.isEmpty(agreement) && TextUtils.equals("1", agreement)) {


            // With any other flag value, no SDK is set up at this start and LocalDataTask does not
            // run, so hospital data is not refreshed. The lifecycle counter below is registered in
            // both cases.
            initThirdPartySdks();
        }

        // Registered whatever the consent flag holds. The counter tracks activities that have
        // started but not yet stopped.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (getActivityCount(AppApplication.this) == 0) {
                }
                // Pairs with the decrement in onActivityStopped. Because lifecycle callbacks run
                // on the main thread, the counter needs no locking.
                incrementActivityCount(AppApplication.this);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrement comes before the check, so the toast fires when the last visible
                // activity stops outside a configuration change, i.e. the user left the app.
                decrementActivityCount(AppApplication.this);
                if (getActivityCount(AppApplication.this) == 0 && !activity.isChangingConfigurations()) {
                    // Short toast, shown on the stopping activity's context, warning the user that
                    // they have left the app and should not type account details elsewhere.
                    Toast.makeText(activity, "您当前已离开康途，请谨慎操作，勿在非我司客户端界面输入账号、密码等信息。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Verbose log entries are tagged with the activity's toString, so each instance
                // can be told apart in the log.
                Log.v(activity.toString(), "onActivitySaveInstanceState--");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v(activity.toString(), "onActivityDestroyed--");
            }
        });
    }

    /**
     * Holds the consent flag read in onCreate; "1" is the only value that lets the SDKs
     * initialise.
     */
    public String agreement;

    /**
     * These static accessors take the application as an argument and act on that instance's
     * counter.
     */
    public static int getActivityCount(AppApplication app) {
        return app.activityCount;
    }

    /**
     * Number of started but not yet stopped activities. It is changed only through the two static
     * helpers below, always from lifecycle callbacks.
     */
    public int activityCount = 0;

    public static int incrementActivityCount(AppApplication app) {
        // Post-increment, so the returned value is the count before the change; the callers shown
        // ignore it. The decrement helper below behaves the same way.
        return app.activityCount++;
    }

    public static int decrementActivityCount(AppApplication app) {
        return app.activityCount--;
    }

    /**
     * Order matters here: build flags first, then push, then core components (which may schedule
     * device binding that reads the push registration ID), then the data load, and then IM, in
     * which the UI kit must come before the call kit.
     */
    public void initThirdPartySdks() {
        // Starts analytics for a phone device type with null for the key, channel and secret
        // arguments, and turns off its logging.
        UMConfigure.init(getAppContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);

        // Every package other than com.dallavan.hcn.jieyi enables crash reporting and tags the
        // version, e.g. tag "X" with version name "1.2" becomes "X-1.2".
        if (!TextUtils.equals(getAppContext().getPackageName(), "com.dallavan.hcn.jieyi")) {
            Constants.ENABLE_BUGLY = true;
            Constants.VERSION_TAG = Constants.VERSION_TAG+"-"+AppInfoUtil.getVersionName(getAppContext());
        }

        // The staging package sets FOR_PREP. That flag bypasses the restricted-device early return
        // below and turns on the crash handler at the end of this method.
        if (TextUtils.equals(getAppContext().getPackageName(), "com.dallavan.hcn.staging")) {
            // 预发
            Constants.FOR_PREP = true;
        }

        // When the device is restricted and FOR_PREP is false, the method returns here. Push, core
        // components, LocalDataTask, IM and the other SDKs then never start. For example, on a
        // restricted device running the release package, only analytics and the build flags above
        // take effect.
        boolean enableNIM = DeviceUtil.isRestrictedDevice();
        if (!Constants.FOR_PREP){
            if (enableNIM){
                return;
            }
        }
        JPushInterface.setDebugMode(false);
        // Push is initialised before initCoreComponents. Device binding, scheduled 15 s later from
        // there, reads the push registration ID and posts nothing while that ID is empty.
        JPushInterface.init(getAppContext());


        //核心仓库
        initCoreComponents();


        // Started after initCoreComponents has loaded the session, so onPostExecute can read
        // currentUser.
        new LocalDataTask().execute();


        // IMCache needs its context before buildLoginInfo runs in the next line, because
        // buildLoginInfo writes the cached account.
        IMCache.setContext(getAppContext());

        // Passes the saved IM credentials, or null when none are saved. This call runs in every
        // process that reaches it, while the UI setup below runs only in the main process.
        NIMClient.init(getAppContext(), buildLoginInfo(), NimSDKOptionConfig.getSDKOptions(getAppContext()));

        // Pinyin, the UI kit, notifications, the init manager and the call kit are set up only in
        // the main process. The nursing module and XFXY below run in every process that gets this
        // far.
        if (NIMUtil.isMainProcess(getAppContext())) {
            NIMPushClient.registerMixPushMessageHandler(new DemoMixPushMessageHandler());
            // init pinyin
            PinYin.init(getAppContext());
            PinYin.validate();
            // 初始化UIKit模块
            initNimUiKit();
            // Applies the user's saved notification on/off choice as soon as the kit is ready.
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
            NIMInitManager.getInstance().init(true);


            // avchat kit
            initAvChatKit();

        }
        initBsIncpManager();
        XFXY.getInstance().initSDK(getAppContext());

        if (Constants.FOR_PREP) {
            // The custom crash handler is installed only for the staging build.
            AppCrashHandler.init(getAppContext());
        }

    }

    /**
     * 基础仓库中初始化的内容
     */
    public void initCoreComponents() {
        // From API 20 on, installs a VmPolicy built with no detections, which replaces any
        // VM-level StrictMode checks set earlier in the process.
        if (Build.VERSION.SDK_INT >= 20) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        // A single debuggable check drives both loggers, so debug logging is on exactly when the
        // installed app is debuggable.
        boolean isDebugApp = SystemUtil.isDebuggable(this);

        LogCat.setDebug(isDebugApp);

        LogUtil.enabled = isDebugApp;


        // Must run before the isUserLoggedIn check at the end of this method, which reads
        // currentUser.
        LocalDataUtil.getInstance().loadSessionState();

        // A second lifecycle registration that records created activities in ActivityManager and
        // removes them when destroyed. Activities created before this method runs are not
        // recorded.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
            }
        });

        if (isUserLoggedIn()) {
            // 15 * 1000 = 15000 ms, so the binding request fires 15 seconds after startup, and
            // only when a user is already logged in.
            scheduleDeviceBinding(currentUser.loginName, 15 * 1000);
        }
    }

    /**
     * A static nested class, so it holds no reference to the application. appKey is written in
     * doInBackground and read in onPostExecute, and AsyncTask makes that write visible to the main
     * thread.
     */
    private static class IMLoginTask extends AsyncTask<Void, Void, ResultModel<User>> {
        public String appKey = null;
        public AbortableFuture<LoginInfo> loginFuture;
        @Override
        public ResultModel<User> doInBackground(Void... voids) {
            // If the key request fails or returns empty data, the task returns null and
            // onPostExecute attempts no login.
            ResultModel<String> appKeyResult = HttpApiJieyi.requestModel("yxim/appKey", 3);
            if (appKeyResult == null || StringUtil.isEmpty(appKeyResult.data)) {
                return null;
            } else {
                appKey = appKeyResult.data;
            }

            // First looks up an existing IM account for the user's login name. Only when that
            // returns no data does it register one, using the login name and the real name. Both
            // calls require LocalDataUtil to hold a non-null user.
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("appID", "YOUR_IM_APP_ID");
            paramsMap.put("principal", LocalDataUtil.getInstance().getUser().loginName);
            ResultModel<User> result = HttpApiJieyi.postMapList(AppApplication.getAppContext(), User.class, "yxim/get", paramsMap, 3);
            if (result != null && result.data != null) {
                return result;
            } else {
                HashMap<String, Object> registerParams = new HashMap<>();
                registerParams.put("appID", "YOUR_IM_APP_ID");
                registerParams.put("principal", LocalDataUtil.getInstance().getUser().loginName);
                registerParams.put("nickName", LocalDataUtil.getInstance().getUser().realName);

                // The registration result is returned as is and may be null; onPostExecute checks
                // it before use.
                result = HttpApiJieyi.postMapList(AppApplication.getAppContext(), User.class, "yxim/register", registerParams, 3);
                return result;
            }
        }

        @Override
        public void onPostExecute(ResultModel<User> result) {
            super.onPostExecute(result);

            // Logs in only when the server returned user data. The uid, the token and the app key
            // from the first request make up the LoginInfo.
            if (null != result && null != result.data) {
                final String uid = result.data.uid;
                final String token = result.data.token;
                loginFuture = NimUIKit.login(new LoginInfo(uid, token, appKey), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // Saving the uid and token lets buildLoginInfo return them on the next
                        // start, so the IM client can log in with stored credentials. IM_LOGGED_IN
                        // becomes true only on this success path.
                        IMCache.setAccount(uid);
                        Preferences.saveUserAccount(uid);
                        Preferences.saveUserToken(token);
                        refreshNotificationConfig();
                        Constants.IM_LOGGED_IN = true;
                        Log.e("NimUIKit", "Success");
                    }

                    @Override
                    public void onFailed(int i) {

                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
            }
        }
    }

    public final void initBsIncpManager() {
        if (Constants.FOR_PREP) {
            String preValue = TPreferences.getInstance().getStringData("nurse_test");
            if (TextUtils.equals(preValue, "false")) {
            }
        }
        // Registers a single listener through which the nursing module asks the app for user data,
        // login, patient choice and appointment hand-off. The string and number passed after it
        // are passed through unchanged.
        BSINCPManager.getInstance(getAppContext()).init(new BSINCPHandleListener() {


            @Override
            public void getUserInfo(
                    Activity requestActivity,
                    IHLCallBack<BSUserInfoBean> hlCallBack,
                    boolean isSecondary) {
                // Stores the module's callback on NursingLogic, then asks NursingLogic to report
                // user info with null and false; the answer reaches the module through that stored
                // callback.
                NursingLogic.getInstance().setSecondaryUserCallback(hlCallBack);
                NursingLogic.getInstance().notifyUserInfo(null, false);
            }

            @Override
            public void login(
                    Activity requestActivity,
                    IHLCallBack<BSUserInfoBean> hlCallBack,
                    boolean isSecondary) {
                // Stores the callback as the primary-user callback before opening LoginActivity,
                // so the result can be returned after the login screen completes.
                NursingLogic.getInstance().setPrimaryUserCallback(hlCallBack);
                Intent intent = new Intent(requestActivity, LoginActivity.class);

                requestActivity.startActivity(intent);
            }

            // Returns false in both branches. When no user is logged in, the module is answered at
            // once with code "401" and no screen opens; otherwise the callback is stored and the
            // card chooser opens.
            @Override
            public boolean selectResident(Activity requestActivity, IHLCallBack<BSPatientBean> hlCallBack) {
                //返回就诊人
                if (currentUser != null) {
                    NursingLogic.getInstance().setPatientCallback(hlCallBack);
                    Intent intent = new Intent(requestActivity, NursingChooseCardActivity.class);
                    requestActivity.startActivity(intent);
                    return false;
                } else {
                    HLCallBackBean<BSPatientBean> resBean = new HLCallBackBean<>();
                    resBean.code = "401";
                    resBean.msg = "未登录";
                    hlCallBack.callBack(resBean);
                    return false;
                }

            }

            @Override
            public void goAuth(
                    Activity requestActivity,
                    String appId,
                    String orgCode,
                    String idCardNo,
                    String patientName,
                    IHLCallBack<Integer> hlCallBack) {
            }

            @Override
            public void toAppointment(Activity requestActivity, BSAppointmentInfoBean infoBean,
                                      BSPatientBean selectedPatient,
                                      IHLCallBack<Void> callBack) {
                // Requires a logged-in user, an orgCode and a patient ID card. orgCode is checked
                // first, so when both are missing the message names only orgCode; for example, an
                // empty orgCode answers with code "-1" and a message that begins with "orgCode".
                if (currentUser != null) {
                    if (infoBean == null || TextUtils.isEmpty(infoBean.orgCode)
                            || selectedPatient == null || TextUtils.isEmpty(selectedPatient.patientIDCard)) {
                        HLCallBackBean<Void> resBean = new HLCallBackBean<>();
                        String temp = "";
                        if (infoBean == null || TextUtils.isEmpty(infoBean.orgCode)) {
                            temp = "orgCode";
                        } else if (selectedPatient == null || TextUtils.isEmpty(selectedPatient.patientIDCard)) {
                            temp = "patientIDCard";
                        }
                        resBean.code = "-1";
                        resBean.msg = temp + "参数缺失！";
                        callBack.callBack(resBean);
                    } else {
                        // The intent is prepared now but not started. QueryArchivesTask starts it
                        // only when the archive query returns code "00000". FLAG_ACTIVITY_NEW_TASK
                        // is added to the intent.
                        Intent intent = new Intent(requestActivity, PMSelectHospitalActivity.class);
                        intent.putExtra("type", "cloud");
                        intent.putExtra("card", selectedPatient.patientIDCard);
                        intent.putExtra("hospitalCode", infoBean.orgCode);
                        intent.putExtra("info", infoBean);
                        intent.putExtra("patient", selectedPatient);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The archive query uses the org code mapped from the hospital code, while
                        // the intent keeps the module's original orgCode as hospitalCode.
                        String orgCode = LocalDataUtil.getInstance().getOrgCodeByHospitalCode(infoBean.orgCode);
                        String cardNo = selectedPatient.patientIDCard;
                        new QueryArchivesTask(orgCode, cardNo, intent, requestActivity).execute();
                    }

                } else {
                    HLCallBackBean<Void> resBean = new HLCallBackBean<>();
                    resBean.code = "401";
                    resBean.msg = "未登录";
                    callBack.callBack(resBean);
                }

            }
        }, "YOUR_INCP_APP_ID", 3);
    }

    /**
     * An inner (non-static) task that fetches hospital and feature lists in the background.
     * onPostExecute merges them on the main thread and saves the result.
     */
    class LocalDataTask extends AsyncTask<Void, Void, Void> {

        public List<JieyiHospital> hospitals;

        public JieyiElectronicCard electronicCard;

        public YWZEnableHospitals ywzEnableHospitals;

        public YWZEnableHospitals chinaPayEnableHospitals;

        public List<JieyiHospital> xfHospitals;

        @Override
        public Void doInBackground(Void... params) {

            //获取禁止挂号的医院

            ResultModel<String> rm = HttpApiJieyi.requestModel("base-platform/app/properties?key=PATIENT_MINI_APP_RELEASE", 1, true);
            // Parses nested JSON. The data is an array whose first element's "value" is a JSON
            // object text holding DENTY_CREATE_CARD_HOSP_LIST, which is itself an array of
            // strings; for example, a value of {"DENTY_CREATE_CARD_HOSP_LIST":["A","B"]} saves the
            // list [A, B]. An empty list is not saved, and parse errors are caught and only
            // printed.
            if (rm != null
                    && !TextUtils.isEmpty(rm.data)) {
                try {
                    JSONArray array = JSON.parseArray(rm.data);
                    if (array != null && array.size() > 0) {
                        String arrayStr = array.getJSONObject(0).getString("value");
                        if (!TextUtils.isEmpty(arrayStr)) {
                            JSONObject jsonObject = JSON.parseObject(arrayStr);
                            String hospListStr = jsonObject.getString("DENTY_CREATE_CARD_HOSP_LIST");
                            if (!TextUtils.isEmpty(hospListStr)) {
                                List<String> lst = JSON.parseArray(hospListStr, String.class);
                                if (lst != null && lst.size() > 0) {
                                    LocalDataUtil.getInstance().saveList("DENTY_CREATE_CARD_HOSP_LIST", lst);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            HashMap<String, Object> paramsMap = new HashMap<>();
            ResultModel<List<JieyiHospital>> result = HttpApiJieyi.requestMapModelWithCls(AppApplication.getAppContext(), JieyiHospital.class,
                    "schedule/hospitals", paramsMap);
            // Keeps the list only when the request succeeded (statue 1) and is not empty;
            // otherwise hospitals stays null and nothing is saved in onPostExecute.
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                hospitals = result.list;
            }

            ResultModel<YWZEnableHospitals> ywzResult = HttpApiJieyi.requestObjectModel(YWZEnableHospitals.class,
                    "publish/jyproperty/xf_ywz_hospital.json", 3);
            // Comma-separated hospital codes that get enableYWZ. The next request supplies the
            // codes that get enableNumberWallet.
            if (ywzResult.statue == 1 && ywzResult.data != null) {
                ywzEnableHospitals = ywzResult.data;
            }

            ResultModel<YWZEnableHospitals> chinaPayResult = HttpApiJieyi.requestObjectModel(YWZEnableHospitals.class,
                    "publish/jyproperty/chinapay_online_hospital.json", 3);
            if (chinaPayResult != null && chinaPayResult.statue == 1 && chinaPayResult.data != null) {
                chinaPayEnableHospitals = chinaPayResult.data;
            }

            // Local hospitals.json entries provide xfCode and xfSecretKey for each hospital code;
            // they are merged into the fetched list in onPostExecute.
            String hospitalXfInfo = CommonUtil.readFile(getAppContext(), "hospitals.json");
            if (!TextUtils.isEmpty(hospitalXfInfo)) {

                xfHospitals = JSON.parseArray(hospitalXfInfo, JieyiHospital.class);
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Splits the comma-separated codes and marks each hospital whose orgCode matches. For
            // example, "H1,H2" sets enableYWZ only on hospitals with orgCode H1 or H2. Hospitals
            // that do not match keep whatever value they were parsed with.
            if (null != ywzEnableHospitals && !TextUtils.isEmpty(ywzEnableHospitals.hospitalCode)) {
                String[] hospitalArr = ywzEnableHospitals.hospitalCode.split(",");
                if (hospitals != null && hospitals.size() > 0) {
                    for (JieyiHospital hospital : hospitals) {
                        for (String ywzHosCode : hospitalArr) {
                            if (TextUtils.equals(hospital.orgCode, ywzHosCode)) {
                                hospital.enableYWZ = true;
                            }
                        }
                    }
                }
            }

            // Same matching as above, on orgCode, but for the wallet feature list.
            if (null != chinaPayEnableHospitals && !TextUtils.isEmpty(chinaPayEnableHospitals.hospitalCode)) {
                String[] hospitalArr = chinaPayEnableHospitals.hospitalCode.split(",");
                if (hospitals != null && hospitals.size() > 0) {
                    for (JieyiHospital hospital : hospitals) {
                        for (String chinaPayHosCode : hospitalArr) {
                            if (TextUtils.equals(hospital.orgCode, chinaPayHosCode)) {
                                hospital.enableNumberWallet = true;
                            }
                        }
                    }
                }
            }

            // Matches on code, not orgCode, and copies both xf fields. If xfHospitals holds
            // duplicate codes, the last match wins.
            if (xfHospitals != null && xfHospitals.size() > 0) {
                if (hospitals != null && hospitals.size() > 0) {
                    for (JieyiHospital hospital : hospitals) {
                        for (JieyiHospital xfHospital : xfHospitals) {
                            if (TextUtils.equals(hospital.code, xfHospital.code)) {
                                hospital.xfCode = xfHospital.xfCode;
                                hospital.xfSecretKey = xfHospital.xfSecretKey;
                            }
                        }
                    }
                }
            }

            if (null != hospitals && hospitals.size() > 0) {

                // Sorts in descending order of sort: for example, values 3 and 1 put the 3 first.
                // A pair in which either value is null compares as equal.
                Collections.sort(hospitals, new Comparator<JieyiHospital>() {
                    @Override
                    public int compare(JieyiHospital o1, JieyiHospital o2) {
                        if (o1.sort != null && o2.sort != null) {
                            return o2.sort - o1.sort;
                        }
                        return 0;
                    }
                });
                // Saved only when the fetched list is non-empty, so a failed request leaves the
                // previously saved hospitals in place.
                LocalDataUtil.getInstance().saveHospitals(hospitals);
            }

            if (null != electronicCard) {
                LocalDataUtil.getInstance().saveElectronicCard(currentUser.loginName, electronicCard);
            }
        }

    }

    /**
     * Checks whether the chosen hospital holds an archive for the patient's card. Depending on the
     * result it opens nextIntent, offers to create an archive, or shows an error.
     */
    class QueryArchivesTask extends AsyncTask<Void, Void, ResultModel<QueryArchivesModel>> {
        public String hospitalCode;
        public String cardNo;
        public Intent nextIntent;
        public Activity activity;

        public QueryArchivesTask(String orgCode, String cardNo, Intent nextIntent, Activity activity) {
            hospitalCode = orgCode;
            this.cardNo = cardNo;
            this.nextIntent = nextIntent;
            this.activity = activity;
        }


        public JieyiCard matchCard;

        @Override
        public ResultModel<QueryArchivesModel> doInBackground(Void... voids) {
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            // Reads currentUser without a null check; toAppointment starts this task only when
            // currentUser is non-null.
            stringObjectHashMap.put("identifyNo", currentUser.identifyNo);

            ResultModel<List<JieyiCard>> rm = HttpApiJieyi.requestMapModelWithCls(
                    getAppContext(),
                    JieyiCard.class,
                    "person/listCard",
                    stringObjectHashMap);
            // Finds the user's card whose cardNo equals the requested one; with duplicates, the
            // last match wins. No cards, or no match, returns null, and onPostExecute then shows
            // the failure toast.
            if (null != rm && rm.statue == 1 && null != rm.list && rm.list.size() > 0) {
                for (JieyiCard card : rm.list) {
                    if (TextUtils.equals(cardNo, card.cardNo)) {
                        matchCard = card;
                    }
                }
            } else {
                return null;
            }
            if (matchCard == null) {
                return null;
            }

            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("hospitalCode", hospitalCode);

            paramsMap.put("cardNo", matchCard.cardNo);
            paramsMap.put("identityNo", matchCard.identifyNo);

            // Posts the mapped hospital code with the matched card's number and identity number to
            // the archive query path on the base URL.
            return HttpApiJieyi.postMapList(getBaseContext(), QueryArchivesModel.class,
                    URLUtil.getBaseUrl() + "manageCard/archives/query", paramsMap, 4);


        }

        @Override
        public void onPostExecute(ResultModel<QueryArchivesModel> result) {
            super.onPostExecute(result);


            if (null != result && result.statue == 1 && null != result.data) {

                // For medical or social cards the dialog only informs the user and has no negative
                // button. For other cards the positive button opens NewArchivesActivity with the
                // matched card and hospital code.
                if (TextUtils.equals("00001", result.data.getCode())) {//没有档案

                    final CommonDialog dialog = new CommonDialog(activity);

                    if (CardUtil.isMedicalOrSocialCard(matchCard)) {
                        dialog.setTitleText("提示")
                                .setMessage("未查询到档案信息，请前往服务地址相对应的社区卫生服务中心登记办理")
                                .setHideNegative(true)
                                .setPositiveText("确定")
                                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        dialog.setTitleText("提示")
                                .setMessage("医院无档案，请先建档")
                                .setPositiveText("建档")
                                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent = new Intent();
                                        intent.putExtra("cardVo", matchCard);
                                        intent.putExtra("orgCode", hospitalCode);
                                        intent.setClass(activity, NewArchivesActivity.class);
                                        activity.startActivity(intent);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else if (TextUtils.equals("00000", result.data.getCode())) {
                    // Code "00000" starts the intent prepared in toAppointment. If starting it
                    // throws, the exception is caught and the user is asked to submit again.
                    try {
                        activity.startActivity(nextIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.showToast(activity, "请再次提交");
                    }


                } else {
                    // Any other code, or a null or failed result below, gives the same failure
                    // toast.
                    ToastHelper.showToast(activity, "查询档案信息失败");
                }
            } else {
                ToastHelper.showToast(activity, "查询档案信息失败");
            }
        }
    }

    //网易云信
    public final void initAvChatKit() {
        // The local variable shadows the AVChatOptions class name. Logging out from a call screen
        // goes to MainTabActivity in quit mode.
        AVChatOptions AVChatOptions = new AVChatOptions() {
            @Override
            public void logout(Context context) {
                MainTabActivity.startWithQuit(context, true);
            }
        };
        AVChatOptions.entranceActivity = LoadingActivity.class;
        AVChatOptions.notificationIconRes = R.mipmap.ic_launcher_app;
        // ActivityMgr is initialised with the application before AVChatKit.init.
        ActivityMgr.INST.init(this);
        AVChatKit.init(AVChatOptions);

        // 设置用户相关资料提供者
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });
        // 设置群organization资料提供者
        AVChatKit.setTeamDataProvider(new ITeamDataProvider() {
            @Override
            public String getDisplayNameWithoutMe(String teamId, String account) {
                return TeamHelper.getDisplayNameWithoutMe(teamId, account);
            }

            @Override
            public String getTeamMemberDisplayName(String teamId, String account) {
                return TeamHelper.getTeamMemberDisplayName(teamId, account);
            }
        });

    }

    //网易SDK初始化
    public final LoginInfo buildLoginInfo() {
        // Returns null unless both the account and the token are saved. The cached account is
        // stored in lowercase while LoginInfo keeps the saved case; for example, "Abc" is cached
        // as "abc" and logs in as "Abc".
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            IMCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    //网易云信
    public final UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(getAppContext()) + "/app";

        return options;
    }

    public final void initNimUiKit() {
        // 初始化，使用 uikit 默认的用户信息提供者
        NimUIKit.init(getAppContext(), buildUIKitOptions());
        SessionHelper.init();
        ContactHelper.init();
        NimUIKit.setCustomPushContentProvider(new PushContentProvider());
        NimUIKit.setOnlineStateContentProvider(new DemoOnlineStateContentProvider());

    }

    //网易云信
    public static void applyNotificationConfig() {
        // When no status-bar config is saved, the default from IMCache is used and saved, so later
        // calls read it from preferences.
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config == null) {
            config = IMCache.getNotificationConfig();
            UserPreferences.saveStatusConfig(config);
        }
        NIMClient.updateStatusBarNotificationConfig(config);

    }

    /**
     * Does nothing once the "bindDevice" flag is "1". Each call otherwise creates a new Timer that
     * runs the task once, after delay milliseconds, on the timer's thread, which keeps the network
     * post off the main thread.
     */
    public static void scheduleDeviceBinding(final String username, int delay) {
        if (!TextUtils.equals(TPreferences.getInstance().getStringData("bindDevice"), "1")) {
            TimerTask deviceBindingTask = new TimerTask() {
                @Override
                public void run() {

                    JieyiBindDeviceRequest requestDeviceBind = new JieyiBindDeviceRequest();

                    DeviceVo deviceVo = DeviceUtil.getDeviceInfo(getAppContext());
                    JieyiDevice device = new JieyiDevice();
                    // The device payload is built from DeviceUtil's info: uuid as udid, model,
                    // manufacturer as vendor, and "android " followed by the version as osName.
                    device.udid = deviceVo.uuid;
                    device.type = "Android";
                    device.model = deviceVo.model;
                    device.vendor = deviceVo.manufacturer;
                    device.osName = "android " + deviceVo.version;

                    requestDeviceBind.username = username;
                    requestDeviceBind.appID = getAppContext().getPackageName();
                    requestDeviceBind.device = device;
                    requestDeviceBind.codeForNotiyPush = JPushInterface.getRegistrationID(getAppContext());

                    // Posts only when a push registration ID exists. The flag is set only when the
                    // server answers statue 1 with data "true", so any other outcome lets a later
                    // call schedule binding again.
                    if (!TextUtils.isEmpty(requestDeviceBind.codeForNotiyPush)) {
                        LogUtil.debug("Jpush", requestDeviceBind.codeForNotiyPush);

                        ResultModel<String> result = HttpApiJieyi.postObject("app/link", requestDeviceBind);
                        if (result != null && result.statue == 1 && TextUtils.equals(result.data, "true")) {
                            TPreferences.getInstance().setStringData("bindDevice", "1");
                        }
                    }
                }
            };
            new Timer().schedule(deviceBindingTask, delay);//延迟
        }

    }


    //网易云信状态变化
    static public void refreshNotificationConfig() {
        // Alias for applyNotificationConfig, called after a successful IM login.
        AppApplication.applyNotificationConfig();
    }

    /**
     * Cancels any earlier task and replaces it, so only the newest login attempt is held in
     * imLoginTask.
     */
    public static void startImLogin() {
        AsyncTaskUtil.cancelTask(imLoginTask);
        imLoginTask = null;
        imLoginTask = new IMLoginTask();
        imLoginTask.execute();
    }
}
