/*
 * Shows an HTML notice during appointment booking and returns RESULT_OK only when the user presses
 * the confirm button. The "url" extra carries the markup itself, which is rendered with
 * loadDataWithBaseURL rather than fetched. The title comes from the department of a "register"
 * arrangement, else from a "dept" department, else a default. Images wait until the page finishes
 * loading, and links either stay in the view or are handed to other apps.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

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
import android.widget.Button;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;

import xlibs.utils.LogCat;

public class RemindersActivity extends BaseActivity {
    public Button okButton;
    /**
     * Holds HTML content rather than an address.
     */
    public String url;
    public WebView infoWebView;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_reminders);
        // findView reads the intent itself, so it can run before url is read.
        findView();
        url = getIntent().getStringExtra("url");
        // Must be found before initWebView, which configures this instance.
        infoWebView = (WebView) findViewById(R.id.wb_info);
        initWebView();
        // With a null base URL the markup is loaded as data that has no page address of its own.
        infoWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path here that sets RESULT_OK; the back action leaves through
                // closeActivity instead.
                RemindersActivity.this.setResult(RESULT_OK);
                RemindersActivity.this.finish();
            }
        });
    }

    public void findView() {
        findActionBar();
        String title = "温馨告知";
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            // Prefers the arrangement's department name. A missing or empty name falls back to the
            // "dept" extra, and if that also lacks a title the default "温馨告知" stays.
            JieyiArrangement arrangement = (JieyiArrangement) dataIntent.getSerializableExtra("register");
            if (arrangement != null && !TextUtils.isEmpty(arrangement.departmentName)) {
                title = arrangement.departmentName;
            } else {
                JieyiDepartment department = (JieyiDepartment) dataIntent.getSerializableExtra("dept");
                if (department != null && !TextUtils.isEmpty(department.title)) {
                    title = department.title;
                }
            }
        }
        actionBar.setTitle(title);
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
    }


    public final void initWebView() {
        WebSettings ws = infoWebView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptEnabled(true);
        ws.setSavePassword(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);// js打开窗口

        // Raises the minimum font by 8 above the current setting.
        ws.setMinimumFontSize(ws.getMinimumFontSize() + 8);// 最小字体
        ws.setAllowFileAccess(false);// 禁止访问文件
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        infoWebView.setVerticalScrollbarOverlay(true);

        ws.setSupportZoom(true);// 设置缩放
        ws.setBuiltInZoomControls(true);
        // Images stay blocked until onPageFinished unblocks them, and onPageStarted blocks them
        // again for each navigation.
        ws.setBlockNetworkImage(true);

        // Only from API 11: hides the zoom buttons while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= 11) {
            ws.setDisplayZoomControls(false);
        }
        infoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String paramString) {
                super.onPageFinished(webView, paramString);
                infoWebView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                infoWebView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onReceivedError(final WebView webView, int i, String s, String s1) {
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoadView();
                        webView.reload();
                        return false;
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                LogCat.log("跳转URL=" + s);
                if (s.startsWith("http") || s.startsWith("file"))
                    webView.loadUrl(s);
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("跳转URL=" + s);
                    }
                }
                return true;
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogCat.log("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file"))
                    view.loadUrl(url);
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogCat.log("跳转URL=" + url);
                    }
                }
                return true;
            }
        });
    }
}
