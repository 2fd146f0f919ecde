/*
 * Shows an HTML string passed in the starting Intent inside a WebView, under an optional title,
 * and can record that the user confirmed it. onCreate reads the extras into fields before
 * findView, which sets up the action bar, configures the WebView and loads the content, so those
 * fields must already be set. The confirm button is shown only when the boolean "flag" extra is
 * true. It appends the current user's login name to the locally stored "cloud_info" list, returns
 * RESULT_OK and closes. configureWebView keeps http and file links inside the WebView, hands other
 * schemes to the system, and holds back network images until a page finishes.
 */
package com.dallavan.hcn.jieyi.activity.app.cloud;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

import xlibs.utils.LogCat;

public class CloudIntroduceActivity extends BaseActivity {
    /**
     * Read from the "url" extra, but findView passes it to loadDataWithBaseURL as the HTML content
     * itself, with a null base URL, rather than fetching it as an address.
     */
    public   String url;
    public WebView webView;
    public TextView confirmButton;
    public String title;

    /**
     * Set from the "flag" extra with a default of false, so the confirm button stays hidden unless
     * the caller asks for it.
     */
    public Boolean showConfirmButton=false;

    public void findView() {
        findActionBar();
        // A missing or empty title falls back to the generic "提示" heading.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        } else {
            actionBar.setTitle("提示");
        }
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
        webView=findViewById(R.id.wb_info);
        // The settings and WebViewClient are installed before the load so that the client's
        // callbacks, including image blocking in onPageStarted, also apply to the first page.
        configureWebView();
        webView.loadDataWithBaseURL(null, url,"text/html", "utf-8", null);
        confirmButton= (TextView) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null load means nothing was saved yet, so a fresh list is started. Each tap
                // appends the login name without looking for an existing entry, so the stored list
                // can hold the same name more than once.
                List<String> list = LocalDataUtil.getInstance().loadList("cloud_info", String.class);
                if (list==null) {
                    list=new ArrayList<>();
                }
                list.add(AppApplication.currentUser.loginName);
                LocalDataUtil.getInstance().saveList("cloud_info", list);
                // Reports the confirmation to the caller that started this screen for a result,
                // and then the screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        if (showConfirmButton) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_could_introduce);
        // The three extras are read before findView because it uses title, url and
        // showConfirmButton straight away.
        this.url=getIntent().getStringExtra("url");
        this.showConfirmButton=getIntent().getBooleanExtra("flag",false);
        this.title=getIntent().getStringExtra("title");
        findView();
    }

    /**
     * Needs webView to be assigned already, which findView does just before calling this. Raises
     * the minimum font size to 8 above its current value. Allows pinch zoom while hiding the
     * on-screen zoom buttons, and starts with network images blocked.
     */
    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        //1. 支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //2. 不保存密码
        webSettings.setSavePassword(false);
        //3. 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //4. 最小字号加大8
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        //5. 设置默认文字大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);
        //6. 设置内置的缩放控件
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(true);
        // setDisplayZoomControls exists only from API level 11, so older devices skip the call and
        // keep the visible zoom buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        //7. 设置WebViewClient，http/file链接在当前页面打开，其他链接交给系统处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后再加载网络图片
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-blocking at every start means each page, including links followed inside the
                // WebView, lays out before its network images are fetched; onPageFinished lifts
                // the block again.
                super.onPageStarted(view, url, favicon);
                webView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the page with an error view. Its retry callback hides that view and
                // reloads the WebView that failed.
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoadView();
                        view.reload();
                        return false;
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogCat.log("跳转URL=" + url);
                // The "http" prefix also matches "https". Any other scheme goes to the system
                // through ACTION_VIEW, and the link is ignored if no
                // app handles it. Returning true means the WebView does no default handling, so
                // http/file pages load only through loadUrl here.
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("无法处理URL=" + url);
                    }
                }
                return true;
            }

            // Gives the request-based callback the same routing as the String overload, so both
            // callback forms treat links alike; the address is read from the request.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogCat.log("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("无法处理URL=" + url);
                    }
                }
                return true;
            }
        });
    }
}
