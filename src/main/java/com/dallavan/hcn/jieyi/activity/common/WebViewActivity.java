/*
 * Hosts a WebView screen that loads either a URL from the launching intent, with the login token
 * appended, or inline HTML, and exposes a JavaScript bridge named "android" through which pages
 * open payment, map, mini-program, card, report and video screens. A WebViewClient and a
 * WebChromeClient feed page progress into a simulated progress bar driven by progressRunnable and
 * progressHandler, which share simulatedProgress, pageProgress and progressInterval. File chooser
 * requests from pages pass through initPermission, onRequestPermissionsResult and permissionGet to
 * a Matisse picker, whose result comes back in onActivityResult to the pending upload callback.
 * Each followed link or back step first calls useBridgeFor, so later loads only get the bridge on
 * the starting URL's host.
 */
package com.dallavan.hcn.jieyi.activity.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.YoukuPlayActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.eventbus.RefreshH5Event;
import com.dallavan.hcn.jieyi.eventbus.UseH5MethodEvent;
import com.dallavan.hcn.jieyi.model.jieyi.BAH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.FreeAddressModel;
import com.dallavan.hcn.jieyi.model.jieyi.H5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.H5VaccinumPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCH5RemoveBedPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFamilyDocHeader;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.MiniAppVo;
import com.dallavan.hcn.jieyi.model.jieyi.VersionModel;
import com.dallavan.hcn.jieyi.model.jieyi.YBSettBedWithdrawalModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.view.CommonDialog;
import com.dallavan.hcn.jieyi.view.WebKitView;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.utils.AppInfoUtils;
import com.dramevan.hlmodule.utils.CheckLoadUrlUtil;
import com.dramevan.hlmodule.utils.MatisseGlideEngine;
import com.dramevan.hlmodule.utils.MyLocationManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网页加载界面
 *
 */
public class WebViewActivity extends BaseActivity {

    public WebKitView webView;
    public String title;
    public String url;
    /**
     * When present, its jwt and cards values are sent as request headers, but only on the first
     * load in findView; later link loads do not carry them.
     */
    public JieyiFamilyDocHeader familyDocHeader;
    /**
     * Inline HTML from the intent, loaded only when url is empty.
     */
    public String content;
    public TextView rightText;
    /**
     * Controls whether tvRight is shown as an extra close button.
     */
    public boolean showCloseBtn = false;

    public ProgressBar progressBar;

    // 模拟的进度条进度
    public int simulatedProgress = 0;

    // 进度条显示间隔
    public int progressInterval = 30;
    // 为 true 时不在 url 后拼接 token
    public boolean cancelToken = false;
    // 是否显示标题栏
    public boolean showWebBar = true;

    // 当前页面进度
    public int pageProgress;

