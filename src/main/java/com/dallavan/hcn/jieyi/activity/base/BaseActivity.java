/*
 * Serves as the shared base for the app's screens. It listens for a close broadcast and a logout
 * broadcast, registered in onCreate and released in onDestroy, and it builds and tracks one alert
 * dialog and one progress dialog. checkLoginOrRedirect keeps the clicked view and starts
 * LoginActivity with request code 100, and onActivityResult replays that click when login returns
 * RESULT_OK. checkIdentifyNo starts GetPersonInfoTask, which copies the server's identity number
 * into local storage and the in-memory current user, or opens verification when there is none. It
 * also reports pause and resume to analytics and warns the user when the app leaves the
 * foreground.
 */
package com.dallavan.hcn.jieyi.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.VerficationSingleton;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.CustomProgressDialog;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.SystemUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xlibs.utils.LogCat;
import xlibs.widget.MaterialBackgroundDetector;

public abstract class BaseActivity extends com.ralvomex.ylibs.core.BaseActivity {
    public BsoftActionBar actionBar;
    public Dialog logoutDialog;
    public Context context;
    public SparseArray<View> views = new SparseArray<View>();
    public AppApplication app;
    /**
     * A copy of AppApplication.currentUser taken in onCreate and refreshed only after a successful
     * login in onActivityResult.
     */
    public JieyiUser user;
    /**
     * Cleared in onDestroy when a subclass has set it.
     */
    public IndexUrlCache urlCache;
    /**
     * While null, showErrorMessage, showLoadFailed, showLoading, showEmpty and showNoror do
     * nothing.
     */
    public EmptyLayout emptyLayout;

    /**
     * 获取ActionBar背景
     *
     * @return
     */
    public int getActionBarBg() {
        // Colour resource read by findActionBar; subclasses override this to recolour the bar.
        return R.color.actionbar_bg;
    }

    /**
     * Handles the actions in the filter built by onCreate, checking the close action first: close
     * finishes this screen, logout is passed to loginDiglog.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getCloseAction().equals(intent.getAction())) {
                finish();
            } else if (getSSOLoginAction().equals(intent.getAction())) {
                loginDiglog(intent);
            }
        }
    };

    /**
     * Hook for subclasses, called with the logout broadcast's intent; it does nothing by default.
     */
    public void loginDiglog(Intent intent) {

    }

    /**
     * LogoutConfirmListener broadcasts this same string; a subclass returning an empty string
     * drops it from the filter.
     */
    public String getCloseAction() {
        return "com.dallavan.mhealthp.close.action";
    }

    /**
     * The intent with this action goes to loginDiglog; an empty return leaves it out of the
     * filter.
     */
    public String getSSOLoginAction() {
        return "com.dallavan.hcn.pub.logout.action";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the dialog helpers that take a context default to this activity.
        this.context = this;
        // The receiver is registered only when at least one action is non-empty, and onDestroy
        // tests the same condition before unregistering, so the two checks must stay matched.
        if (!StringUtil.isEmpty(getCloseAction()) || !StringUtil.isEmpty(getSSOLoginAction())) {
            IntentFilter myIntentFilter = new IntentFilter();
            if (!StringUtil.isEmpty(getCloseAction())) {
                myIntentFilter.addAction(getCloseAction());
            }
            if (!StringUtil.isEmpty(getSSOLoginAction())) {
                myIntentFilter.addAction(getSSOLoginAction());
            }
            registerAppReceiver(receiver, myIntentFilter);
        }
        // user is a snapshot; later changes to AppApplication.currentUser are not seen here until
        // onActivityResult refreshes it.
        this.app = (AppApplication) this.getApplication();
        this.user = AppApplication.currentUser;
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.dallavan.hcn.pub.token_invalid");
    }

    @Override
    protected void onDestroy() {
        // Nulling receiver after unregistering keeps the null check from unregistering it a second
        // time.
        if (!StringUtil.isEmpty(getCloseAction()) || !StringUtil.isEmpty(getSSOLoginAction())) {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }
        super.onDestroy();
        // Any dialog still open is dismissed so none outlives this activity's window.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        if (urlCache != null) {
            urlCache.cleanAll();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        cancelProgressDialog();
    }

    /**
     * Registers a receiver for this app's own broadcasts, so that another app can't send them.
     */
    public void registerAppReceiver(BroadcastReceiver appReceiver, IntentFilter filter) {
        // From Android 13 the not-exported flag is used; earlier versions instead accept only
        // senders that hold the permission named after this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(appReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(appReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void findActionBar() {
        // Must run after a layout containing R.id.actionbar is set, otherwise actionBar is null
        // and setBackGround throws.
        actionBar = (BsoftActionBar) findViewById(R.id.actionbar);
        actionBar.setBackGround(getResources().getColor(getActionBarBg()));
    }

