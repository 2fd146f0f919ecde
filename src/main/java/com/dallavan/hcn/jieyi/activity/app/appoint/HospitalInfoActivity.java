/*
 * Shows one hospital from a list passed in the launching intent: its name and address in text
 * views and its information page in a WebView. A link opens the map screen with the whole list and
 * the chosen index. onCreate sets the layout and calls findView, which reads the intent and fills
 * the views. findView then configures the WebView through initWebView and only after that loads
 * the page. The WebView client holds back network images until a page finishes and hands non-web
 * links to other apps.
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
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.view.WebKitView;

import java.util.ArrayList;

import xlibs.utils.LogCat;

/**
 * 医院详细信息快
 */
public class HospitalInfoActivity extends BaseActivity {
    public TextView nameText, addressText, gpsText;
    public WebKitView infoWebView;
    /**
     * hospitals and hospitalIndex are filled later in findView. The map click listener only runs
     * after that, so it sees them set.
     */
    public ArrayList<JieyiHospital> hospitals;
    public int hospitalIndex;

    public void findView() {
        findActionBar();
        nameText = (TextView) findViewById(R.id.tv_hospital_name);
        addressText = (TextView) findViewById(R.id.tv_hospital_address);
        gpsText = (TextView) findViewById(R.id.tv_hospital_gps);
        infoWebView = (WebKitView) findViewById(R.id.wb_hospital_info);
        actionBar.setTitle("医院简介");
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
        // Sends the list converted by RegisterLogic.toHosVoList under "data" and the selected
        // position under "check", so the map screen gets both the list and the current hospital.
        gpsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AmapActivity.class);
                intent.putExtra("from", "appoint");
                intent.putExtra("data", RegisterLogic.getInstance().toHosVoList(hospitals));
                intent.putExtra("check", hospitalIndex);
                context.startActivity(intent);
            }
        });
        // Precondition: the intent must carry a JieyiHospital list under "data". The index
        // defaults to 0 when "index" is absent and must fall inside the list, or get() throws.
        hospitals = (ArrayList<JieyiHospital>) getIntent().getSerializableExtra("data");
        hospitalIndex = getIntent().getIntExtra("index", 0);
        JieyiHospital hospital = hospitals.get(hospitalIndex);
        nameText.setText(hospital.title);
        addressText.setText(hospital.address);
        // initWebView must run before loadUrl so the settings and client already apply to the
        // first page.
        initWebView();
        infoWebView.loadUrl(hospital.information);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_hospital_info);
        findView();
    }


    public final void initWebView() {
        WebSettings ws = infoWebView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptEnabled(true);
        ws.setSavePassword(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);// js打开窗口

        // Raises the minimum font by 8 above the current setting; for example, a minimum of 8
        // becomes 16.
        ws.setMinimumFontSize(ws.getMinimumFontSize() + 8);// 最小字体
        ws.setAllowFileAccess(false);// 禁止访问文件
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        infoWebView.setVerticalScrollbarOverlay(true);

        ws.setSupportZoom(true);// 设置缩放
        ws.setBuiltInZoomControls(true);
        // Images start blocked and onPageFinished unblocks them, so the text renders before
        // pictures are fetched.
        ws.setBlockNetworkImage(true);
        // setDisplayZoomControls exists only from API 11. Passing false hides the on-screen zoom
        // buttons while the pinch zoom enabled above stays on.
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
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogCat.log("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file"))
                    webView.loadUrl(url);
                else {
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
                        LogCat.log("无法处理URL=" + url);
                    }
                }
                return true;
            }
        });
    }
}
