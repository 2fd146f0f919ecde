/*
 * Shows one health-news article. onCreate reads the article before findView, which fills the title
 * and source lines and then loads the WebView. The WebView loads the article's Url when there is
 * one, otherwise its HTML content. The back arrow first steps back through the WebView's history
 * and closes the screen only when there is nothing left to go back to.
 */
package com.dallavan.hcn.jieyi.activity.service.healthyNews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNew;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

/**
 * One health-news article, sent by JieyiNewsItemFragment under "key2": its title, source and date,
 * then its outside page when it has a Url, otherwise its own content.
 */
public class JieyiNewsDetailActivity extends BaseActivity {
    public JieyiNew news;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_news_detail);
        // Must come before findView, which reads news for every label and for the content.
        news = (JieyiNew) getIntent().getSerializableExtra("key2");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("资讯详情");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // After the reader follows a link inside the article, the first back press returns
                // to the article instead of closing.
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
        ((TextView) findViewById(R.id.tv_news_title)).setText(JieyiTextUtil.nullToEmpty(news.Title));
        ((TextView) findViewById(R.id.tv_news_source)).setText(JieyiTextUtil.nullToEmpty(news.Source) + "  " + JieyiTextUtil.nullToEmpty(news.Date));
        webView = (WebView) findViewById(R.id.wv_news_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView, so they don't open another
        // app.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(news.Url)) {
            webView.loadUrl(news.Url);
        } else {
            // HTML content is loaded with no base URL; null content gives an empty page.
            webView.loadDataWithBaseURL(null, JieyiTextUtil.nullToEmpty(news.content), "text/html", "UTF-8", null);
        }
    }
}
