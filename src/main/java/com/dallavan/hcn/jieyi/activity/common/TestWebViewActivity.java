/*
 * Displays the bundled asset page test.html in a WebView with a custom chrome client.
 */
package com.dallavan.hcn.jieyi.activity.common;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;

public class TestWebViewActivity extends BaseActivity {

    public WebView webView;

    public void findView() {
        webView = findViewById(R.id.wv);
        webView.loadUrl("file:///android_asset/test.html");
        // The client's only override is the file-chooser callback, and it passes the request
        // straight to the default WebChromeClient.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The default implementation returns false, which tells the WebView that no
                // chooser was shown.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_webview);
        findView();
    }
}
