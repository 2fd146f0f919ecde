/*
 * Embeds a web question-answer page in a BridgeWebView. onCreateView inflates the layout and calls
 * initViews, which finds the view, asks for storage and audio permissions, configures the WebView
 * and loads the fixed home page. Navigation stays inside the view. Permission requests from the
 * page are granted only for the home page's origin, as checked by isHomeOrigin, and page titles
 * replace the action bar title.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallavan.hcn.jieyi.R;
import com.iflytek.core_lib.Bridge.BridgeWebView;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerFragment extends BaseFragment {
    /**
     * The page loaded at start; its scheme, host and port also decide which pages may receive
     * permission grants.
     */
    private static final String HOME_URL = "https://clinc.iflyhealth.com/robot/#/wx/text-dialog?wjw=shmh";

    public BridgeWebView webView;

    /**
     * True only when the origin has the same scheme, a host equal ignoring case and the same port
     * as HOME_URL; a null origin is rejected. An origin with the same host and no port matches,
     * since Uri.getPort gives -1 for both.
     */
    private static boolean isHomeOrigin(Uri origin) {
        if (origin == null)
            return false;
        Uri home = Uri.parse(HOME_URL);
        return TextUtils.equals(home.getScheme(), origin.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(origin.getHost())
                && home.getPort() == origin.getPort();
    }

    /**
     * Enables JavaScript, zoom without on-screen controls, file access and DOM, database and app
     * cache storage. It then installs clients that keep navigation inside the view, gate
     * permission requests by origin and copy page titles to the action bar.
     */
    public final void configureWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 缓存设置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // web对象的数据库磁盘存储api是否可以使用
        webSettings.setDatabaseEnabled(true);
        // 应用程序缓存API是可用的
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // PermissionRequest exists from API 21; on older versions the request is neither
                // granted nor denied here.
                if(Build.VERSION.SDK_INT >= 21) {
                    if (isHomeOrigin(request.getOrigin())) {
                        // Grants every resource the home origin asks for; any other origin is
                        // denied outright.
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles and ones containing http, such as a URL shown for an untitled page,
                // leave the action bar title unchanged.
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    actionBar.setTitle(title);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question_answer, container, false);

        // initViews reads rootView, so it must follow the inflate.
        initViews();

        return rootView;
    }

    public final void initViews() {
        findActionBar();

        webView = (BridgeWebView) rootView.findViewById(R.id.xfxy_web);
        // Permissions are requested before the page loads, without waiting for the user's answer.
        requestPermissions();
        configureWebView(webView);
        webView.loadUrl(HOME_URL);
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void markLoading() {

    }

    /**
     * Collects the storage-write and audio-recording permissions not yet granted and asks for them
     * together with request code 1; nothing is asked when both are already held.
     */
    public final void requestPermissions() {
        //请求权限
        List<String> mPermissionList = new ArrayList<>();
        //此方法是用来检查是否有这个权限，
        // 参数为对应常量字符串 返回值为PackageManager.PERMISSION_GRANTED 或PackageManager.PERMISSION_DENIED
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        //若发现有未开启的权限
        if (mPermissionList.size() != 0) {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        }
    }
}
