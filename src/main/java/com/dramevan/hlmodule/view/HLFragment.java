/*
 * Hosts a web page inside a fragment and sends the page's navigation, payment, file-upload and
 * location requests to native code. onCreateView inflates the layout, sets up the optional
 * settings buttons and calls initUI, which builds the WebView and its clients. loadData,
 * loadDataWithoutPars, gotoMy or loadContent then take a URL from the fragment arguments and pass
 * it to toLoadUrl. Each navigation goes through checkLoadUrl and superCheckLoadUrl, which decide
 * whether the WebView loads it or an intent, payment screen or other activity handles it. Shared
 * fields carry page state: hasError gates the title and loading view, backFinish and backCanFinish
 * steer onBackPressed, and count, Max and speed drive the progress-bar animation. File uploads run
 * from the chooser callbacks through initPermission and the Matisse picker to onActivityResult,
 * which hands the chosen images back to the page.
 */
package com.dramevan.hlmodule.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dramevan.hlmodule.R;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.utils.AppInfoUtils;
import com.dramevan.hlmodule.utils.CheckLoadUrlUtil;
import com.dramevan.hlmodule.utils.HLUtils;
import com.dramevan.hlmodule.utils.HealthyCareUtils;
import com.dramevan.hlmodule.utils.MatisseGlideEngine;
import com.dramevan.hlmodule.utils.MyLocationManager;
import com.dramevan.hlmodule.utils.SPUtils;
import com.dramevan.hlmodule.utils.ViewUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HLFragment extends Fragment {
    // 8888用于h5 的照片传递使用，5268用于权限请求使用
    public static final int FILE_CHOOSER_RESULT_CODE = 8888;

    /**
     * superCheckLoadUrl returns true for any navigation whose lower-cased URL starts with this
     * prefix, so the WebView does not load it.
     */
    public static final String CLOSE_URL = "hcn://native/page/close";
    public static final String CLOSE_PARAM_KEY = "backevent";
    /**
     * Query parameter read from http(s) URLs in superCheckLoadUrl and kept in backFinish; the
     * values BACKCLICK_VALUE_INDEX and BACKCLICK_VALUE_CLOSE make onBackPressed return false
     * instead of going back in the page.
     */
    public static final String BACKCLICK_PARAM_KEY = "backclick";
    public static final String BACKCLICK_VALUE_INDEX = "index";
    public static final String BACKCLICK_VALUE_CLOSE = "close";
    public static final String OPEN_BLANK_VALUE = "_blank";
    public static final String OPEN_BROWSER_VALUE = "_browser";
    /**
     * Query parameter checked on http(s) navigations: OPEN_BLANK_VALUE opens the URL in a new
     * BaseWebActivity, and OPEN_BROWSER_VALUE hands it to an external app through ACTION_VIEW.
     */
    public static final String OPEN_TARGER_PARAM_KEY = "target";
    public static final String REFERER_KEY = "referer";
    public WebView mWebView;
    /**
     * Last URL passed to toLoadUrl; superCheckLoadUrl compares _blank links against it, so a
     * _blank link to the same URL stays in this WebView.
     */
    public String mUrl;
    public View mEmptyView;
    public String title;
    /**
     * Sent as the Referer header by toLoadUrl and passed on to PayWebViewActivity; handleIntent
     * resets it from initReferer.
     */
    public String referer;
    public boolean goToAuthAct = true;
    public View h5View;
    /**
     * Set by loadData and loadDataWithoutPars and consumed by the next doUpdateVisitedHistory
     * callback, so history is wiped once per fresh load.
     */
    public boolean needClearHistory;
    public ImageView imgBack;
    public TextView tvTitle;

    public ProgressBar pbView;
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFileAboveL;
    /**
     * Reset in onPageStarted and set by the error callbacks; while it is true, onPageFinished
     * leaves the error view and the failure title in place.
     */
    public boolean hasError = false;
    public String lastLoadUrl;
    /**
     * Return URL captured in onPageStarted from a payment page URL; used when the SDK result
     * carries no return URL of its own.
     */
    public String return_url_alipay;

    public static final int mRequestCode = 5268;
    /**
     * Checked before the image picker opens; the camera permission is included because the picker
     * is configured to allow taking a photo.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Filled by initPermission with the permissions not yet granted; a non-empty list means a
     * permission request is needed.
     */
    public List<String> mPermissionList = new ArrayList<>();
    /**
     * Read from the key2 argument in handleIntent; when it is true, onBackPressed returns false
     * even if the WebView could go back.
     */
    public boolean backCanFinish;
    public String backFinish = null;

    public RelativeLayout rlWebViewContent;
    public TextView tvSetIcon;
    public TextView tvChangeMerchantCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the location request code, and the first grant result decides it: granted
        // passes the location to the page through CheckLoadUrlUtil, otherwise the rejection is
        // reported. An empty result array counts as a refusal.
        if (requestCode == MyLocationManager.LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CheckLoadUrlUtil.getLocation(getActivity(), mWebView);
            } else {
                CheckLoadUrlUtil.rejectedLocation(getActivity(), mWebView);
            }
        }
    }


    /**
     * Called from shouldOverrideUrlLoading, where true stops the WebView from loading url.
     * CheckLoadUrlUtil receives a callback that returns superCheckLoadUrl's verdict for the same
     * view and url, so the checks in superCheckLoadUrl are reached through that utility.
     */
    public boolean checkLoadUrl(final WebView view, final String url) {
        return CheckLoadUrlUtil.checkLoadUrl(getActivity(), view, url, new CheckLoadUrlUtil.ICheckUnSupport() {
            @Override
            public boolean callBack() {
                return superCheckLoadUrl(view, url);
            }
        });
    }

    /**
     * Progress animation state: count is the value drawn on pbView, Max is the latest progress the
     * page reported (0 to 100), and speed is the delay in milliseconds between steps of run.
     */
    public int count = 0;
    public int Max;
    public int speed = 30;
    /**
     * Messages reach this callback only from the fade-out animation's end listener. It resets
     * count and speed for the next page, hides the bar and restores its alpha, which the fade left
     * at 0.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            count = 0;
            speed = 30;
            pbView.setProgress(0);
            pbView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pbView.setAlpha(1.0f);
            }
            // Drops any queued run so the bar does not start stepping again after the reset.
            handler.removeCallbacks(run);
            return false;
        }
    });
    /**
     * Created on the first finished load and reused afterwards; its end listener sends the reset
     * message to handler.
     */
    public ObjectAnimator objectAnimator;
    /**
     * Moves count one unit towards Max every speed ms and reposts itself until the two are equal.
     * Example: with Max 60, count 0 and speed 30, about 60 steps over roughly 1.8 s bring the bar
     * to 60; run then stops reposting until onPageStarted or onPageFinished posts it again.
     */
    public Runnable run = new Runnable() {
        @Override
        public void run() {
            // When both values are 100 the page is done: the back button is synced with the
            // WebView history and the bar fades out instead of stepping.
            if (count == Max && count == 100) {
                if (!mWebView.canGoBack()) {
                    imgBack.setVisibility(View.GONE);
                } else {
                    imgBack.setVisibility(View.VISIBLE);
                }
                if (objectAnimator == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        objectAnimator = ObjectAnimator.ofFloat(pbView, "alpha", 1f, 0f).setDuration(500);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        objectAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                }
                // Does not restart the fade when run is posted again while the animation is still
                // running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !objectAnimator.isRunning()) {
                    //启动上面申明的属性动画
                    objectAnimator.start();
                }
            } else {
                // count has caught up with a partial progress value, so run returns without
                // reposting; a later post resumes the stepping.
                if (count == Max) return;
                else {
                    // If Max fell below count, count keeps rising; once it passes 100 it is
                    // clamped to 100 and Max is set to 100, so the next step takes the fade-out
                    // branch.
                    if (count > 100) {
                        count = 100;
                        Max = 100;
                    } else count++;
                }
                pbView.setProgress(count);
                handler.postDelayed(this, speed);
            }
        }
    };

    /**
     * 处理支付宝、微信支付、自定义协议等链接，返回true表示已拦截
     *
     * @param view
     * @param url
     * @return
     */
    public boolean superCheckLoadUrl(WebView view, String url) {
        // An empty URL is reported as handled, so the WebView does not try to load it.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        boolean isIntercepted = false;
        // The Alipay SDK first checks whether it can take over the URL as an H5 payment. Its
        // result is moved onto the UI thread with runOnUiThread before onAlipayH5Result touches
        // the WebView.
        PayTask task = new PayTask(getActivity());
        isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String url = result.getReturnUrl();
                final String resultCode = result.getResultCode();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A payment counts as successful only for result code 9000; an empty
                        // return URL from the SDK falls back to the one captured in onPageStarted.
                        onAlipayH5Result(view, TextUtils.isEmpty(url) ? return_url_alipay : url, TextUtils.equals("9000", resultCode));
                    }
                });
            }
        });
        if (isIntercepted) {
            return true;
        } else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.alipay.com")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                showToast("抱歉，您当前设备不支持支付");
            }
            return true;
        } else if (url.contains("wx.tenpay.com")) {
            Intent intent = new Intent(getContext(), PayWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "微信支付");
            intent.putExtra("referer", referer);
            startActivity(intent);
            return true;
        } else if (HealthyCareUtils.parseHealthyCareUrl(getContext(), url, "")) {
            return true;
        } else {
            // The query parameters are parsed once here and reused by the close, target and
            // backclick checks below.
            HashMap<String, String> params = HLUtils.parseUrlParams(HLUtils.getUrlQuery(url));
            if (url.toLowerCase().startsWith(CLOSE_URL)) {
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Example: a URL ending ?target=_browser opens in the system handler; if starting
                // it throws, false is returned and the WebView loads the page itself. With _blank,
                // a URL equal to mUrl, or any URL while mUrl is null, falls through and loads
                // here.
                if (params.containsKey(OPEN_TARGER_PARAM_KEY)) {
                    String value = params.get(OPEN_TARGER_PARAM_KEY);
                    if (OPEN_BLANK_VALUE.equals(value)) {
                        if (mUrl != null && !mUrl.equals(url)) {
                            Intent intent = new Intent(getContext(), BaseWebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            return true;
                        }
                    } else if (OPEN_BROWSER_VALUE.equals(value)) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                // Every ordinary http(s) navigation resets backFinish, so a backclick value
                // applies only to the page whose URL carried it. Reaching the final return false
                // lets the WebView load the URL.
                backFinish = null;
                if (params.containsKey(BACKCLICK_PARAM_KEY)) {
                    backFinish = params.get(BACKCLICK_PARAM_KEY);
                }
            } else {
                // Any other scheme, such as tel: or an app's own scheme, is handed to an external
                // app. A missing handler is only logged, and the URL is still consumed.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the version reply for the page: code 200 with the version name and the package name,
     * or a code -1 string when the version name is empty. A JSON error while building is ignored,
     * so the callback still gets whatever was filled in by then.
     */
    private void getAppVersion(CommonCallback callback) {
        String versionName = AppInfoUtils.getVersionName(getContext());
        if (!TextUtils.isEmpty(versionName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("code", 200);
                object.put("msg", "success");
                JSONObject result = new JSONObject();
                result.put("version", versionName);
                object.put("result", result);
                object.put("packagename", AppInfoUtils.getPackageName(getContext()));
            } catch (Exception e) {
            }
            callback.onResult(object.toString());
        } else {
            callback.onResult("{'code':-1,'msg':'获取版本号失败'}");
        }
    }

    private void getSupportMaps(CommonCallback callback) {
        // Reports which of two map apps are installed, each with a fixed id. If neither is
        // installed, a code -1 reply is sent and no list is built.
        boolean baiduInstalled = isInstallApk("com.baidu.BaiduMap");
        boolean amapInstalled = isInstallApk("com.autonavi.minimap");
        if (!baiduInstalled && !amapInstalled) {
            callback.onResult("{'code':-1,'msg':'高德地图和百度地图均未安装'}");
            return;
        }
        try {
            JSONArray array = new JSONArray();
            if (baiduInstalled) {
                JSONObject map = new JSONObject();
                map.put("name", "百度地图");
                map.put("id", "02");
                array.put(map);
            }
            if (amapInstalled) {
                JSONObject map = new JSONObject();
                map.put("name", "高德地图");
                map.put("id", "01");
                array.put(map);
            }
            JSONObject object = new JSONObject();
            object.put("code", 200);
            object.put("msg", "success");
            object.put("result", array);
            callback.onResult(object.toString());
        } catch (Exception e) {
            callback.onResult("{'code':-1,'msg':'原生代码出错了'}");
        }
    }

    private boolean isInstallApk(String packageName) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws when the package is absent, so any exception counts as not
            // installed.
            packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public String initReferer() {
        // Picks the Referer origin by environment: the development origin unless BSINCPManager
        // reports a production build.
        if (!BSINCPManager.getInstance(getContext()).isProduct())
            return "https://dev.example";
        return "https://www.example";
    }

    public void initUI() {
        tvTitle = h5View.findViewById(R.id.tv_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        imgBack = h5View.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbView = (ProgressBar) h5View.findViewById(R.id.progressBar1);
        // A maximum of 100 matches the WebView progress range that run steps through.
        pbView.setMax(100);
        // The WebView is created in code and added at index 0 of webviewLayout, so the layout's
        // other children, such as the empty view, are drawn on top of it.
        mWebView = new WebView(getContext());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlWebViewContent = (RelativeLayout) h5View.findViewById(R.id.webviewLayout);
        rlWebViewContent.addView(mWebView, 0);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setLoadWithOverviewMode(true);
            //Set whether the DOM storage API is enabled.
            mWebSettings.setDomStorageEnabled(true);
            //Sets the default text encoding name to use when decoding html pages.
            mWebSettings.setDefaultTextEncodingName("UTF-8");
            mWebSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
            mWebSettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true
            // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        // On API 21 and above this block runs after the one before it, so
        // setAllowFileAccess(false) here replaces the earlier true.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            //设置 webview可以从js调用文件， 如果设置为false，则js不能调用文件
            mWebView.getSettings().setAllowFileAccess(false);
            //固定字体缩放比例，不受系统字体大小影响
            mWebView.getSettings().setTextZoom(100);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs after the page's URL enters history. Clearing it here drops the entries of
                // the previous load, so back navigation cannot return to them, and resetting the
                // flag lets later navigations keep their history.
                if (needClearHistory) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Network images blocked in onPageStarted are released once the page has finished.
                mWebView.getSettings().setBlockNetworkImage(false);
                // Setting Max to 100 and posting run makes the bar step to 100 and then fade out.
                Max = 100;
                handler.postDelayed(run, speed);
                // After an error, the empty view and the failure title stay as they are.
                if (!hasError) {
                    hideLoadView();
                    onReceivedHtmlTitle(mWebView, mWebView.getTitle());
                }
                if (view.canGoBack()) {
                    imgBack.setVisibility(View.VISIBLE);
                } else {
                    imgBack.setVisibility(View.GONE);
                }
                // Records the finished URL in lastLoadUrl through onPageLoadFinished.
                onPageLoadFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each started URL is logged only outside production, tagged with the merchant
                // code.
                if (!BSINCPManager.getInstance(getContext()).isProduct()) {
                    Log.i(BSINCPManager.getInstance(getContext()).getMerchantCode(), "onPageStarted：" + url);
                }
                super.onPageStarted(view, url, favicon);
                pbView.setVisibility(View.VISIBLE);
                // Network images stay blocked until onPageFinished.
                mWebView.getSettings().setBlockNetworkImage(true);
                handler.postDelayed(run, speed);
                // Each new page starts with no error; the error callbacks set the flag again if
                // this load fails.
                hasError = false;
                // A return URL found in this URL replaces the stored one; otherwise the previous
                // value is kept.
                String alipayReturnUrl = initAlipayReturnURL(url);
                if (!TextUtils.isEmpty(alipayReturnUrl)) {
                    return_url_alipay = alipayReturnUrl;
                }
            }

            // HTTP error statuses are acted on only for the main document, whose URL equals the
            // WebView's current URL; failing images or scripts are ignored. The retry button shows
            // the loading view and reloads the page.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                // 这个方法在6.0才出现
                if (view.getUrl().equals(request.getUrl().toString())) {
                    hasError = true;
                    onReceivedHtmlTitle(view,"加载失败");
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoadView();
                            mWebView.reload();
                            return false;
                        }
                    });
                }
            }

            // The legacy and the request-based error callbacks both show the retry view. Unlike
            // onReceivedHttpError they neither filter by URL nor change the title.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hasError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoadView();
                            mWebView.reload();
                            return false;
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means native code has taken the URL, and the WebView does not load it.
                if (checkLoadUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                hasError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoadView();
                            mWebView.reload();
                            return false;
                        }
                    });
                }
            }
        });
        mWebView.setDownloadListener(new DownloadListener() { //下载链接交给系统处理
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // If no app can open the download link, the exception is swallowed and nothing
                // happens.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    // Each location request gets a dialog that cannot be cancelled, so the user
                    // has to allow or refuse. The third argument, false, means the choice is not
                    // kept beyond the current page.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(origin + " 请求获取您的位置信息")
                            .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Max follows the reported progress. At 100 the step delay drops to 10 ms: from
                // count 40, the last 60 steps take about 0.6 s instead of 1.8 s.
                Max = newProgress;
                if (newProgress == 100) {
                    speed = 10;
                } else {
                    if (!pbView.isShown()) {
                        pbView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below API 23 there is no HTTP error callback, so error pages are detected by
                // their title text; a matching title sets hasError and shows the retry view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                        (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页"))) {
                    hasError = true;
                    onReceivedHtmlTitle(view, "加载失败");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                showLoadView();
                                mWebView.reload();
                                return false;
                            }
                        });
                    }
                }
                // The page title replaces the header text only while no error is flagged.
                if (!hasError) onReceivedHtmlTitle(view, title);
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                // The older chooser callback is stored and goes through the same permission path;
                // permissionGet limits it to one image.
                uploadFile = filePathCallback;
                initPermission();
            }

            // For Lollipop 5.0+ Devices
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this fragment will answer
                // filePathCallback; onActivityResult or permissionsNotGet does so later.
                uploadFileAboveL = filePathCallback;
                initPermission();
                return true;
            }
        });
        // A long press on an image is consumed, so the WebView's default long-press handling does
        // not run for images; other long presses pass through.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult result = mWebView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    result.getExtra();
                    return true;//不传递事件
                }
                return false;//传递事件
            }
        });
    }

    /**
     * 析取重定向url
     *
     * @param url 跳转的url
     * @return
     */
    public String initAlipayReturnURL(String url) {
        // Only URLs containing both alipay and nursingPayNo are parsed, and the whole URL is
        // passed to the parser. A URL with no return_url parameter yields null, which
        // onPageStarted treats like the empty string.
        if (!TextUtils.isEmpty(url)
                && url.contains("alipay")
                && url.contains("nursingPayNo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                HashMap<String, String> params =
                        HLUtils.parseUrlParams(url);
                return params.get("return_url");
            }
        }
        return "";
    }

    /**
     * 支付宝结果回调到页面
     *
     * @param webView
     * @param return_url_alipay
     * @param success           付款成功
     */
    public void onAlipayH5Result(WebView webView, String return_url_alipay, boolean success) {
        // Code 1 means success and 2 anything else, and it is appended as an extra query
        // parameter: a return URL ending ?id=7 with success becomes ?id=7&code=1. The URL needs an
        // existing query string, because & is appended.
        int code = 2;
        if (success) code = 1;
        if (!TextUtils.isEmpty(return_url_alipay)) {
            webView.loadUrl(return_url_alipay + "&code=" + code);
        } else {
            // An empty argument falls back to the stored field; if both are empty, nothing is
            // loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && !TextUtils.isEmpty(this.return_url_alipay)) {
                webView.loadUrl(this.return_url_alipay + "&code=" + code);
            }
        }
    }

    public void onPageLoadFinished(WebView view, String url) {
        lastLoadUrl = url;
    }

    public void onReceivedHtmlTitle(WebView webView, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            tvTitle.setText(title);
        }
    }

    /**
     * Returns true when it used the press to go back in the WebView, and false to leave the press
     * to the caller. False comes back when the page's backclick value is close or index, when
     * there is no WebView or no history, or when backCanFinish is set.
     */
    public boolean onBackPressed() {
        if (backFinish != null && BACKCLICK_VALUE_CLOSE.equals(backFinish)) {
            return false;
        }
        if (backFinish != null && BACKCLICK_VALUE_INDEX.equals(backFinish)) {
            return false;
        }
        if (mWebView == null || !mWebView.canGoBack() || backCanFinish) {
            return false;
        } else {
            // The error layout is hidden before going back, so it does not cover the previous
            // page.
            h5View.findViewById(R.id.empty_layout).setVisibility(View.GONE);
            mWebView.goBack();
            return true;
        }
    }

    public void loadContent(String url) {
        if (TextUtils.isEmpty(url)) {
            showEmptyView("数据加载失败");
            return;
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        hideEmptyView();
        toLoadUrl(url);
    }

    public String handleIntent() {
        // Reads the title, the url and the key2 flag from the fragment arguments and resets
        // referer from initReferer; the url is returned unchanged.
        title = getArguments().getString("title");
        String url = getArguments().getString("url");
        backCanFinish = getArguments().getBoolean("key2");
        referer = initReferer();
        return url;
    }

    public View showEmptyView(String content) {
        return showEmptyView(content, R.drawable.hl_nodata);
    }

    public View showEmptyView(String content, int drawable) {
        return showEmptyView(content, drawable, false, null);
    }

    public View showLoadView() {
        return showEmptyView("加载中...", 0, true, null);
    }

    /**
     * Reuses a single empty view. The first call takes empty_layout from the fragment layout, or
     * inflates a detached copy if the layout has none, and that copy is only visible if the caller
     * attaches the returned view.
     */
    public View showEmptyView(String content, int drawable, boolean isLoading, final Handler.Callback mReload) {
        if (mEmptyView == null) {
            mEmptyView = h5View.findViewById(R.id.empty_layout);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.hl_layout_list_empty_view_ylibs, null);
            }
        }
        mEmptyView.setVisibility(View.VISIBLE);
        // 无数据
        TextView toast = (TextView) mEmptyView.findViewById(R.id.empty_toast);
        // Empty content keeps the text from the previous call.
        if (!TextUtils.isEmpty(content)) {
            toast.setText(content);
        }
        // A drawable id of 0, which showLoadView passes, removes the icon.
        if (drawable > 0) {
            ViewUtils.setDrawableToTextTop(getContext(), drawable, toast);
        } else {
            toast.setCompoundDrawables(null, null, null, null);
        }
        // 加载动画
        (mEmptyView.findViewById(R.id.empty_load_anim)).setVisibility(View.GONE);
        ProgressBar pb = (ProgressBar) (mEmptyView.findViewById(R.id.empty_load));
        if (isLoading) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
        }
        // 点击刷新
        View emptyReload = mEmptyView.findViewById(R.id.empty_reload);
        // The reload button shows only when a callback is given; a click passes a fresh Message to
        // it.
        if (mReload != null) {
            emptyReload.setVisibility(View.VISIBLE);
            emptyReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReload.handleMessage(Message.obtain());
                }
            });
        } else {
            emptyReload.setVisibility(View.GONE);
        }
        return mEmptyView;
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * hideEmptyView and hideLoadView both hide the same shared view.
     */
    public void hideLoadView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /*
     * h5文件选择的权限处理
     * 1.检查读写和相机权限
     * 2.权限已全部拥有，直接进入文件选择
     * 3.否则申请权限，结果在permissionsResult中处理
     * */
    private void initPermission() {
        // The list is rebuilt on each call. It decides whether a request is needed, and when one
        // is, all three permissions are passed to requestPermissions.
        mPermissionList.clear();//清空没有通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(), permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {//选出没有权限的权限
                mPermissionList.add(permissions[i]);//将权限添加到要申请的列表里面
            }
        }
        if (mPermissionList.size() > 0) {
            // The result arrives through the activity's permission callback; permissionsResult is
            // the method that turns it into permissionGet or permissionsNotGet.
            ActivityCompat.requestPermissions(getActivity(), permissions, mRequestCode);//申请权限
        } else {
            //权限已经申请过那么就直接进入放行状态
            permissionGet();
        }
    }

    //成功获取文件权限后的逻辑
    public void permissionGet() {
        if (uploadFile != null) {
            openImageChooserActivity(1);//旧式回调只支持单个文件上传
        } else {
            openImageChooserActivity(6);
        }
    }

    //获取文件权限失败后，终止掉文件列表的呼出
    public void permissionsNotGet() {
        // The pending callback is answered with null, so the page's file input is released and can
        // open a chooser again.
        if (uploadFileAboveL != null) {
            uploadFileAboveL.onReceiveValue(null);
            uploadFileAboveL = null;
        } else if (uploadFile != null) {
            uploadFile.onReceiveValue(null);
            uploadFile = null;
        }
    }

    //权限申请状态回调
    public void permissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A single denied permission counts as a refusal. An empty grant array counts as granted
        // and opens the picker.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                permissionsNotGet();
            } else {
                permissionGet();
            }
        }
    }

    //从webview中选择文件目的是为了上传所用，这里采取的方案是用第三方方式处理图片上传的功能。
    public void openImageChooserActivity(int maxCount) {
        String packageName = AppInfoUtils.getPackageName(getContext());
        // Photo capture needs a file provider authority. BSINCPManager's value is used, with the
        // package name plus .provider as the fallback, and a count below 1 becomes 6.
        String providerUri = BSINCPManager.getInstance(getContext()).getProviderUri();
        if (TextUtils.isEmpty(providerUri)) {
            providerUri = packageName + ".provider";
        }
        if (maxCount < 1) {
            maxCount = 6;
        }
        // The picker reports back through onActivityResult with FILE_CHOOSER_RESULT_CODE.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG)) //设置选择的文件格式
                .capture(true)//是否需要拍照
                .captureStrategy(new CaptureStrategy(true, providerUri)) //拍照与系统交互的接口设置
                .maxSelectable(maxCount) //设置最大可选择的图片张数
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //设置图片选择页面的方向
                .thumbnailScale(0.85f) //设置gridview的大小，由于可能图片小，出现模糊的情况
                .theme(R.style.MatisseTheme)//设置风格颜色主题，系统提供了两种风格的颜色
                .imageEngine(new MatisseGlideEngine())//设置图片加载引擎
                .forResult(FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The newer callback takes precedence when both are set. For the older one, the
                // selected paths are turned into content Uris by getImageContentUri and only the
                // first is passed back; an empty selection sends null.
                if (null == uploadFileAboveL) {
                    if (null == uploadFile) {
                        return;
                    }
                    List<String> mSelected = Matisse.obtainPathResult(intent);
                    Uri[] paths = new Uri[mSelected.size()];
                    if (mSelected != null) {
                        for (int i = 0; i < mSelected.size(); i++) {
                            paths[i] = getImageContentUri(getActivity(), new File(mSelected.get(i)));
                        }
                    }
                    if (paths.length > 0) {
                        uploadFile.onReceiveValue(paths[0]);
                    } else {
                        uploadFile.onReceiveValue(null);
                    }
                    uploadFile = null;
                } else {
                    // For the newer callback, every Uri the picker returns is passed back
                    // unchanged.
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    Uri[] paths = new Uri[mSelected.size()];
                    if (mSelected != null) {
                        for (int i = 0; i < mSelected.size(); i++) {
                            paths[i] = mSelected.get(i);
                        }
                    }
                    uploadFileAboveL.onReceiveValue(paths);
                    uploadFileAboveL = null;
                }
            } else { //选择文件取消或失败，结束文件选择回调
                if (uploadFileAboveL != null) {
                    uploadFileAboveL.onReceiveValue(null);
                    uploadFileAboveL = null;
                } else if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
            }
        } else if (requestCode == 8889 && intent != null) {
            String merchantCode = intent.getStringExtra("merchantCode");
            BSINCPManager.getInstance(getActivity()).getUrl(getActivity(), merchantCode, new BSINCPManager.IGetUrlCallBack() {
                @Override
                public void getUrl(String url) {
                    SPUtils.saveHLUrl(getActivity(), url);
                    loadContent(url);
                }
            });
        }
    }

    /**
     * Convert File into Uri.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks the file up in the MediaStore images table by its absolute path. If it is found,
        // its row id is appended to the external images base URI, so id 42 gives a URI ending
        // /media/42. If not, an existing file is inserted as a new row and the insert result
        // returned, and a missing file gives null.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CheckLoadUrlUtil's static cleanup runs when the fragment is destroyed.
        CheckLoadUrlUtil.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        h5View = inflater.inflate(R.layout.hl_fragment, container, false);
        tvSetIcon = h5View.findViewById(R.id.tv_set);
        tvChangeMerchantCode = h5View.findViewById(R.id.tv_change);
        // The URL setting and merchant-code buttons are shown only when BSINCPManager enables
        // settings; otherwise both are hidden and get no listeners.
        if (BSINCPManager.getInstance(getContext()).getSettingVisible()) {
            tvChangeMerchantCode.setVisibility(View.VISIBLE);
            tvSetIcon.setVisibility(View.VISIBLE);
            tvSetIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSetUrlDialog();
                }
            });
            tvChangeMerchantCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getContext(), ChooseMActivity.class)
                            .putExtra("fromwhere", 1), 8889);
                }
            });
        } else {
            tvSetIcon.setVisibility(View.GONE);
            tvChangeMerchantCode.setVisibility(View.GONE);
        }
        // initUI runs after h5View is inflated, because it looks up all its views there.
        initUI();
        return h5View;
    }

    public void showSetUrlDialog() {
        // Lets the user edit the stored URL. The field is prefilled from SPUtils; confirm saves
        // the text and asks BSINCPManager to load this fragment with it, and clear only empties
        // the field.
        final Dialog dialog = new Dialog(getContext(), R.style.hl_DialogStyle);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.hl_url_dialog, null);
        dialog.setContentView(view);

        TextView confirm = view.findViewById(R.id.tv_confirm);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView clear = view.findViewById(R.id.tv_clear);
        final EditText etUrl = view.findViewById(R.id.et_url);
        etUrl.setText(SPUtils.getHLUrl(getContext()));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.saveHLUrl(getContext(), etUrl.getText().toString());
                BSINCPManager.getInstance(getActivity()).loadFragment(HLFragment.this, etUrl.getText().toString());
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUrl.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //设置光标的位置在最后
        etUrl.setSelection(etUrl.getText().toString().length());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // In landscape the width is 80 percent of the screen height, with the integer division
        // done first: a height of 1085 gives 108 * 8 = 864 px. Portrait uses the full screen
        // width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = HLUtils.getScreenHeight(getContext()) / 10 * 8;
        } else {
            params.width = HLUtils.getScreenWidth(getContext());
        }
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.hl_dialogAnim);
        window.setAttributes(params);
        dialog.show();
    }

    public void gotoMy() {
        // Reloads the start URL from the arguments, with the HLUtils.addPars parameters and the
        // #/my fragment appended.
        String url = handleIntent();
        url = HLUtils.addPars(getContext(), url) + "#/my";
        loadContent(url);
    }

    public void toLoadUrl(String url) {
        // mUrl is recorded before loading so superCheckLoadUrl can compare _blank links against
        // it, and the Referer header carries the referer field.
        this.mUrl = url;
        HLUtils.parseUrlParams(HLUtils.getUrlQuery(url));
        mWebView.loadUrl(url);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", referer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    public void loadData() {
        // Clears all web storage and sets needClearHistory, so the new load starts with no stored
        // data and no back history. The argument URL gets the HLUtils.addPars parameters before
        // loading.
        WebStorage.getInstance().deleteAllData();
        needClearHistory = true;
        String url = handleIntent();
        if (TextUtils.isEmpty(referer)) {
            referer = initReferer();
        }
        if (referer == null) {
            referer = url;
        }
        url = HLUtils.addPars(getContext(), url);
        loadContent(url);
    }

    public void loadDataWithoutPars() {
        // Works like loadData, but the argument URL is loaded as given, without addPars.
        WebStorage.getInstance().deleteAllData();
        needClearHistory = true;
        String url = handleIntent();
        if (TextUtils.isEmpty(referer)) {
            referer = initReferer();
        }
        if (referer == null) {
            referer = url;
        }
        loadContent(url);
    }
}
