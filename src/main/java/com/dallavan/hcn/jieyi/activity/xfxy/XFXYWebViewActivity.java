/*
 * Hosts a BridgeWebView that loads a URL passed in by the launching intent and connects it to a
 * JavaScript bridge through XFXY.getInstance().initJsBridge. The page calls back with a back
 * request, a department result or a doctor result, and each result arrives as JSON text that
 * fastjson parses. A department result starts one of two AsyncTasks, chosen by its isToday field.
 * Each task shows a progress dialog, queries the server off the main thread and, on success, opens
 * a doctor or doctor-selection screen with the hospital, department and session id. A doctor
 * result skips the network and opens the doctor-selection screen directly, and onDestroy cancels
 * whichever tasks were stored.
 */
package com.dallavan.hcn.jieyi.activity.xfxy;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.XFDeptResultModel;
import com.dallavan.hcn.jieyi.model.jieyi.XFDocResultModel;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.PermissionUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.view.CommonDialog;
import com.iflytek.core_lib.Bridge.BridgeWebView;
import com.iflytek.core_lib.RegisterMethod;
import com.iflytek.core_lib.XFXY;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class XFXYWebViewActivity extends BaseActivity {
    private BridgeWebView webView;
    /**
     * All six permissions are checked together in onCreate. When PermissionUtil.hasPermissions
     * returns false, an explaining dialog is shown and then all six are requested in one call with
     * request code 1.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA
    };
    /**
     * url is loaded as given into the web view. A from value of "fz" hides the action bar; any
     * other value, including null, shows it with a back action.
     */
    private String url, from;
    /**
     * Both task fields are kept only so onDestroy can cancel them. Each new department result
     * overwrites its field, so only the latest task of each kind is cancelled there.
     */
    private GetDataTask dataTask;
    private GetRegisteredDept registeredDeptTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfxy_webview);

        // The dialog hides its negative button, so the positive button is the only one shown; it
        // dismisses the dialog and then requests the permissions. The rest of onCreate does not
        // wait for the dialog or the grant, so the page starts loading at once.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setTitleText("示例医院申请权限提醒").setMessage("将会用到您的电话状态，读写存储卡文件，麦克风和拍照权限用于智能导诊功能")
                    .setHideNegative(true)
                    .setPositiveText("知道了")
                    .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(XFXYWebViewActivity.this, permissions, 1);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }).show();
        }

        // findActionBar must run before actionBar is used below and in the title callback.
        findActionBar();
        webView = (BridgeWebView) findViewById(R.id.xfxy_web);
        url = getIntent().getStringExtra("url");
        from = getIntent().getStringExtra("from");
        if (TextUtils.equals("fz", from)) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
            // The back button first steps back through the web view history and closes the
            // activity only when there is no page to go back to. The bridge's onBack uses the same
            // rule.
            actionBar.setBackAction(new BsoftActionBar.Action() {
                @Override
                public void performAction(View view) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closeActivity();
                    }
                }

                @Override
                public int getDrawable() {
                    return R.drawable.btn_back;
                }
            });
        }

        // These settings are applied before loadUrl, so the first page load already uses them.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.loadUrl(url);

        // Empty titles are ignored, and so are titles that contain "http", such as a bare address.
        // In both cases the action bar keeps its previous title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    if (!title.contains("http")) {
                        actionBar.setTitle(title);
                    }
                }
            }
        });

        // The bridge holds this listener for the page's lifetime, and its callbacks are the only
        // entry points into the network tasks and the follow-up screens.
        XFXY.getInstance().initJsBridge(webView, this, new RegisterMethod.ResultListener() {
            @Override
            public void onBack(String data) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeActivity();
                }
            }

            @Override
            public void onDeptResult(String deptResult) {
                Log.e("XFXYWebViewActivity", "onDeptResult:" + deptResult);
                // A parse failure is printed and treated the same as a null result: the callback
                // returns without showing the user anything.
                XFDeptResultModel deptResultModel = null;
                try {
                    deptResultModel = JSON.parseObject(deptResult, XFDeptResultModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (deptResultModel == null) {
                    return;
                }
                // Same-day results go to today's registration, others to the appointment flow
                if (!TextUtils.isEmpty(deptResultModel.getIsToday()) && TextUtils.equals("1", deptResultModel.getIsToday())) {
                    registeredDeptTask = new GetRegisteredDept(deptResultModel.getHosId(), deptResultModel.getDeptId(), deptResultModel.getSessionid());
                    registeredDeptTask.execute();
                } else {
                    dataTask = new GetDataTask(deptResultModel.getHosId(), deptResultModel.getDeptId(), deptResultModel.getSessionid());
                    dataTask.execute();
                }
            }

            @Override
            public void onDocResult(String docResult) {
                Log.e("XFXYWebViewActivity", "onDocResult:" + docResult);
                XFDocResultModel docResultModel = null;
                try {
                    docResultModel = JSON.parseObject(docResult, XFDocResultModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (docResultModel == null) {
                    return;
                }

                // The hosId from the page is looked up among the locally stored hospitals. The
                // intent then carries that hospital's code and the whole hospital object, not the
                // raw hosId.
                JieyiHospital hospital = LocalDataUtil.getInstance().getHospitalByCode(docResultModel.getHosId());

                Intent intent = new Intent(XFXYWebViewActivity.this, AppointChooseDoctorActivity.class);
                intent.putExtra("way", 1);
                intent.putExtra("hospitalid", hospital.code);
                intent.putExtra("doctorNo", docResultModel.getDocId());
                intent.putExtra("departmentCode", docResultModel.getDeptId());
                intent.putExtra("sessionId", docResultModel.getSessionid());
                intent.putExtra("hosVo", hospital);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are passed even if that kind of task was never started, in which case the
        // field is still null.
        AsyncTaskUtil.cancelTask(dataTask);
        AsyncTaskUtil.cancelTask(registeredDeptTask);
    }

    /**
     * Fetches the whole hospital's registration arrangements for today with status 1. It then
     * filters them by department on the device, because the request itself does not name the
     * department.
     */
    private class GetRegisteredDept extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiArrangement>>> {
        private String hospitalCode, departmentCode, sessionId;

        public GetRegisteredDept(String hospitalCode, String departmentCode, String sessionId) {
            this.hospitalCode = hospitalCode;
            this.departmentCode = departmentCode;
            this.sessionId = sessionId;
        }

        @Override
        protected ResultModel<ArrayList<JieyiArrangement>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            // begin and end are both today's date in yyyy-MM-dd form, so the query covers a single
            // day.
            String today = com.dallavan.hcn.jieyi.util.DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd");
            map.put("begin", today);
            map.put("end", today);
            map.put("status", 1);
            // This runs on the background thread. Its ResultModel is handed to onPostExecute,
            // which reads statue and list and may call showToast.
            ResultModel<ArrayList<JieyiArrangement>> model = HttpApiJieyi.requestMapModelWithCls(context, JieyiArrangement.class, "hospitalRegister/query", map);
            return model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the main thread before the request and dismissed
            // first thing in onPostExecute, whatever the outcome.
            showProgressDialog("");
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<JieyiArrangement>> model) {
            super.onPostExecute(model);
            dismissProgressDialog();
            // A null model shows a load-failed toast, and a statue other than 1 shows the model's
            // own message. An empty list, or no arrangement for this department, shows a centered
            // no-source toast.
            if (model != null) {
                if (model.statue == 1) {
                    if (model.list != null && model.list.size() > 0) {
                        ArrayList<JieyiArrangement> listTemp = new ArrayList<>();
                        for (JieyiArrangement vo : model.list) {
                            // Only arrangements whose departmentCode equals the page's deptId are
                            // kept. For example, five arrangements of which two belong to the
                            // department give a listTemp of two, which goes to DoctorActivity1
                            // with from set to "register".
                            if (TextUtils.equals(vo.departmentCode, departmentCode)) {
                                listTemp.add(vo);
                            }
                        }

                        if (listTemp.size() > 0) {
                            Intent intent = new Intent(context, DoctorActivity1.class);
                            intent.putExtra("from", "register");
                            intent.putExtra("sessionId", sessionId);
                            intent.putExtra("arrangement", listTemp);
                            startActivity(intent);
                        } else {
                            ToastUtils.showWithGravity(context, "暂无号源", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                        }
                    } else {
                        ToastUtils.showWithGravity(context, "暂无号源", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    }
                } else {
                    model.showToast(context);
                }
            } else {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the hospital's scheduled departments and picks the one whose code equals the page's
     * deptId; that department's flag then decides which screen opens. The String arguments of
     * doInBackground are not used.
     */
    private class GetDataTask extends AsyncTask<String, Void, ResultModel<List<JieyiDepartment>>> {
        private String hospitalCode, departmentCode, sessionId;

        public GetDataTask(String hospitalCode, String departmentCode, String sessionId) {
            this.hospitalCode = hospitalCode;
            this.departmentCode = departmentCode;
            this.sessionId = sessionId;
        }

        @Override
        protected ResultModel<List<JieyiDepartment>> doInBackground(String... strings) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            // Only hospitalCode is sent, so every department of the hospital comes back and the
            // match is made below.
            ResultModel<List<JieyiDepartment>> model = HttpApiJieyi.requestMapModelWithCls(context, JieyiDepartment.class, "schedule/departments", map);
            return model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected void onPostExecute(ResultModel<List<JieyiDepartment>> model) {
            super.onPostExecute(model);
            dismissProgressDialog();
            if (model != null) {
                if (model.statue == 1) {
                    if (model.list != null && model.list.size() > 0) {
                        JieyiDepartment jieyiDepartment = null;
                        // The loop does not break, so if several departments share the code, the
                        // last match wins.
                        for (JieyiDepartment vo : model.list) {
                            if (TextUtils.equals(departmentCode, vo.code)) {
                                jieyiDepartment = vo;
                            }
                        }
                        // When no department matches, nothing further happens: the progress dialog
                        // is already gone, no toast appears and the user stays on the page.
                        if (jieyiDepartment != null) {
                            Intent intent;
                            // A flag of "1" opens DoctorActivity1 with from set to "appoint"; any
                            // other flag, including null, opens AppointChooseDoctorActivity
                            // without a from extra.
                            if (TextUtils.equals(jieyiDepartment.flag, "1")) {
                                intent = new Intent(context, DoctorActivity1.class);
                                intent.putExtra("from", "appoint");
                            } else {
                                intent = new Intent(context, AppointChooseDoctorActivity.class);
                            }
                            // Both target screens receive the same department, hospital code and
                            // session id extras.
                            intent.putExtra("dept", jieyiDepartment);
                            intent.putExtra("hospitalid", hospitalCode);
                            intent.putExtra("sessionId", sessionId);
                            startActivity(intent);
                        }
                    } else {
                        // This toast covers only an empty or null list. A non-empty list with no
                        // matching department shows nothing, as noted above.
                        Toast.makeText(context, "暂无排班科室", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    model.showToast(context);
                }
            } else {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
