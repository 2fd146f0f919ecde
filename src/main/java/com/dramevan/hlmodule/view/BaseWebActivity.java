/*
 * Hosts a WebView screen that reads a URL, a title and some flags from the launching Intent. It
 * loads the page with a Referer header and drives a native title bar, progress bar, error view and
 * back handling around it. onCreate calls loadData, which runs handleIntent, settles the referer,
 * builds the UI and clients in initUI, and then loads through loadContent and toLoadUrl.
 * Navigations reported to shouldOverrideUrlLoading are routed through checkLoadUrl, which sends
 * payment, close, new-window, external-browser and non-HTTP links away from the WebView. A
 * Runnable and a Handler share count, Max and speed to animate the progress bar, while the chooser
 * callbacks, permission results and activity results share the two pending upload callbacks.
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
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dramevan.hlmodule.R;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.utils.CheckLoadUrlUtil;
import com.dramevan.hlmodule.utils.HealthyCareUtils;
import com.dramevan.hlmodule.utils.Md5Utils;
import com.dramevan.hlmodule.utils.MyLocationManager;
import com.dramevan.hlmodule.widget.TitleBar;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的webview（仅仅只许webview覆盖在上面）
 */
public class BaseWebActivity extends BaseCoreActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in handleIntent and forwarded when a link opens another screen; KEY2
     * carries the boolean stored in backCanFinish.
     */
    public static final String REFERER_KEY = "referer";
    public static final String NEEDHEAD = "needHead";//是否需要拼接签名信息及公共参数
    public static final String KEY2 = "key2";
    public static final String SHOW_FEATURES = "show_features";
    public static final String TITLE = "title";
    public static final String URL = "url";

    /**
     * Query parameters read from page URLs by checkLoadUrl and toLoadUrl, e.g. ?target=_blank
     * opens another BaseWebActivity and ?titlebar=hide hides the native title bar.
     */
    public static final String OPEN_TARGER_PARAM_KEY = "target";//是否在新窗口打开当前的web页面
    public static final String OPEN_BLANK_VALUE = "_blank";
    public static final String OPEN_BROWSER_VALUE = "_browser";//使用外部浏览器打开
    public static final String TITLEBAR_PARAM_KEY = "titlebar";//是否要显示titleBar
    public static final String TITLEBAR_HIDEN_VALUE = "hide";//隐藏titleBar
    /**
     * backclick values end up in backFinish and decide what onBackPressed does: close finishes the
     * screen, index ignores the key press.
     */
    public static final String BACKCLICK_PARAM_KEY = "backclick";
    public static final String BACKCLICK_VALUE_CLOSE = "close";//关闭界面
    public static final String BACKCLICK_VALUE_INDEX = "index";

    /**
     * Links starting with this prefix, matched case-insensitively, finish the activity instead of
     * loading, and their backevent parameter is read.
     */
    public static final String CLOSE_URL = "hcn://native/page/close";
    public static final String CLOSE_PARAM_KEY = "backevent";

    /**
     * Action codes passed from onClick to moreFeatures.
     */
    public static final int WEBVIEW_REFRESH = 0;
    public static final int WEBVIEW_BROWSER = 1;
    public static final int WEBVIEW_SHARE_WX_CIRCLR = 2;
    public static final int WEBVIEW_SHARE_WX_FRIENDS = 3;
    /**
     * onActivityResult handles a chooser result only when it carries this request code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 8888;

    public static final String INTERCEPT = "intercept";//是否需要拦截
    /**
     * URL of the last page whose load finished, recorded by onPageLoadFinished.
     */
    public String lastLoadUrl;

    public WebView mWebView;
    public TitleBar titleBar;
    public ImageButton mRightBtn;

    public TextView mCloseBtn;//右侧的关闭按钮

    /**
     * Pending file-chooser callbacks. uploadFile comes from the single-Uri openFileChooser path
     * and uploadFileAboveL from onShowFileChooser. Each is set to null once answered, so the
     * chooser can be offered again.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFileAboveL;

    public ProgressBar progress;

    public TextView titleView;
    /**
     * Set by the error callbacks and cleared in onPageStarted; while true, onPageFinished keeps
     * the error view and skips the page title.
     */
    public boolean hasError = false;//去除404等情况下，显示原生无网络的样式
    public Dialog featuresDialog;

    public String mUrl;
    public String title;
    public String referer;
    /**
     * Set from NEEDHEAD; when true, toLoadUrl passes the URL through signUrl first.
     */
    public boolean isNeedHeader;
    /**
     * When the launching Intent sets intercept, onCreate calls interceptUrl and skips loadData, so
     * no UI setup or page load happens here.
     */
    public boolean urlIntercept = false;
    public boolean isShowFeatures;//右上角的更多操作有没有
    public boolean backCanFinish;//使用该标志将Back事件直接关闭掉，否则退回到上一个页面

    /**
     * Back-key policy for the page now shown: BACKCLICK_VALUE_CLOSE, BACKCLICK_VALUE_INDEX,
     * another backclick value, or null for default WebView history handling.
     */
    public String backFinish = null;

    /** 支付宝支付完成后返回的url */
    public String return_url_alipay;

    //加载进度
    public int count = 0;
    /**
     * Progress animation state shared by run and handler: count is the value drawn, Max the target
     * reported by the WebView, and speed the delay in ms between steps.
     */
    public int Max;
    public int speed = 30;//单位毫秒
    public int shareType;

    /**
     * Layout inflated in onCreate; it must contain the webview, progressBar1 and empty_layout ids
     * used below. Subclasses may return another layout with the same ids.
     */
    public int getActivityContentView() {
        return R.layout.hl_activity_base_webview;
    }

    /**
     * 请求权限
     */
    public final int mRequestCode = 100;//权限请求码
    /**
     * All three are requested together whenever any one of them is missing.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    public List<String> mPermissionList = new ArrayList<>();

    /**
     * Entry point from both file-chooser callbacks. If every permission is already granted it goes
     * straight to permissionGet; otherwise the answer arrives in onRequestPermissionsResult under
     * request code 100.
     */
    private void initPermission() {
        //清除已经存在的权限列表
        mPermissionList.clear();
        //逐个判断是否还有没有授予的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Requests the whole permissions array, not only the missing entries collected above.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {//说明权限都已经通过，可以做你想做的事情了
            permissionGet();
        }
    }


    /**
     * The layout is set and the WebView looked up before the intercept check, so mWebView exists
     * for any path that follows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityContentView());

        mWebView = (WebView) $(R.id.webview);
        // With the intercept flag set, control stops after interceptUrl; the title bar, clients
        // and loading are never set up.
        urlIntercept = getIntent().getBooleanExtra(INTERCEPT, false);
        if (urlIntercept) {
            interceptUrl();
            return;
        }
        loadData();
    }

    /**
     * Referer resolution order: the Intent's referer extra, then initReferer from a subclass, then
     * the page URL itself. initUI runs before loadContent so the clients and progress bar exist
     * when loading starts.
     */
    public void loadData() {
        String url = handleIntent();
        if (TextUtils.isEmpty(referer)) {
            referer = initReferer();
        }

        // Only null falls back to the URL; an empty string returned by initReferer stays empty.
        if (referer == null) referer = url;
        //初始化对应的UI
        initUI();
        //开始加载界面
        loadContent(url);
    }

    /**
     * Runs name(param) in the page. param is inserted verbatim, so it must already be valid
     * JavaScript, e.g. callJsMethod("cb", "'ok'") evaluates javascript:cb('ok').
     */
    public void callJsMethod(String methodName, String param) {
        String url = "javascript:" + methodName + "("+ param + ")";
        // The full script is logged only when the manager reports a non-product environment.
        if (!BSINCPManager.getInstance(this).isProduct()) {
            Log.i(BSINCPManager.getInstance(this).getMerchantCode(), "js回调字符串：" + url);
        }
        // evaluateJavascript exists from KitKat; older versions run the script by loading the
        // javascript: URL.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }else{
            mWebView.loadUrl(url);
        }
    }

    /**
     * Hook run from onCreate instead of loadData when the intercept extra is true; empty here.
     */
    public void interceptUrl() {

    }

    /**
     * Called from onPageStarted with each started URL. A non-empty result is kept in
     * return_url_alipay as the fallback return page for the H5 pay result.
     */
    public String initAlipayReturnURL(String url){ return "";}

    /**
     * 如果Referer为空 子类需要重写该方法
     */
    public String initReferer() {
        return null;
    }

    /**
     * Called from the progress Runnable when the bar reaches 100 while the WebView has no back
     * history, that is, when the first page of this screen has finished.
     */
    public void loadDone() {

    }

    /**
     * Copies title, url and flags from the Intent extras into fields. Missing booleans default to
     * false, and a missing bundle returns an empty URL, which loadContent turns into an empty
     * view.
     */
    public String handleIntent() {
        String url = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(TITLE);
            url = bundle.getString(URL);
            isNeedHeader = bundle.getBoolean(NEEDHEAD);
            backCanFinish = bundle.getBoolean(KEY2);
            isShowFeatures = bundle.getBoolean(SHOW_FEATURES, false);
            referer = bundle.getString(REFERER_KEY);
        }
        return url;
    }

    /**
     * Builds the title bar, then configures the WebView settings and installs the WebViewClient,
     * DownloadListener, WebChromeClient and long-press listener before the first load.
     */
    public void initUI() {
        if (!TextUtils.isEmpty(title)) {
            titleBar = addActionBar(title);
        } else {
            titleBar = addActionBar("");
        }
        titleView = titleBar.getTitle();

        // Exactly one right-hand control is set up: either the features button that opens the
        // bottom dialog, or a text close button that finishes the screen.
        if (isShowFeatures) {
            mRightBtn = titleBar.setRightImage(R.drawable.hl_news_share);
            addClickEffect(mRightBtn).setOnClickListener(this);
        } else {
            mCloseBtn = titleBar.getRight("关闭");
            mCloseBtn.setOnClickListener(this);
        }

        progress = (ProgressBar) $(R.id.progressBar1);
        // The bar is driven by the count/Max animation below, not directly by raw WebView
        // progress.
        progress.setMax(100);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);//双击放大
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);//显示放大按钮

        // On Lollipop and later this overrides the earlier setAllowFileAccess(true), refuses HTTP
        // content inside HTTPS pages, and pins text zoom at 100% so system font scaling does not
        // resize the page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setTextZoom(100);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Images were blocked in onPageStarted so that text renders first; they are
                // released once the page finishes.
                mWebView.getSettings().setBlockNetworkImage(false);
                // Setting the target to 100 and posting run lets the bar finish its climb and then
                // fade out.
                Max = 100;
                handler.postDelayed(run, speed);

                // When an error was seen during this load, the error view stays up and the page
                // title is not applied.
                if (!hasError) {
                    hideLoadView();
                    onReceivedHtmlTitle(mWebView, mWebView.getTitle());
                }

                // Updates backFinish for the page now shown; see hidenShowBackBtn.
                if (view.canGoBack()){
                    hidenShowBackBtn(true);
                }else{
                    hidenShowBackBtn(false);
                }

                BaseWebActivity.this.onPageLoadFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //拦截需要特殊处理的链接
                if (checkLoadUrl(view, url)) {
                    // Returning true keeps the WebView from loading the URL, because checkLoadUrl
                    // has handled it or the URL was empty.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                if (!BSINCPManager.getInstance(BaseWebActivity.this).isProduct()) {
                    Log.i(BSINCPManager.getInstance(BaseWebActivity.this).getMerchantCode(), "onPageStarted--url:" + url);
                }
                super.onPageStarted(view, url, favicon);
                // Each new load shows the bar, blocks images until onPageFinished and starts run
                // toward the current Max.
                progress.setVisibility(View.VISIBLE);

                mWebView.getSettings().setBlockNetworkImage(true);
                handler.postDelayed(run, speed);
                hasError = false;//重新载入的时候把hasError置为false，有错在onReceivedError中再置为true

                String return_url = initAlipayReturnURL(url);
                if (!TextUtils.isEmpty(return_url))
                    return_url_alipay = return_url;

                BaseWebActivity.this.onPageLoadStart(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From Marshmallow this deprecated overload returns early, so errors are handled
                // once, by the request-based overload below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                VISIBLE($(R.id.empty_layout));
                hasError = true;
                // The retry callback shows the loading view and reloads the current page.
                showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        showLoadView();
                        mWebView.reload();
                        return false;
                    }
                });
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                String url = view.getUrl();
                // Only an HTTP error on the page's own URL switches to the error view; failing
                // sub-resources such as images are ignored.
                if (url.equals(request.getUrl().toString())) {
                    VISIBLE($(R.id.empty_layout));
                    hasError = true;
                    onReceivedHtmlTitle(view, "加载失败");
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

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures replace the page with the error view; sub-resource
                // errors go to the default handling.
                if (request.isForMainFrame()) {
                    VISIBLE($(R.id.empty_layout));
                    hasError = true;
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoadView();
                            mWebView.reload();
                            return false;
                        }
                    });
                } else {
                    super.onReceivedError(view, request, error);
                }
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Downloads are not handled in the app: the URL is handed to whichever app can
                    // view it, and the exception thrown when none can is swallowed.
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
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // The prompt calls back with retain set to false, so the choice is not remembered
                // and the page asks again next time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    new AlertDialog.Builder(BaseWebActivity.this)
                            .setMessage(origin + " 请求获取您的位置信息")
                            .setCancelable(false)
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
                            .show();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the target moves here; run climbs count toward it step by step. At 100, the
                // step delay drops from 30 to 10 ms so the bar catches up faster.
                Max = newProgress;

                if (newProgress == 100) {
                    speed = 10;
                } else {
                    if (!progress.isShown()) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Before Marshmallow, onReceivedHttpError is not delivered, so error pages are
                // detected from their title. A title containing 404, 500, Error or the Chinese
                // not-found text marks the load as failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        && (title.contains("404") || title.contains("500")
                        || title.contains("Error") || title.contains(
                        "找不到网页"))) {
                    hasError = true;
                    onReceivedHtmlTitle(view, "加载失败");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        showEmptyView("加载失败,重试以刷新",
                                R.drawable.hl_bad, false, new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        showLoadView();
                                        mWebView.reload();
                                        return false;
                                    }
                                });
                    }
                }
                // A normal title is applied only if no error has been flagged for this load, and
                // onReceivedHtmlTitle still ignores it when the Intent supplied a title.
                if (!hasError) {
                    onReceivedHtmlTitle(view, title);
                }

            }

            // Not an override: older WebView versions look this method up by name for file inputs
            // and pass a single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
                uploadFile = valueCallback;
                initPermission();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this activity will invoke the callback. It
                // must be answered, even with null, before another chooser can open.
                uploadFileAboveL = filePathCallback;
                initPermission();
                return true;
            }

        });

        //添加长按图片的处理
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on an image is consumed so the default WebView handling does not
                // run; other targets return false and keep it.
                WebView.HitTestResult result = mWebView.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    // 获取图片地址
                    result.getExtra();

                    return true;
                }
                return false;
            }
        });
    }

    //将文件转成content://Uri
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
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

    // 当前显示的是起始页面时，返回键直接关闭界面
    public void hidenShowBackBtn(boolean isShow) {
        if (mUrl != null) {
            String tempUrl = mUrl.split("\\?")[0];//去掉查询参数后比较
            String currentUrl = mWebView.getUrl();
            if (currentUrl != null && tempUrl.equals(currentUrl.split("\\?")[0])) {
                backFinish = "close";
            } else {
                backFinish = currentUrl == null ? "" : parseUrlParams(getUrlQuery(currentUrl)).get(BACKCLICK_PARAM_KEY);
            }

        }
    }

    /**
     * Refresh first resets the bar through message 0, then sets the target to 100 and runs one
     * step at once before reloading. Browser hands mUrl to an external viewer and ignores a
     * missing app. The dialog is dismissed afterwards.
     */
    public void moreFeatures(int type) {
        titleView.getText().toString();
        switch (type) {
            // 刷新
            case WEBVIEW_REFRESH:
                handler.sendEmptyMessage(0);
                Max = 100;
                handler.post(run);
                mWebView.reload();
                break;
            // 用浏览器打开
            case WEBVIEW_BROWSER:
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        featuresDialog.dismiss();
    }

    /**
     * Builds the bottom sheet behind the features button: full screen width, anchored at the
     * bottom with the dialog animation, and every option routed back to onClick.
     */
    public Dialog createFeaturesDialog() {
        Dialog dialog = new Dialog(mContext, R.style.hl_DialogStyle);
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.hl_layout_base_webview_features, null);
        dialog.setContentView(contentView);
        View refresh = contentView.findViewById(R.id.webview_refresh);
        addClickEffect(refresh).setOnClickListener(this);
        View shareToWxCircle = contentView
                .findViewById(R.id.webview_share_to_wx_circle);
        addClickEffect(shareToWxCircle).setOnClickListener(this);
        View shareToWxFriend = contentView
                .findViewById(R.id.webview_share_to_wx_friend);
        addClickEffect(shareToWxFriend).setOnClickListener(this);
        View openInOtherBrowser = contentView
                .findViewById(R.id.webview_open_url_in_other_browser);
        addClickEffect(openInOtherBrowser).setOnClickListener(this);
        View cancel = contentView.findViewById(R.id.webview_feature_cancel);
        cancel.setOnClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = getScreenWidth(mContext);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.hl_dialogAnim);
        window.setAttributes(wl);
        return dialog;
    }

    /**
     * The features dialog is created on the first tap of the right image and reused afterwards;
     * the close text button finishes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_right_img) {
            if (featuresDialog == null) {
                featuresDialog = createFeaturesDialog();
            }
            featuresDialog.show();
        } else if (id == R.id.webview_refresh) {
            featuresDialog.dismiss();
            moreFeatures(WEBVIEW_REFRESH);
        } else if (id == R.id.webview_share_to_wx_circle) {
            featuresDialog.dismiss();
            moreFeatures(WEBVIEW_SHARE_WX_CIRCLR);
        } else if (id == R.id.webview_share_to_wx_friend) {
            featuresDialog.dismiss();
            moreFeatures(WEBVIEW_SHARE_WX_FRIENDS);
        } else if (id == R.id.webview_open_url_in_other_browser) {
            featuresDialog.dismiss();
            moreFeatures(WEBVIEW_BROWSER);
        } else if (id == R.id.webview_feature_cancel) {
            featuresDialog.dismiss();
        } else if (v == mCloseBtn) {
            finish();
        }
    }

    /**
     * Advances the bar one step every speed ms until count equals Max, then stops without
     * reposting; onPageStarted, onPageFinished and refresh restart it. At 100 it fades the bar out
     * over 500 ms, and the end of the fade resets everything through message 0. Example: with Max
     * at 40 the bar climbs from 0 to 40 in about 1.2 s at 30 ms per step and then waits until
     * onPageFinished raises the target to 100.
     */
    public Runnable run = new Runnable() {

        @Override
        public void run() {
            if (count == Max && count == 100) {
                if (!mWebView.canGoBack()) {
                    loadDone();
                }

                // The fade animator is built once and reused for later loads; the isRunning check
                // keeps a later tick from restarting it mid-fade.
                if (objectAnimator == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        objectAnimator = ObjectAnimator.ofFloat(progress, "alpha",
                                1f, 0f).setDuration(500);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (!objectAnimator.isRunning()) {
                        objectAnimator.start();
                    }
                }
                return;
            } else if (count == Max) {
                return;
            }

            // If count is already above Max, for example after a new load reports lower progress,
            // it keeps rising until it passes 100. Both values are then clamped to 100, so the
            // next tick takes the fade branch.
            if (count > 100) {
                count = 100;
                Max = 100;
            } else {
                count++;
            }

            progress.setProgress(count);
            handler.postDelayed(this, speed);
        }
    };

    /**
     * Any message resets the animation: count and speed go back to 0 and 30, the bar is hidden and
     * made opaque again, and pending run steps are removed. It is sent by the end of the fade and
     * by refresh.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            count = 0;
            speed = 30;
            progress.setProgress(0);
            progress.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progress.setAlpha(1f);
            }
            handler.removeCallbacks(run);
            return false;
        }
    });

    /**
     * Fade-out animator created lazily by run and cancelled in onDestroy.
     */
    public ObjectAnimator objectAnimator;

    /**
     * A title passed in the Intent wins over page titles; otherwise an empty page title falls back
     * to the fixed default text.
     */
    public void onReceivedHtmlTitle(WebView view, String title) {
        //如果携带了本值则不在进行设置
        if (TextUtils.isEmpty(this.title)) {
            if (TextUtils.isEmpty(title)) {
                title = "详情";
            }
            titleView.setText(title);
        }
    }

    /**
     * lastLoadUrl is set only here, so an override should call super to keep it current.
     */
    public void onPageLoadFinished(WebView view, String url) {
        lastLoadUrl = url;
    }

    /**
     * Hook called at the end of onPageStarted, after the progress and error state have been reset.
     */
    public void onPageLoadStart(WebView view, String url) {

    }

    /**
     * 处理链接跳转
     *
     * @param view
     * @param url
     * @return true 表示用内置方法显式加载
     * false 表示用webview自带的默认方法隐式加载
     */
    public boolean checkLoadUrl(WebView view, String url) {
        // Checks run in a fixed order and the first match wins: H5 pay interception, pay-client
        // schemes, the tenpay host, HealthyCareUtils, the close scheme, http/https target and
        // backclick handling, then any other scheme handed to the system. An empty URL is consumed
        // without loading. Only an http/https link that no rule consumes returns false and loads
        // in this WebView.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        String lowerUrl = url.toLowerCase();

        // 处理https/支付宝H5支付 结果返回
        final String tempUrl = url;
        final PayTask task = new PayTask(this);
        // The pay SDK decides whether the URL is an H5 payment it can take over. If so, the result
        // is moved onto the UI thread, falls back to return_url_alipay when no return URL is
        // given, and treats result code 9000 as success.
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String returnUrl = result.getReturnUrl();
                final String resultCode = result.getResultCode();
                BaseWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // 9000 表示支付成功
                       onAlipayH5Result(view, TextUtils.isEmpty(returnUrl) ? return_url_alipay : returnUrl, TextUtils.equals("9000", resultCode));
                    }
                });
            }
        });
        if (isIntercepted) {
            return true;
        }

        // 处理支付宝客户端支付
        if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.alipay.com")) {
            // Pay-client links open the external app. When no app can handle them a toast is
            // shown, and the URL is consumed either way.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(tempUrl);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                return true;
            } catch (Exception e) {
                showToast("抱歉，您当前设备不支持支付");
                return true;
            }
        } else if (url.contains("wx.tenpay.com")) {
            //特殊处理微信支付url
            Intent intent = new Intent(mContext, PayWebViewActivity.class);
            // Payment pages on this host open in PayWebViewActivity, carrying over the current
            // header, referer, back and features flags.
            intent.putExtra(URL, url);
            intent.putExtra(TITLE, "微信支付");
            intent.putExtra(NEEDHEAD, isNeedHeader);
            intent.putExtra(REFERER_KEY, referer);
            intent.putExtra( KEY2, backCanFinish);
            intent.putExtra(SHOW_FEATURES, isShowFeatures);
            startActivity(intent);
            return true;
        } else if (HealthyCareUtils.parseHealthyCareUrl(mContext, url, "")) {//健康服务链接的处理
            return true;
        }

        // Query parameters are parsed once here and reused by the close, target, backclick and
        // titlebar rules below.
        HashMap<String, String> parms = parseUrlParams(getUrlQuery(url));
        // 1、拦截关闭页面的请求
        if (lowerUrl.startsWith(CLOSE_URL)) {

            String backType = parms.get(CLOSE_PARAM_KEY);

            if (backType != null && BACKCLICK_VALUE_INDEX.equals(backType)) {
                finish();
            } else {// 按默认的关闭方式
                finish();
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // 2.根据target属性来决定是否在新页面/新窗口打开
            if (parms.containsKey(OPEN_TARGER_PARAM_KEY)) {

                String targetType = parms.get(OPEN_TARGER_PARAM_KEY);

                // _blank opens a new BaseWebActivity unless mUrl is unset or equals the link; in
                // those cases it falls through and the link loads here. The referer is not
                // forwarded, so the new screen resolves its own.
                if (OPEN_BLANK_VALUE.equals(targetType)) {// 新建窗口打开

                    // 如果要跳转的地址与相同的话,就直接加载,不重新打开一个页面
                    if (mUrl != null && !mUrl.equals(url)) {
                        Intent intent = new Intent(mContext, BaseWebActivity.class);
                        intent.putExtra(URL, url);
                        intent.putExtra(NEEDHEAD, isNeedHeader);
                        // 返回键是否直接关闭界面
                        intent.putExtra(KEY2, backCanFinish);
                        intent.putExtra(SHOW_FEATURES, isShowFeatures);
                        startActivity(intent);

                        return true;
                    }
                } else if (OPEN_BROWSER_VALUE.equals(targetType)) {// 使用外部浏览器打开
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

            // 3. 处理当前页面的回退点击事件返回值
            backFinish = null;
            // backFinish is reset for each http/https link and set only when the link carries
            // backclick. onPageFinished may overwrite it again through hidenShowBackBtn.
            if (parms.containsKey(BACKCLICK_PARAM_KEY)) {
                backFinish = parms.get(BACKCLICK_PARAM_KEY);
            }

            // 4.是否显示原生的titlebar
            if (TITLEBAR_HIDEN_VALUE.equals(parms.get(TITLEBAR_PARAM_KEY))) {
                showTitleBar(false);
            } else {
                showTitleBar(true);
            }
        } else {
            // 其他协议的链接交给系统处理
            Intent intent = new Intent();
            // Other schemes, such as tel: or mailto:, go to the system. With no handler the
            // exception is printed and the link is still consumed.
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * alipay  mobile  layer  h5支付跳转到商户运行环境完成，提供给用户的UI展示，完成支付操作，子类进行相应的处理
     */
    public void onAlipayH5Result(WebView view, String url, boolean succeed) {

        // Default handling shows a toast on success and loads the return URL when there is one;
        // subclasses can override it with their own UI.
        if (succeed) {
            showToast("支付成功");
        }
        if (!TextUtils.isEmpty(url))
            view.loadUrl(url);

    }

    public String getUrlQuery(String url) {
        int index = url.indexOf("?");

        if (index != -1) {
            return url.substring(index + 1);
        }

        return null;
    }

    /**
     * 解析url中的查询参数
     */
    public HashMap<String, String> parseUrlParams(String query) {

        // A null query gives an empty map, so callers can call get without a null check.
        HashMap<String, String> result = new HashMap<String, String>();

        if (query == null) {
            return result;
        }

        // Splits on &, keeps only pairs with a non-empty key before the first =, trims the key,
        // URL-decodes the value as UTF-8 and skips pairs that fail to decode. A repeated key keeps
        // its last value. Example: a=1&b=x%20y&=z&c gives {a=1, b=x y}.
        String[] urlParms = query.split("&");
        for (String parm : urlParms) {

            if (parm.contains("=")) {

                int index = parm.indexOf("=");
                if (index > 0) {
                    String key = parm.substring(0, index);
                    String value = parm.substring(index + 1);

                    try {
                        String utf8 = URLDecoder.decode(value, "UTF-8");
                        result.put(key.trim(), utf8);
                    } catch (Exception e) {
                        continue;
                    }

                }

            }

        }

        return result;

    }

    /**
     * Shows or hides the whole title bar layout; used for the titlebar=hide parameter on the first
     * load and on each http/https link.
     */
    public void showTitleBar(boolean isShow) {
        if (isShow) {
            VISIBLE(this.titleBar.getTitle_bar_layout());
        } else {
            GONE(this.titleBar.getTitle_bar_layout());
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

        // The error view is hidden before loading so that an earlier failure does not cover the
        // new page.
        GONE($(R.id.empty_layout));
        toLoadUrl(url);

    }

    /**
     * 处理系统文件选择返回的结果
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Collects the chosen URIs for the multi-Uri callback. Clip data fills the array, but a
        // non-null data string replaces it with that single URI, and a cancel or missing data
        // delivers null. The callback is cleared afterwards so the next chooser can open.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadFileAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadFileAboveL.onReceiveValue(results);
            uploadFileAboveL = null;
        }
    }

    /**
     * 处理图片选择的结果
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When both callbacks are pending, the multi-Uri callback takes priority.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==FILE_CHOOSER_RESULT_CODE ) {
            if (resultCode == Activity.RESULT_OK) {
                if (uploadFileAboveL != null) {
                    // Matisse returns content URIs, which are passed on as they are.
                    List<Uri> mSelected = Matisse.obtainResult(data);

                    Uri[] mSelectedUri = new Uri[mSelected.size()];

                    if (mSelected != null){
                        for (int i = 0; i < mSelected.size(); i++) {
                            mSelectedUri[i] = mSelected.get(i);
                        }
                    }

                    uploadFileAboveL.onReceiveValue(mSelectedUri);
                    uploadFileAboveL = null;
                } else if (uploadFile != null) {

                    // The single-Uri callback gets paths converted into MediaStore content URIs,
                    // and only the first selection is delivered.
                    List<String> mSelected = Matisse.obtainPathResult(data);

                    Uri[] mSelectedUri = new Uri[mSelected.size()];

                    if (mSelected != null){
                        for (int i = 0; i < mSelected.size(); i++) {
                            mSelectedUri[i] = getImageContentUri(mContext, new File(mSelected.get(i)));
                        }
                    }

                    if (mSelectedUri.length > 0)
                        uploadFile.onReceiveValue(mSelectedUri[0]);
                    else
                        uploadFile.onReceiveValue(null);

                    uploadFile = null;
                }

            } else {
                // A cancelled chooser still answers the pending callback with null so that file
                // inputs keep working.
                resultEmptyImage();
            }
        }
    }

    /**
     * 打开图片选择界面，由子类实现
     * @param iType
     */
    public void openImageChooserActivity(int iType) {
    }

    /**
     * 权限都已通过后打开图片选择
     * */
    public void permissionGet() {
        // Passes 1 when the single-Uri callback is pending and 6 otherwise; the subclass's
        // openImageChooserActivity interprets the value.
        openImageChooserActivity( (uploadFile != null) ?  1 : 6 );
    }

    /** android7.0以上路径处理 */
    private Uri path2Uri(String strUri) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, strUri);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(new File(strUri));
        }
        return uri;
    }

    /** 接收授权结果 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches mRequestCode from initPermission. A single denied permission is enough to
        // answer the upload callback with null instead of opening the chooser.
        if (100 == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                resultEmptyImage();
            } else {
                //权限已经都通过了，可以将程序继续打开了
                permissionGet();
            }
        }else if(requestCode == MyLocationManager.LOCATION_PERMISSION_REQUEST){
            //同意则再次请求定位
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // For the location request, the first grant result decides whether
                // CheckLoadUrlUtil fetches the location for the page or reports the refusal.
                CheckLoadUrlUtil.getLocation(mContext, mWebView);
            }else{
                CheckLoadUrlUtil.rejectedLocation(mContext, mWebView);
            }
        }
    }

    /**
    * 移除webview中的cookie
    **/
    private void removeCookie() {
        //清除cookie
        CookieSyncManager.createInstance(this);
        // createInstance must run before getInstance. Then all cookies, session cookies included,
        // are removed and synced.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * 清空文件选择回调中的信息，保证控件可以再次打开
     * */
    private void resultEmptyImage(){
        // Answers whichever callback is pending with null, checking the multi-Uri one first, and
        // clears it.
        if (uploadFileAboveL != null){
            uploadFileAboveL.onReceiveValue(null);
            uploadFileAboveL = null;
        }else if (uploadFile != null) {
            uploadFile.onReceiveValue(null);
            uploadFile = null;
        }

    }

    /** 离开界面的时候销毁webview并移除cookie */
    @Override
    public void onDestroy() {

        // Listeners are removed before cancel so the fade-end listener does not post message 0
        // during teardown. All handler work is then dropped so run stops touching views.
        if (objectAnimator != null) {
            objectAnimator.removeAllListeners();
            objectAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);

        CheckLoadUrlUtil.onDestroy();

        if (null != mWebView) {
            // 先从父布局中移除，再销毁
            mWebView.stopLoading();
            // The WebView is detached from its parent before destroy. CookieManager is shared by
            // the process, so leaving this screen clears cookies for every WebView in the app.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null){
                parent.removeView(mWebView);
            }
            mWebView.destroy();
        }
        removeCookie();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Order matters: a close policy finishes, index swallows the key, then WebView history is
        // used unless KEY2 asked Back to finish, and otherwise the screen finishes.
        if (backFinish != null && BACKCLICK_VALUE_CLOSE.equals(backFinish)) {
            finish();
        } else if (backFinish != null && BACKCLICK_VALUE_INDEX.equals(backFinish)) {
            // 返回键不做处理
        } else if (mWebView != null && mWebView.canGoBack() && !backCanFinish) {
            GONE($(R.id.empty_layout));
            mWebView.goBack();
        } else {
            finish();
        }
    }


    public void toLoadUrl(String url) {

        // If signUrl throws, url keeps its unsigned value and loading continues.
        if (isNeedHeader) {
            try {
                url = signUrl(url);
            } catch (UnsupportedEncodingException e) {
            }
        }

        // mUrl records the possibly signed URL. It is later compared by hidenShowBackBtn and the
        // _blank rule, and opened by the browser option.
        mUrl = url;
        // 如果要隐藏标题栏
        if (TITLEBAR_HIDEN_VALUE.equals(parseUrlParams(getUrlQuery(mUrl)).get(TITLEBAR_PARAM_KEY))) {
            showTitleBar(false);
        } else {
            showTitleBar(true);
        }

        mWebView.loadUrl(mUrl);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", referer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mWebView.loadUrl(mUrl, extraHeaders);
        }

    }

    /**
     * Returns the URL unchanged here; subclasses can add signature and common parameters when
     * NEEDHEAD is set.
     */
    public String signUrl(String url) throws UnsupportedEncodingException {

        return url;
    }

    /**
     * 将所有的参数按照参数名进行排序 用于根据服务器的规则生成校验字符串
     */
    public String getSignForParms(Map<String, Object> params, String publicKey) {
        // Joins key=value pairs sorted by key with semicolons, appends a semicolon and the key,
        // then returns the MD5 hex. Example: {b=2, a=1} with key k hashes a=1;b=2;k, and an empty
        // map hashes ;k. Every value must be non-null because toString is called on it.
        StringBuilder buff = new StringBuilder();
        List<String> keys = new ArrayList<String>();
        for (String key : params.keySet()) {
            keys.add(key);
        }

        Collections.sort(keys);

        int count = keys.size();

        for (int i = 0; i < count; i++) {
            String key = keys.get(i);
            buff.append(key + "=" + params.get(key).toString());
            if (i < count - 1) {
                buff.append(";");
            }
        }
        buff.append(";").append(publicKey);

        return Md5Utils.md5ToHex(buff.toString());
    }


}
