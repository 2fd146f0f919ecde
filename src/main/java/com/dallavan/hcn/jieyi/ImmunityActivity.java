package com.dallavan.hcn.jieyi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.activity.app.dispensation.LogisticsDetailsActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.view.WebKitView;

/**
 * The pages of the immunityH5 site opened in the app, chosen by the "from" extra:
 * "Dispensing" my prescriptions (Mine), "FamilyDoctor" signing a family doctor, "Evaluation" the
 * evaluation of the hospital passed as JSON in "data". The pages call back through "android":
 * the courier of a delivered prescription (LogisticsDetailsActivity), paying a prescription
 * (PMPayTypeActivity, from "dispensing", hospital and card as JSON) and closing the screen.
 */
public class ImmunityActivity extends BaseActivity {
    /** The immunityH5 site, whose PaySigning page SettingActivity opens. */
    public static final String IMMUNITY_H5 = "https://health-portal.example/mhH5/immunityH5/#/";

    public WebKitView webView;
    public ProgressBar progressBar;
    public String from;
    public JieyiHospital hospital;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immunity);
        from = getIntent().getStringExtra("from");
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            hospital = JSON.parseObject(data, JieyiHospital.class);
        }
        findView();
        webView.loadUrl(buildUrl());
    }

    /**
     * The page and title for "from"; the user's identity number and token go along, as with the
     * vaccine page.
     */
    public String buildUrl() {
        String page;
        if (TextUtils.equals(from, "FamilyDoctor")) {
            page = "familyDoctor";
        } else if (TextUtils.equals(from, "Evaluation")) {
            page = "evaluation";
        } else {
            page = "prescription";
        }
        String url = IMMUNITY_H5 + page + "?id=" + AppApplication.currentUser.identifyNo
                + "&token=" + AppApplication.loginToken;
        if (hospital != null) {
            url += "&hospitalCode=" + hospital.code;
        }
        return url;
    }

    public String getPageTitle() {
        if (TextUtils.equals(from, "FamilyDoctor")) {
            return "家庭医生签约";
        } else if (TextUtils.equals(from, "Evaluation")) {
            return hospital != null && !TextUtils.isEmpty(hospital.title) ? hospital.title : "评价";
        }
        return "我的处方";
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(getPageTitle());
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb_immunity);
        webView = (WebKitView) findViewById(R.id.wv_immunity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The site's own links stay in this screen; others open outside the app.
                Uri uri = Uri.parse(url);
                Uri site = Uri.parse(IMMUNITY_H5);
                if (TextUtils.equals(uri.getScheme(), site.getScheme())
                        && TextUtils.equals(uri.getHost(), site.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No app can open this link.
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.addJavascriptInterface(new ImmunityJavascriptInterface(), "android");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    class ImmunityJavascriptInterface {

        /**
         * @param json logisticsCompanyName and logisticsNo of the prescription's delivery
         */
        @JavascriptInterface
        public void goToLogistics(String json) {
            JSONObject object = JSON.parseObject(json);
            Intent intent = new Intent(ImmunityActivity.this, LogisticsDetailsActivity.class);
            intent.putExtra("logisticsCompanyName", object.getString("logisticsCompanyName"));
            intent.putExtra("logisticsNo", object.getString("logisticsNo"));
            startActivity(intent);
        }

        /**
         * @param json the prescription's hospital ("vo") and card ("card")
         */
        @JavascriptInterface
        public void goToPay(String json) {
            JSONObject object = JSON.parseObject(json);
            Intent intent = new Intent(ImmunityActivity.this, PMPayTypeActivity.class);
            intent.putExtra("from", "dispensing");
            intent.putExtra("vo", object.getString("vo"));
            intent.putExtra("card", object.getString("card"));
            startActivity(intent);
        }

        /**
         * H5 关闭界面: the page is done (signed, evaluated), so the caller is told so.
         */
        @JavascriptInterface
        public void gotoActive(String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    closeActivity();
                }
            });
        }
    }
}