    @Override
    public View addClickEffect(final View v) {
        // Fades the view to 30% alpha on press and back to full alpha on release or cancel, each
        // fade lasting 150 ms.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateAlphaFor(BaseActivity.this, v, 1.0f, 0.3f);
                        break;

                    // ACTION_UP falls through to ACTION_CANCEL, so both restore full alpha.
                    case MotionEvent.ACTION_UP:
                        // finger left element
                    case MotionEvent.ACTION_CANCEL:
                        // touches were cancelled (following ACTION_DOWN)
                        animateAlphaFor(BaseActivity.this, v, 0.3f, 1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
        return v;
    }

    public static void animateAlphaFor(BaseActivity activity, View v, float from, float to) {
        activity.animateAlpha(v, from, to);
    }

    /**
     * Final, so subclasses keep the same press effect; each call starts a new animator on the
     * view's alpha property.
     */
    public final void animateAlpha(View v, float from, float to) {
        ObjectAnimator an = ObjectAnimator.ofFloat(v, "alpha", from, to);
        an.setDuration(150L);
        an.start();
    }

    /**
     * The single alert this screen shows. showAlertDialog refuses to open another while it is
     * showing, and the button handlers read this field at click time to close it.
     */
    public Dialog alertDialog;

    public void showAlertDialog(String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Uses this activity as the context, and the dialog is not cancelable by an outside touch.
        showAlertDialog(context, title, content, okText, cancelText, okListener, cancelListener, false);
    }

    public void showAlertDialog(Context context, String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showAlertDialog(context, title, content, okText, cancelText, okListener, cancelListener, false);
    }

    public void showAlertDialog(Context context, String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
        // Empty colour strings keep the layout's colours, a null gravity centres the content, and
        // no dismiss listener is attached.
        showAlertDialog(context, title, "", content, "", null, okText, "", cancelText, "", okListener, cancelListener, cancelable, null);
    }

    /**
     * 显示警告对话框
     *
     * @param gravity 内容文字的对齐方式，为null时居中
     */
    public void showAlertDialog(String title, String content, Integer gravity, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        showAlertDialog(context, title, "", content, "", gravity, okText, "", cancelText, "", okListener, cancelListener, false, dismissListener);
    }

    public void showAlertDialog(Context context, String title, String titleColor, String content,
                                String contentColor, Integer gravity, String okText, String okTextColor,
                                String cancelText, String cancelTextColor,
                                final View.OnClickListener okListener,
                                final View.OnClickListener cancelListener, boolean cancelable,
                                final DialogInterface.OnDismissListener dismissListener) {
        // While an earlier alert is still showing, the call is dropped, so the new title, text and
        // listeners are lost rather than queued.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        alertDialog = new Dialog(context, R.style.alertDialogTheme);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_alert_dialog, null);
        // Width is 85% of the screen width; on a 1080-pixel-wide screen that is 1080 * 85 / 100 =
        // 918 pixels, and height wraps the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                BaseApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // cancelable only controls closing by an outside touch.
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.setContentView(contentView, layoutParams);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        // The divider and the left/right selectors are applied only when both buttons have text;
        // the cancel button itself becomes visible only when cancelText is non-empty.
        if (!StringUtil.isEmpty(okText) && !StringUtil.isEmpty(cancelText)) {
            contentView.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
            confirmView.setBackgroundResource(R.drawable.dialog_right_item_selector);
            cancelView.setBackgroundResource(R.drawable.dialog_left_item_selector);
        }
        // With an empty okText, the confirm button keeps whatever text the layout gives it.
        if (!StringUtil.isEmpty(okText)) {
            confirmView.setText(okText);
            if (!StringUtil.isEmpty(okTextColor)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // colours must be in a form it accepts, such as "#FF0000".
                confirmView.setTextColor(Color.parseColor(okTextColor));
            }
        }
        // Confirm always dismisses after the optional listener runs, so okListener cannot keep the
        // dialog open.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        });
        if (!StringUtil.isEmpty(cancelText)) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
            if (!StringUtil.isEmpty(cancelTextColor)) {
                cancelView.setTextColor(Color.parseColor(cancelTextColor));
            }
        }
        // Unlike confirm, a non-null cancelListener replaces the dismiss, so that listener must
        // close the dialog itself.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        // Looked up on the dialog, which finds the view only because setContentView has already
        // run.
        TextView contentTv = (TextView) alertDialog
                .findViewById(R.id.tv_content);
        if (gravity == null) {
            contentTv.setGravity(Gravity.CENTER);
        } else {
            contentTv.setGravity(gravity);
        }
        // The title view stays hidden when title is empty.
        if (!StringUtil.isEmpty(title)) {
            TextView titleTv = (TextView) alertDialog.findViewById(R.id.tv_title);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
            if (!StringUtil.isEmpty(titleColor)) {
                titleTv.setTextColor(Color.parseColor(titleColor));
            }
        }
        if (!StringUtil.isEmpty(content)) {
            contentTv.setText(content);
            if (!StringUtil.isEmpty(contentColor)) {
                contentTv.setTextColor(Color.parseColor(contentColor));
            }
        }
        // Wrapping lets dismissListener be null; closing from either button or by an outside touch
        // passes through here.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Hides the keyboard first, then finishes the screen.
     */
    public void closeActivity() {
        hideSoftInput();
        finish();
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View mView = this.getCurrentFocus();
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        if (inputMethodManager.isActive() && mView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    mView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The warning toast appears only when SystemUtil reports the app as a whole is no longer
        // in the foreground, not on moves between its own screens.
        if (!SystemUtil.isAppInForeground(context)) {
            ToastUtils.showWithGravity(
                    getApplicationContext(),
                    "您当前已离开闵行捷医，请谨慎操作，勿在非我司客户端界面输入账号、密码等信息。",
                    0, Gravity.BOTTOM, 0, 0);
        }
        // Paired with MobclickAgent.onResume in onResume so analytics sees each visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void showErrorMessage(String msg) {
        if (emptyLayout != null)
            emptyLayout.showError(msg);
    }

    /**
     * Same error state as showErrorMessage, with a fixed "load failed, tap to retry" prompt.
     */
    public void showLoadFailed() {
        if (emptyLayout != null)
            emptyLayout.showError("加载失败，点击重试");
    }

    /**
     * Holds the running lookup so the next loadPersonInfo can hand it to AsyncTaskUtil.cancelTask
     * before replacing it.
     */
    public GetPersonInfoTask personInfoTask;

    /**
     * 加载用户信息
     */
    public final void loadPersonInfo(String username) {
        AsyncTaskUtil.cancelTask(personInfoTask);
        personInfoTask = null;
        personInfoTask = new GetPersonInfoTask(username);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks rather than queuing on
        // the serial default; the params array is empty because username is held in a field.
        personInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Shows a progress dialog, posts the encrypted login name to person/info in the background,
     * then closes the dialog and applies the reply on the UI thread.
     */
    class GetPersonInfoTask extends AsyncTask<String, Object, ResultModel<ArrayList<JieyiUser>>> {
        public String username;

        public GetPersonInfoTask(String username) {
            this.username = username;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("获取用户信息...");
        }

        @Override
        public ResultModel<ArrayList<JieyiUser>> doInBackground(
                String... params) {
            // The body is the JSON map {"loginName": username}, passed through
            // DesUtil.encryptToBase64String and sent as the only "params" field.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("loginName", username);
            String des = HttpApiJieyi.mapToJson(map);
            HashMap<String, Object> tMap = new HashMap<String, Object>();
            tMap.put("params", DesUtil.encryptToBase64String(des));
            return HttpApiJieyi.requestMapModelWithCls(activityContext, JieyiUser.class, "person/info", tMap);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiUser>> result) {
            // Dismissed before any check, so every outcome, including a null result, closes the
            // progress dialog.
            dismissProgressDialog();
            if (result != null) {
                // Only statue 1 goes on to read the list; any other status shows the server
                // message when there is one, and a null result shows nothing.
                if (result.statue == 1) {
                    // Only the first user in the list is used; an empty or missing list gives no
                    // feedback.
                    if (result.list != null && result.list.size() > 0) {
                        JieyiUser user = result.list.get(0);
                        // A known identity number is written to local storage and to
                        // AppApplication.currentUser, so the next checkIdentifyNo returns true;
                        // the toast asks the user to retry because the action that triggered the
                        // lookup is not resumed.
                        if (!TextUtils.isEmpty(user.identifyNo)) {
                            JieyiUser jieyiUser = LocalDataUtil.getInstance().getUser();
                            jieyiUser.identifyNo = user.identifyNo;
                            LocalDataUtil.getInstance().saveUser(jieyiUser);
                            AppApplication.currentUser.identifyNo = user.identifyNo;
                            showToast("用户信息更新成功，请重试");
                        } else {
                            // No identity number on the server: the verification dialog opens, and
                            // results with request code 666 are forwarded to it in
                            // onActivityResult.
                            VerficationSingleton.getInstance().show(activityContext);
                        }
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    showToast(result.message);
                }
            }
        }
    }

    public boolean checkLogin(View v) {
        // Always records requireLogin as true.
        return checkLoginOrRedirect(v, true);
    }

    /**
     * Static setter that the delayed runnable in onActivityResult uses to clear the kept view.
     */
    public static View setPendingView(BaseActivity ctx, View pendingView) {
        ctx.pendingView = pendingView;
        return pendingView;
    }

    /**
     * The view whose click is replayed after a successful login.
     */
    public View pendingView;
    public boolean requireLogin;

    /**
     * 如果还未登录，则先跳转LoginActivity， 登录成功后，自动fire 当前view onClick事件
     *
     * @param v
     * @param requireLogin 在未登录情况下记录到 requireLogin
     * @return 返回false:还未登录，等待登录完成后执行触发点击事件
     * 返回true:直接执行主方法
     */
    public boolean checkLoginOrRedirect(View v, boolean requireLogin) {
        // Login is judged only by AppApplication.currentUser being non-null. When no user is set,
        // the clicked view is kept and LoginActivity is started for a result. The replay happens
        // when that login ends with RESULT_OK.
        boolean ret;
        if (AppApplication.currentUser != null) {
            ret = true;
        } else {
            ret = false;
        }
        // For example, a tap with no user: ret is false, the button is kept and LoginActivity
        // opens, so the caller skips its action. After RESULT_OK the button's click runs again,
        // now finds a user, and ret is true.
        if (!ret) {
            this.pendingView = v;
            this.requireLogin = requireLogin;
            // The cast below requires activityContext to be an Activity.
            Intent intent = new Intent(activityContext, LoginActivity.class);
            intent.putExtra("key1", 100);
            intent.putExtra("key2", true);
            ((Activity) activityContext).startActivityForResult(intent, 100);
        }
        return ret;
    }

    /**
     * 已实名时返回true，否则重新获取当前用户信息
     */
    public boolean checkIdentifyNo() {
        // With no current user it returns false and loads nothing. With a user lacking an identity
        // number it starts loadPersonInfo and returns false at once, before the lookup finishes.
        JieyiUser currentUser = AppApplication.currentUser;
        boolean verified;
        if (currentUser != null && !TextUtils.isEmpty(currentUser.identifyNo)) {
            verified = true;
        } else {
            if (currentUser != null) {
                loadPersonInfo(currentUser.loginName);
            }
            verified = false;
        }
        return verified;
    }

    /**
     * Hook run after a login started by checkLoginOrRedirect succeeds, before the kept click is
     * replayed.
     */
    public void onUserLoggedIn() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login started by checkLoginOrRedirect (request 100) that ends with RESULT_OK replays
        // the kept click; a cancelled login does not.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Refreshed because the login has just set a new current user.
            this.user = AppApplication.currentUser;
            onUserLoggedIn();
            LogCat.log("游客登录成功，触发" + pendingView + "点击事件");
            if (pendingView != null) {
                // Views that implement MaterialBackgroundDetector.Callback are replayed through
                // performClickAfterAnimation; other views use performClick.
                if (pendingView instanceof MaterialBackgroundDetector.Callback)
                    ((MaterialBackgroundDetector.Callback) pendingView).performClickAfterAnimation();
                else if (pendingView instanceof MaterialBackgroundDetector.Callback)
                    ((MaterialBackgroundDetector.Callback) pendingView).performClickAfterAnimation();
                else
                    pendingView.performClick();

                // pendingView is cleared 1000 ms after the replay, and only when AppApplication
                // reports a logged-in user; otherwise it stays set.
                if (AppApplication.isUserLoggedIn()) {
                    pendingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPendingView(BaseActivity.this, null);
                        }
                    }, 1000);
                }
            }
        } else if (requestCode == 666) {
            VerficationSingleton.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created on first use by showProgressDialog and reused afterwards; cancelProgressDialog
     * cancels it, including from onDestroy.
     */
    public CustomProgressDialog progressDialog;

    public void showAlertDialog(String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener,
                                DialogInterface.OnDismissListener dismissListener) {
        showAlertDialog(context, title, "", content, "", null, okText, "", cancelText, "", okListener,
                cancelListener, false, dismissListener);
    }

    public void showProgressDialog() {
        // The fragment manager's destroyed state keeps the dialog from showing on a destroyed
        // activity. Only a reused dialog gets setCanceledOnTouchOutside(true) here; a new one
        // keeps its own default.
        if (progressDialog != null && !getSupportFragmentManager().isDestroyed()) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        } else {
            if (!getSupportFragmentManager().isDestroyed()) {
                progressDialog = new CustomProgressDialog(this,
                        R.style.loading_dialog, "加载中...",
                        R.anim.loading_frame);
                progressDialog.show();
            }
        }
    }

