package com.dramevan.hlmodule.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class PayWebViewActivity extends BaseWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean checkLoadUrl(WebView view, String url) {
        if (url != null && url.startsWith("weixin://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
                // The finish is posted on the WebView, so the page stays open for 2000 ms after
                // the external app is launched.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                showAlertError();
                return true;
            }
        }
        return super.checkLoadUrl(view,url);
    }

    public void showAlertError(){
        XDialog.showRadioDialog(this, "温馨提示", "微信支付需要安装微信客户端，请先下载安装", new XDialog.DialogClickListener() {
            @Override
            public void confirm() {
                PayWebViewActivity.this.finish();
            }

            @Override
            public void cancel() {

            }
        });
    }

}