    public ObjectAnimator hideAnimator;
    /**
     * Moves the bar one step per tick toward the real progress in pageProgress, posting itself
     * every progressInterval ms. When both values are equal below 100, it stops posting itself and
     * waits for onPageStarted or onPageFinished to post it again. Example: pageProgress 100,
     * simulatedProgress 95 and interval 10 give five 10 ms ticks up to 100, and the next tick
     * starts the fade.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (simulatedProgress == pageProgress && simulatedProgress == 100) {
                if (hideAnimator == null) {
                    // Built once and then reused for every page. Its end sends message 0, and
                    // progressHandler resets the bar.
                    hideAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f).setDuration(500);
                    // 动画结束消失
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressHandler.sendEmptyMessage(0);
                        }
                    });
                }
                // The runnable can run again while the 500 ms fade is still going, so the fade is
                // only started when it is not already running.
                if (!hideAnimator.isRunning()) {
                    // 执行消失动画
                    hideAnimator.start();
                }
            } else if(simulatedProgress != pageProgress) {
                // Clamps both values to 100 so the next tick reaches the fade branch instead of
                // counting on past 100.
                if (simulatedProgress > 100) {
                    simulatedProgress = pageProgress = 100;
                } else {
                    // 更新进度
                    simulatedProgress++;
                }
                progressBar.setProgress(simulatedProgress);
                progressHandler.postDelayed(this, progressInterval);
            }
        }
    };
    /**
     * Any message resets the bar state for the next page. The alpha goes back to 1 so the bar is
     * visible the next time it is shown, and the pending runnable is removed so an old loop cannot
     * keep moving the bar.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            simulatedProgress = 0;
            progressInterval = 30;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            ViewHelper.setAlpha(progressBar, 1f);
            progressHandler.removeCallbacks(progressRunnable);
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view is built and unregistered in onDestroy. Both event handlers
        // use webView, which findView sets later in this method.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_webview);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        familyDocHeader = (JieyiFamilyDocHeader) getIntent().getSerializableExtra("familyDocHeader");
        cancelToken = getIntent().getBooleanExtra("cancelToken", false);
        showCloseBtn = getIntent().getBooleanExtra("showCloseBtn", false);
        showWebBar = getIntent().getBooleanExtra("showWebBar", true);
        // The token is added only when url and loginToken are both non-empty and the caller did
        // not set cancelToken.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppApplication.loginToken) && !cancelToken) {
            if(TextUtils.indexOf(url, "?") > 0){
                url += "&token=" + AppApplication.loginToken;
            }else {
                url += "?token=" + AppApplication.loginToken;
            }
        }
        LogUtil.log("web url:", url);
        content = getIntent().getStringExtra("content");
        // Must run after url, familyDocHeader and content are read, because it starts the first
        // load from them.
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the start URL, including its token. History is cleared after one second so that back
     * cannot return to pages from before the refresh; the delay gives the new load time to become
     * the current entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshH5Event event) {
        webView.loadUrl(url);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        },1000);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UseH5MethodEvent event) {
        // Runs a goToIndexPage function that the loaded page must define.
        webView.loadUrl("javascript:goToIndexPage()");
    }

    public void findView() {
    	findActionBar();
        // The title bar appears only when a title was passed and showWebBar is true; otherwise it
        // is hidden and no back or close action is installed.
        if (!TextUtils.isEmpty(title) && showWebBar) {
            actionBar.setTitle(title);
            actionBar.setBackAction(new BsoftActionBar.Action() {
                @Override
                public void performAction(View view) {
                    // Back walks the web history first. At the first page it closes the screen,
                    // except when the title is "长辈版", where back does nothing.
                    if (webView.canGoBack()) {
                        useBridgeForBack();
                        webView.goBack();
                    } else if(!TextUtils.equals("长辈版",title)){
                        closeActivity();
                    }
                }

                @Override
                public int getDrawable() {
                    return R.drawable.btn_back;
                }
            });

            // The "关闭" text action is left off for the "长辈版" title as well, so that screen has no
            // close action in the bar.
            if (!TextUtils.equals("长辈版",title)) {
                actionBar.setRefreshTextView("关闭", new BsoftActionBar.Action() {
                    @Override
                    public void performAction(View view) {
                        closeActivity();
                    }

                    @Override
                    public int getDrawable() {
                        return 0;
                    }
                });
            }
        } else {
            actionBar.setVisibility(View.GONE);
        }
        rightText = findViewById(R.id.tvRight);
    	webView = findViewById(R.id.web_view);
    	progressBar = findViewById(R.id.web_progressbar);
        progressBar.setMax(100);
        // Only the "报告详情" title opens at 150% scale with pinch zoom enabled.
        if (!TextUtils.isEmpty(title) && TextUtils.equals("报告详情", title)) {
            webView.setInitialScale(150);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
        }
        setupWebView();
        // The first page always gets the bridge, whatever its host; useBridgeFor only adjusts it
        // on later link and back loads.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "android");
    	webView.removeAllViews();
        if (!TextUtils.isEmpty(url)) {
            // The jwt and cards headers apply only to this first request.
            if(familyDocHeader != null){
                Map<String,String> stringStringMap = new HashMap<>();
                stringStringMap.put("jwt",familyDocHeader.jwt);
                stringStringMap.put("cards",familyDocHeader.cards);
                webView.loadUrl(url,stringStringMap);
            }else{
                webView.loadUrl(url);
            }
            
        } else if (!TextUtils.isEmpty(content)) {
            // A null base URL means relative links in the inline HTML have no site to resolve
            // against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        rightText.setVisibility(showCloseBtn ? View.VISIBLE:View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

    }

    /**
     * Installs the page client, download listener and chrome client. JavaScript must be on because
     * the bridge and the injected scripts depend on it.
     */
    public final void setupWebView() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);//解决图片不显示
                // For these two titles, a script wires a header element's click to the bridge's
                // gotoActive, which closes the screen. It only works if the page contains an
                // element matching the selector.
                if(TextUtils.equals(title,"学生健康")){
                    webView.evaluateJavascript("var btnEl = document.querySelector(\".uni-navbar__header-btns\");" +
                            "btnEl.onclick = function () {  " +
                            "console.log(\"测试一下\");" +
                            "window.android.gotoActive(JSON.stringify({}))};", null);
                }else if(TextUtils.equals(title,"家医服务")){
                    webView.evaluateJavascript("var btnEl = document.querySelector(\".pagetitle span\");" +
                            "btnEl.onclick = function () {  " +
                            "console.log(\"测试一下\");" +
                            "window.android.gotoActive(JSON.stringify({}))};", null);
                    
                }
				
				// Marks the real progress as done and restarts the loop so the bar can catch up
				// and fade.
				pageProgress = 100;
                progressHandler.postDelayed(progressRunnable, progressInterval);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                super.onPageStarted(view, s, bitmap);
                webView.setVisibility(View.VISIBLE);
                // Network images stay blocked while a page loads and are allowed again in
                // onPageFinished. Saved passwords are turned off for each page.
                webView.getSettings().setBlockNetworkImage(true);
                webView.getSettings().setSavePassword(false);
                // Starts the simulated progress loop for each new page.
                progressHandler.postDelayed(progressRunnable, progressInterval);
            }

            // Only the most recently retried URL is remembered, for all errors on this client. A,
            // A retries once; A, B, A retries A again.
            private String retriedUrl;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 出错时重新加载（同一地址只重试一次）
                if (!TextUtils.equals(retriedUrl, failingUrl)) {
                    retriedUrl = failingUrl;
                    webView.reload();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels any load that has a certificate error, without asking the user.
                handler.cancel();
            }

            // Called on API 21 and later for every request. It only records the latest Referer
            // header into the activity's referer field and returns the default response, so
            // content is not changed.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Map<String, String> headers = request.getRequestHeaders();
                Log.e("测试URI",url);
                for (Map.Entry<String,String> entry: headers.entrySet()) {
                    Log.d("测试header", entry.getKey() + "  " + entry.getValue());
                }
                if(headers.containsKey("Referer")){
                    referer = headers.get("Referer");
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Every branch returns true, so the WebView never loads a URL itself. http and https
            // go through loadUrl here, the WeChat pay and Alipay schemes go to other apps, and any
            // other scheme is not loaded at all.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("XFXYWebViewActivity", url);
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // The bridge change takes effect on the next load, so it must come before
                        // loadUrl.
                        useBridgeFor(url);
                        HashMap<String,String> headers = new HashMap<>();
                        if(!TextUtils.isEmpty(referer)){
                            headers.put("referer",referer);
                            view.loadUrl(url, headers);
                        } else{
                            view.loadUrl(url);
                        }
                        return true;
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        // Without the app installed, a toast is shown and the URL is not opened.
                        if (!CommonUtil.isWeixinInstalled(WebViewActivity.this)) {
                            ToastUtils.show(context, "请安装微信App", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                            return true;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // Only "zfb" causes a reload in onResume; this value is stored but does
                        // not trigger one.
                        lastPayChannel = "wx";
                    } else if (isAlipayUrl(url)) {
                        // Parses an intent: URI. BROWSABLE is added and the component is cleared
                        // so the target is resolved from the intent's other fields, not from a
                        // component named in the URI. goBack then leaves the page that raised the
                        // link.
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                        webView.goBack();
                        lastPayChannel = "zfb";
                    }
                    return true;
                } catch (Exception e) {
                    Log.e("TAG", "open url failed", e);
                    showToast("无法打开该链接");
                    return true;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by this screen; the URL is handed to whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // The dialog cannot be cancelled, so the prompt is only left through Allow or
                // Deny, and each of these invokes the callback. The third argument false means the
                // choice is not kept for the next request.
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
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

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pageProgress = newProgress;
                // Real progress of 100 speeds the loop to 10 ms per step so the bar finishes
                // quickly. Below 100, the bar is made visible if hidden; hiding is left to
                // progressHandler.
                if (newProgress == 100) {
                    progressInterval = 10;
                } else if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skips titles such as "about:blank" and raw https URLs. Titles longer than 8
                // characters are cut: the 10-character "健康档案查询服务平台" becomes "健康档案查询服务...".
                if (!TextUtils.isEmpty(title) && !title.startsWith("about") && !title.startsWith("https:")){
                    if (title.length() <= 8) {
                        actionBar.setTitle(title);
                    } else {
                        actionBar.setTitle(title.substring(0, 8) + "...");
                    }
                }

            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.e("onShowFileChooser","onShowFileChooser");
                // Returning true means this screen now owns the callback and must call
                // onReceiveValue once, whether with files or with null.
                uploadMessageArray = filePathCallback;
                initPermission();

                return true;
            }
        });
    }

    public ValueCallback<Uri> uploadMessage;
    /**
     * The pending multi-file callback from onShowFileChooser. Every path that answers it sets it
     * back to null, because a callback only takes one answer.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Passed to Matisse.forResult and matched in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 8888;


    /**
     * Handles three request codes: the image picker, the home-bed pay screens (110 with result
     * 111) and the child-card screen (112).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (resultCode == RESULT_OK) {
                if (uploadMessageArray != null) {
                    // Matisse returns content URIs here, copied in order into the array given to
                    // the page.
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    Uri[] results = new Uri[mSelected.size()];
                    if (mSelected != null) {
                        for (int i = 0; i < mSelected.size(); i++) {
                            results[i] = mSelected.get(i);
                        }
                    }
                    uploadMessageArray.onReceiveValue(results);
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    // The single-file callback gets file paths converted to content URIs, and only
                    // the first selection is passed on.
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    Uri[] results = new Uri[mSelected.size()];
                    if (mSelected != null) {
                        for (int i = 0; i < mSelected.size(); i++) {
                            results[i] =  getImageContentUri(mContext, new File(mSelected.get(i)));
                            // 将文件路径转为 content uri
                        }
                    }
                    if(results.length > 0){
                        uploadMessage.onReceiveValue(results[0]);
                    }else{
                        uploadMessage.onReceiveValue(null);
                    }
                    uploadMessage = null;
                }
            } else {
                // A cancelled picker still answers with null so that the page can open the chooser
                // again.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }if (requestCode == 110 && resultCode == 111){
            webView.loadUrl(url);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.clearHistory();
                }
            },1000);
        }else if (requestCode == 112 && resultCode == RESULT_OK){
            // The card list JSON goes into the script call unquoted, so it must be a valid
            // JavaScript expression such as a JSON array or object. The page must define
            // changeChildCard.
            String cardListJson = data.getStringExtra("cardListJson");
            String method = "javascript:changeChildCard(" + cardListJson + ")";
            webView.evaluateJavascript(method,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                        }
                    });
        }
    }


    @Override
    public void onBackPressed() {
        // Same rules as the title bar's back action, including doing nothing at the first page for
        // the "长辈版" title.
        if (webView.canGoBack()) {
            useBridgeForBack();
            webView.goBack();
        } else if(!TextUtils.equals("长辈版",title)){
            closeActivity();
        }
    }

    /**
     * Only pages of the site that this screen opened may call the app's bridge. A change takes
     * effect on the next load, so it is made before each link or back step is followed.
     */
    public void useBridgeFor(String pageUrl) {
        String site = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.equals(Uri.parse(pageUrl).getHost(), site)) {
            webView.addJavascriptInterface(new MyJavascriptInterface(), "android");
        } else {
            webView.removeJavascriptInterface("android");
        }
    }

    /**
     * Looks at the entry just before the current one, which goBack is about to show. Callers only
     * use this after canGoBack returned true, so the index is at least 0.
     */
    public void useBridgeForBack() {
        WebBackForwardList history = webView.copyBackForwardList();
        useBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
    }

    /**
     * Methods are called by page scripts on a WebView background thread, not the UI thread. Most
     * parse a JSON string from the page with fastjson and start an activity or open a mini-program
     * dialog.
     */
    class MyJavascriptInterface {
        public MyJavascriptInterface() {
        }

        @JavascriptInterface
        public void toPayActivity(String json) {
            System.out.println(json);
            // The "from" extra tells WXPayEntryActivity which flow it is serving. For "zj", the
            // top-level hospitalCode is copied into unPay and the login token is added; other
            // types pass only the nested json as "appoint".
            H5PayData data = JSON.parseObject(json, H5PayData.class);
            Intent intent = new Intent(WebViewActivity.this, WXPayEntryActivity.class);
            intent.putExtra("cardNo", data.cardNo);
            if (TextUtils.equals("zj", data.appointmentType)) {
                data.unPay.hospitalCode = data.hospitalCode;
                intent.putExtra("prepare", data.prepare);
                intent.putExtra("unpay", data.unPay);
                intent.putExtra("from", "h5-zj");
                intent.putExtra("token", AppApplication.loginToken);
            } else {
                intent.putExtra("appoint", data.json);
                intent.putExtra("from", "h5-register");
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToMedicalPay(String json) {
            BAH5PayData data = JSON.parseObject(json, BAH5PayData.class);
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("from", "h5-ba");
            // Passes the parsed model as the "badata" extra under the "h5-ba" flow.
            intent.putExtra("badata", data);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToVaccinumPay(String json) {
            System.out.println(json);
            // The same JSON is parsed twice, into the vaccine pay model and into an order model,
            // and both are passed on.
            H5VaccinumPayData data = JSON.parseObject(json, H5VaccinumPayData.class);
            JieyiPayOrder payOrder = JSON.parseObject(json, JieyiPayOrder.class);
            Intent intent = new Intent(WebViewActivity.this, WXPayEntryActivity.class);
            intent.putExtra("H5VaccinumPayData", data);
            intent.putExtra("payOrder", payOrder);
            intent.putExtra("from", "h5-vaccinum");
            startActivity(intent);
        }

        /**
         * 跳转到疫苗接种预约界面
         */
        @JavascriptInterface
        public void goToVaccine() {
            // loadUrl must run on the UI thread, so the call is posted there from the bridge
            // thread. The URL carries the user's identity number and the login token.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://vaccine.example/immunityH5/#/vaccineNavigation?id="+
                            AppApplication.currentUser.identifyNo +"&token="+ AppApplication.loginToken);
                }
            });


        }

        @JavascriptInterface
        public void goToMap(String json) {
            Log.e("TAG", json);
            JieyiHospital hos = JSON.parseObject(json, JieyiHospital.class);
            // Title and code are blanked before the hospital is converted into the list form that
            // AmapActivity reads.
            hos.title = "";
            hos.code = "";
            ArrayList<JieyiHospital> list = new ArrayList<>();
            list.add(hos);
            Intent intent = new Intent(WebViewActivity.this, AmapActivity.class);
            intent.putExtra("from", "appoint");
            intent.putExtra("data", RegisterLogic.getInstance().toHosVoList(list));
            intent.putExtra("check", 0);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToMedicincalMap(String json) {
            // from and check come from the page, and the data part is turned back into a JSON
            // string for the map screen.
            FreeAddressModel model = JSON.parseObject(json, FreeAddressModel.class);

            Intent intent = new Intent(WebViewActivity.this, AmapActivity.class);
            intent.putExtra("from", model.getFrom());
            intent.putExtra("check", model.getCheck());
            intent.putExtra("data", com.alibaba.fastjson.JSON.toJSONString(model.getData()));
            startActivity(intent);
        }

        //跳转健康档案
        @JavascriptInterface
        public void goToArchives(String json) {
            //跳转健康档案小程序
            if (TextUtils.isEmpty(json)) return;
            // An empty argument returns before any dialog is made. Each value is read by key and
            // concatenated into a query string; a missing key becomes the text "null".
            smallProgramDialog = new SelectSmallProgramDialog(context, 3);
            JSONObject object = JSON.parseObject(json);
            String patientName = object.getString("patientName");
            String identityNo = object.getString("identityNo");
            String orgCode = object.getString("orgCode");
            String hospitalName = object.getString("hospitalName");
            String mobileNumber = object.getString("mobileNumber");
            String cardNo = object.getString("cardNo");
            smallProgramDialog.show();
            smallProgramDialog.setParams("type=createRecord&identityNo=" + identityNo +
                    "&patientName=" + patientName + "&mobileNumber=" + mobileNumber +
                    "&orgCode=" + orgCode + "&hospitalName=" + hospitalName + "&cardNo=" + cardNo);
        }

        @JavascriptInterface
        public void goToCard(String json) {
            if (TextUtils.isEmpty(json)) return;
            // Dialog type 5, with the login token added to the identity number and name.
            smallProgramDialog = new SelectSmallProgramDialog(context, 5);

            JSONObject object = JSON.parseObject(json);
            String patientName = object.getString("patientName");
            String identityNo = object.getString("identityNo");
            smallProgramDialog.show();
            smallProgramDialog.setParams("type=createCardAndRecord" +
                    "&identityNo=" + identityNo +
                    "&patientName=" + patientName +
                    "&token="+AppApplication.loginToken
            );
        }

        @JavascriptInterface
        public void toGoMiniDemo(String json) {
            H5PayData data = JSON.parseObject(json, H5PayData.class);
            //跳转小程序
            if (TextUtils.equals("zj", data.appointmentType)) {
                smallProgramDialog = new SelectSmallProgramDialog(context, 7);
            } else if (TextUtils.equals("dr", data.appointmentType)) {
                smallProgramDialog = new SelectSmallProgramDialog(context, 2);
            } else {
                smallProgramDialog = new SelectSmallProgramDialog(context, 6);
            }
            smallProgramDialog.show();
            try {
                smallProgramDialog.setParams(URLEncoder.encode(JSON.toJSONString(data), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * 切换到默认版
         */
        @JavascriptInterface
        public void goToDefault() {
            //跳转至默认主题，并退出当前Activity
            showAlertDialog("温馨提示", "是否要切换到默认版？", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the task that saves style "0" on the server; the screen closes only
                    // once the server confirms that style.
                    new SaveAppVersionTask().execute();
                }
            }, null, null);
        }

        /**
         * 跳转拨打电话
         */
        @JavascriptInterface
        public void callMobel() {
            // Without CALL_PHONE, a request with code 101 is made. onRequestPermissionsResult has
            // no branch for 101, so after a grant the page has to call this method again to dial.
            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
            } else {
                // 已经获得权限，继续跳转到系统拨号界面
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        }

        /**
         * H5 关闭界面
         */
        @JavascriptInterface
        public void gotoActive(String params) {
            // Ignores its argument and closes the screen. The scripts injected in onPageFinished
            // call this method.
            closeActivity();
        }

        /**
         * 跳转拉起支付宝小程序
         */
        @JavascriptInterface
        public void gotoPaySign(String params) {
            // The page's "scheme" value is opened with ACTION_VIEW under request code 113, which
            // onActivityResult has no branch for. Parse errors and a missing handler are caught
            // and shown as a toast with the exception message.
            if (CommonUtil.isAlipayInstalled(context)) {
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(params);
                        String scheme = jsonObject.getString("scheme");
                        if (!TextUtils.isEmpty(scheme)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                            startActivityForResult(intent, 113);
                        } else {
                            showToast("scheme 参数不能为空！");
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                } else {
                    showToast("scheme 不能为空！");
                }
            } else {
                ToastUtils.show(context, "未安装支付宝，无法完成跳转！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        }

        /**
         * 家庭病床支付
         */
        @JavascriptInterface
        public void goToHomeBedPay(String json) {
            JCH5PayData data = JSON.parseObject(json, JCH5PayData.class);
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("from", "h5-jc-yjj");
            intent.putExtra("jcdata", data);
            // Request code 110; a result of 111 makes onActivityResult reload the start page.
            startActivityForResult(intent, 110);
        }

        /**
         * 退款接口
         */
        @JavascriptInterface
        public void goToHomeBedCancelPay(String json) {
            JCH5RemoveBedPayData data = JSON.parseObject(json, JCH5RemoveBedPayData.class);
            // Any card type other than "98", including an empty one, goes to WXPayEntryActivity
            // with "h5-jc-cc" and request code 110. Type "98" instead opens dialog type 8 for the
            // current user only.
            if (TextUtils.isEmpty(data.getCardType()) || !TextUtils.equals("98", data.getCardType())) {
                Intent intent = new Intent(context, WXPayEntryActivity.class);
                intent.putExtra("from", "h5-jc-cc");
                intent.putExtra("jcdata", data);
                startActivityForResult(intent, 110);
            } else {
                // Both identity numbers pass through formatIdCard before comparing. A mismatch
                // stops here with a toast, and no dialog is shown.
                if (!TextUtils.equals(CommonUtil.formatIdCard(AppApplication.currentUser.identifyNo), CommonUtil.formatIdCard(data.getIdentityCard()))) {
                    showToast("非本人账号，无法进行医保支付");
                    return;
                }
                YBSettBedWithdrawalModel ybSettBedWithdrawalModel = new YBSettBedWithdrawalModel();
                ybSettBedWithdrawalModel.appointmentType = "ccjs";
                ybSettBedWithdrawalModel.cardNo = data.getCardNo();
                ybSettBedWithdrawalModel.cardType = data.getCardType();
                ybSettBedWithdrawalModel.token = AppApplication.loginToken;

                JCH5PayData jCH5PayData = new JCH5PayData();
                // The service id from the page becomes applyId inside the nested pay model, which
                // is then URL-encoded with the rest.
                jCH5PayData.applyId = data.getFwId();
                ybSettBedWithdrawalModel.json = jCH5PayData;
                smallProgramDialog = new SelectSmallProgramDialog(context, 8);
                smallProgramDialog.show();
                try {
                    smallProgramDialog.setParams(URLEncoder.encode(JSON.toJSONString(ybSettBedWithdrawalModel), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @param json 报告参数
         */
        @JavascriptInterface
        public void goToReport(String json) {
            //跳转报告选择医院界面
            System.out.println(json);
            // The argument is only printed; the hospital picker opens in "report" mode.
            Intent intent = new Intent(context, PMSelectHospitalActivity.class);
            intent.putExtra("type", "report");
            startActivity(intent);
        }

        /**
         * @param json 视频地址
         */
        @JavascriptInterface
        public void goToVideo(String json) {
            System.out.println(json);
            Intent intent = new Intent(context, YoukuPlayActivity.class);
            // The raw JSON string is passed unchanged as the video screen's data.
            intent.putExtra("data", json);
            startActivity(intent);
        }


        /**
         * home_child
         * @param json 儿童科室参数
         */
        @JavascriptInterface
        public void goToChildDepartment(String json) {
            //跳转儿童科室界面
            System.out.println(json);
            Intent intent = new Intent(context, DeptInHosActivity.class);
            intent.putExtra("data", json);
            intent.putExtra("from", "child_home");
            startActivity(intent);
        }

        @JavascriptInterface
        public void addChildCard() {
            //新增儿童卡
            Intent intent = new Intent(context, BindCardActivity.class);
            // Request code 112; when the card screen returns OK, onActivityResult passes
            // cardListJson to the page's changeChildCard.
            startActivityForResult(intent, 112);
        }

        @JavascriptInterface
        public void goToChildCare(String json) {
            //跳转儿童保健小程序
            System.out.println(json);
            MiniAppVo vo = JSON.parseObject(json, MiniAppVo.class);
            // Empty appId or userName fields fall back to fixed default values. The release build
            // of the mini program is requested.
            String appid = TextUtils.isEmpty(vo.appId) ? "YOUR_WECHAT_APP_ID" : vo.appId;
            String appName = TextUtils.isEmpty(vo.userName) ? "YOUR_MINI_PROGRAM_ID" : vo.userName;
            String path = vo.path;
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appName; // 填小程序原始id
            req.path = path;            ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        }

    }

    /**
     * 是否为拉起支付宝的链接
     */
    public final boolean isAlipayUrl(String url) {
        // True only for URLs containing "platformapi/startApp"; all other URLs give false.
        if (url.contains("platformapi/startApp")) {
            return true;
        }
        if (url.contains("web-other")) {

        }
        return false;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the user's login
     * name with style "0", and onPostExecute dismisses the dialog and closes the screen only when
     * the server reports style "0".
     */
    class SaveAppVersionTask extends AsyncTask<Void, Void, ResultModel<VersionModel>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        public ResultModel<VersionModel> doInBackground(Void... voids) {
            HashMap<String, Object> p = new HashMap<>();
            p.put("loginName", AppApplication.currentUser.loginName);
            p.put("style", "0");
            ResultModel<VersionModel> modelResultModel = HttpApiJieyi.postMapList(context, VersionModel.class, "appStyle/saveAppStyle", p);
            return modelResultModel;
        }

        @Override
        public void onPostExecute(ResultModel<VersionModel> resultModel) {
            super.onPostExecute(resultModel);
            dismissProgressDialog();
            // Any other statue leaves the screen open; the progress dialog was already dismissed
            // above.
            if (resultModel.statue == 1) {
                VersionModel data = resultModel.data;
                if (TextUtils.isEmpty(data.getStyle())) return;
                if (TextUtils.equals("0", data.getStyle())) closeActivity();
            }
        }
    }

    /**
     * Request code for the storage and camera permissions that the image picker needs.
     */
    public final int REQUEST_CODE = 100;
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Rebuilt on each initPermission call, so it only lists what is missing at that moment.
     */
    public List<String> missingPermissions = new ArrayList<>();

    /**
     * 检查需要申请的权限，缺少时先提示再申请，否则直接打开图片选择
     */
    public final void initPermission() {
        // Cleared first so permissions granted since the last chooser request are not asked for
        // again.
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        // 判断是否需要动态申请权限
        if (missingPermissions.size() > 0) {
            // The notice comes before the system request. Its negative button is hidden, so the
            // only way on is the positive button, which asks for all three permissions, not just
            // the missing ones.
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setTitleText("健康助手申请权限提醒").setMessage("将会用到您的读写存储卡文件和拍照权限用于图片选择功能").setHideNegative(true).setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(WebViewActivity.this, permissions, REQUEST_CODE);
                }

                @Override
                public void onNegativeClick() {

                }
            }).show();
        } else {
            // With all permissions already held, the picker opens at once.
            permissionGet();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        if (REQUEST_CODE == permsRequestCode) {
            // 是否为权限拒绝
            boolean isNotPermission = false;
            // A single denial is enough to cancel: for example, storage granted with camera denied
            // answers the page with null.
            for(int i= 0; i < grantResults.length; i++){
                //如果有未给的权限
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isNotPermission = true;
                }
            }
            if(isNotPermission){
                // 如果权限拒绝，则回调onReceiveValue( null );如果不回调，该对象会一直存在，下次Html加载时会无法再重新选择文件
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }else {
                permissionGet();
            }
        } else if(MyLocationManager.LOCATION_PERMISSION_REQUEST == permsRequestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CheckLoadUrlUtil.getLocation(mContext, webView);
            } else {
                CheckLoadUrlUtil.rejectedLocation(mContext, webView);
            }
        }
    }

    public void permissionGet() {
        // 准许权限之后，需要执行
        int max = 1;// 最多可选图片数
        // Only one image is allowed when the single-file callback is pending, and six otherwise.
        if (uploadMessage == null) {
            max = 6;
        }
        openImageChooserActivity(max);
    }

    public void openImageChooserActivity(int max) {
        String packageName = AppInfoUtils.getPackageName(this);

        // The FileProvider authority for camera capture comes from BSINCPManager, or falls back to
        // the package name plus ".provider". It must match a provider that the app declares.
        String fileProviderPath = BSINCPManager.getInstance(this).getProviderUri();
        if (TextUtils.isEmpty(fileProviderPath)) {
            fileProviderPath = packageName + ".provider";
        }
        // Values below 1 fall back to six selections.
        if (max < 1) {
            max = 6;
        }
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG)) // 选择 mime 的类型
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, fileProviderPath))
                .maxSelectable(max)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .theme(R.style.MatisseTheme)
                .imageEngine(new MatisseGlideEngine())
                .forResult(FILECHOOSER_RESULTCODE);
    }

    public SelectSmallProgramDialog smallProgramDialog;
    /**
     * The last Referer header recorded by shouldInterceptRequest, sent as the "referer" header on
     * http and https links loaded through shouldOverrideUrlLoading.
     */
    public String referer;

    /**
     * Set to "wx" or "zfb" when a payment app is launched from a page link, and read in onResume.
     */
    public String lastPayChannel;
    @Override
    public void onResume() {
        super.onResume();
        // Only a return from Alipay reloads the page. The value is then cleared, so one launch
        // causes only one reload.
        if(TextUtils.equals("zfb",lastPayChannel)){
            webView.reload();
            lastPayChannel = "";
        }
    }
}