    public void showLoading() {
        if (emptyLayout != null)
            emptyLayout.showLoading();
    }

    public void showEmpty() {
        if (emptyLayout != null)
            emptyLayout.showEmpty();
    }

    public void showNoror() {
        if (emptyLayout != null)
            emptyLayout.showNoror();
    }

    /**
     * The empty layout a screen builds itself around its list. The show methods below do nothing
     * until the screen assigns it.
     */
    public EmptyLayout mEmptyLayout;

    public void showEmptyView() {
        if (mEmptyLayout != null)
            mEmptyLayout.showEmpty();
    }

    /**
     * Uses the same fixed retry prompt as showLoadFailed, but on mEmptyLayout.
     */
    public void showErrorView() {
        if (mEmptyLayout != null)
            mEmptyLayout.showError("加载失败，点击重试");
    }

    public void showLoadingView() {
        if (mEmptyLayout != null)
            mEmptyLayout.showLoading();
    }

    /**
     * The alert dialog shown by showDialog, for its listeners to close.
     */
    public Dialog dialog;

    /**
     * Shows the alert dialog and keeps it in dialog. A given cancel listener replaces the default
     * dismiss, so it closes the dialog itself.
     */
    public void showDialog(String title, String content, String okText, String cancelText,
                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showAlertDialog(title, content, okText, cancelText, okListener, cancelListener);
        // Copied after the call returns; if an earlier alert was still showing, the call returned
        // early and dialog points to that earlier alert.
        dialog = alertDialog;
    }

