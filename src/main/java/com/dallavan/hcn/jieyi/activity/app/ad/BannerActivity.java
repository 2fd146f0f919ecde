/*
 * Shows a notice's web page in a WebView and titles the action bar from the notice passed in under
 * the "vo" extra. Plain http and https links load inside the view, and other schemes are handed to
 * the system as ACTION_VIEW intents. The action-bar back button and the hardware back key both
 * step back through WebView history first. Once that history is used up, they set RESULT_OK and
 * leave, and the launching screen can react to that result. A loading dialog appears on each page
 * start and closes on finish, and a load error shows a retry view.
 */
package com.dallavan.hcn.jieyi.activity.app.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;

public class BannerActivity extends BaseActivity {

    private WebView wv_content;
    private TextView tv_content;
    private JieyiNotice bannerVo;
    private MyWebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        // findView reads title and url from this, so starting without the "vo" extra fails there.
        this.bannerVo = (JieyiNotice) getIntent().getSerializableExtra("vo");
        findView();

    }

    @Override
    public void findView() {
        findActionBar();
        this.wv_content = (WebView) findViewById(R.id.wv_content);
        this.tv_content = (TextView) findViewById(R.id.tv_content);
        this.actionBar.setTitle(bannerVo.title);
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // Back moves through page history before it leaves the screen, and RESULT_OK goes
                // to the caller only when no history is left.
                if (wv_content.canGoBack()) {
                    wv_content.goBack();
                } else {
                    setResult(RESULT_OK);
                    back();
                }

            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        this.wv_content.setVisibility(View.VISIBLE);
        this.tv_content.setVisibility(View.GONE);
        WebSettings wSet = wv_content.getSettings();
        // JavaScript and DOM storage are switched on so that pages relying on scripts or
        // localStorage can render.
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        // The client is set before loadUrl, so the first navigation already gets the loading
        // dialog and the scheme handling.
        webViewClient = new MyWebViewClient();
        this.wv_content.setWebViewClient(webViewClient);
        this.wv_content.loadUrl(bannerVo.url);
    }

    /**
     * Returns true when the package manager knows the package, and a NameNotFoundException is
     * logged and yields false.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load web addresses itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // Otherwise allow the OS to handle things like tel,
            // mailto, etc.
            try {
                // If no app can take the intent, the exception is logged and returning false hands
                // the URL back to the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // True tells the WebView that the URL was handled outside and must not be loaded here.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The retry callback hides the error view and reloads the page that failed.
            BannerActivity.this.showEmptyView("加载错误", R.drawable.bad, false,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            BannerActivity.this.hideLoadView();
                            view.reload();
                            return false;
                        }
                    });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This pairs with showLoadingDialog in onPageStarted, so every page start and finish
            // toggles the dialog.
            BannerActivity.this.closeLoadingDialog();
        }

        /**
         * 证书错误问题 Handler the SSL initial error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops the load on any certificate error instead of going ahead.
            handler.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a notice the key goes straight to the default handling.
        if (bannerVo != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (wv_content.canGoBack()) {
                    wv_content.goBack();
                    // Consuming the key keeps the activity open while history remains.
                    return true;
                } else {
                    setResult(RESULT_OK);
                    back();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wv_content != null) {
            // Releases the WebView's resources after the activity has been torn down.
            wv_content.destroy();
        }
    }

}