    /**
     * Same as checkIdentifyNo: true once the user's identity number is known.
     */
    public boolean checkUserIdentified() {
        return checkIdentifyNo();
    }

    public void showPermissionRequest(String msg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("2131297543:tv_cancel", "取消");
        map.put("2131297562:tv_confirm", "配置权限");
        map.put("2131297745:tv_title", "温馨提示");
        map.put("2131297567:tv_content", "\"" + getAppName()
                + "\"需要使用" + msg + "权限，您是否同意？您可在\"设置>\"应用>\"权限\"中配置权限。");
    }

    /**
     * 获取软件名称
     *
     * @return
     */
    public String getAppName() {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            // Reads the label through the application context's PackageManager for this package
            // name.
            pm = this.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) pm.getApplicationLabel(info);
    }

    /**
     * Closes both progress dialogs: the one shown with a hint and the one of showProgressDialog().
     */
    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        cancelProgressDialog();
    }

    public void cancelProgressDialog() {
        // Skipped when no progress dialog has been created yet or the fragment manager is
        // destroyed.
        if (progressDialog != null && !getSupportFragmentManager().isDestroyed()) {
            progressDialog.cancel();
        }
    }

    public int getDialogWidth() {
        // 75% of the screen width; on a 1080-pixel-wide screen that is 1080 * 75 / 100 = 810
        // pixels, narrower than the 85% alert dialog.
        return BaseApplication.getWidthPixels() * 75 / 100;
    }

    /**
     * Closes logoutDialog, broadcasts the close action that each BaseActivity keeping the default
     * getCloseAction finishes on, then opens LoginActivity; activity must be assigned first.
     */
    public static class LogoutConfirmListener implements View.OnClickListener {
        public BaseActivity activity;

        @Override
        public void onClick(View v) {
            activity.logoutDialog.dismiss();
            activity.sendBroadcast(new Intent("com.dallavan.mhealthp.close.action"));
            Intent toLogin = new Intent(activity.context, LoginActivity.class);
            activity.startActivity(toLogin);
        }
    }

    /**
     * Dismisses before calling listener, the reverse of the confirm button's order in
     * showAlertDialog; with a null listener it only closes the dialog.
     */
    public static class DismissThenClickListener implements View.OnClickListener {
        public View.OnClickListener listener;
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Only closes the dialog it holds, with no callback; dialog must be assigned before the first
     * click.
     */
    public static class CloseDialogListener implements View.OnClickListener {
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Action-bar item showing the back drawable that finishes the assigned activity.
     */
    public static class BackAction implements BsoftActionBar.Action {
        public BaseActivity activity;
        @Override
        public void performAction(View view) {
            activity.finish();
        }

        @Override
        public int getDrawable() {
            return R.drawable.btn_back;
        }
    }
}
