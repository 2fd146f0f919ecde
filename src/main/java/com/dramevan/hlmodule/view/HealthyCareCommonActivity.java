/*
 * Web activity for the care H5 pages, built on BaseWebActivity. When BSINCPManager's setting flag
 * is on, it shows two extra controls: one opens a dialog to edit, save and load a custom URL, and
 * the other switches to ChooseMActivity. It overrides hooks of the base class to pick images with
 * Matisse, choose a referer by environment and set the title from the page. It also pulls out and
 * reuses an Alipay return URL, and routes URL checks through CheckLoadUrlUtil, falling back to the
 * base behaviour.
 */
package com.dramevan.hlmodule.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevan.hlmodule.R;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.utils.AppInfoUtils;
import com.dramevan.hlmodule.utils.CheckLoadUrlUtil;
import com.dramevan.hlmodule.utils.MatisseGlideEngine;
import com.dramevan.hlmodule.utils.SPUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

/**
 * H5 View.
 *
 */
public class HealthyCareCommonActivity extends BaseWebActivity {

    /**
     * Request code the Matisse picker is started with; its result comes back through
     * onActivityResult.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 8888;
    public TextView tvSetIcon,tvChangeMerchantCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views are used without null checks below, so they must exist in the layout present
        // after super.onCreate.
        tvSetIcon  = findViewById(R.id.tv_set);
        tvChangeMerchantCode  = findViewById(R.id.tv_change);
        boolean visible = BSINCPManager.getInstance(this).getSettingVisible();
        if(visible){
            tvSetIcon.setVisibility(View.VISIBLE);
            tvChangeMerchantCode.setVisibility(View.VISIBLE);
            tvSetIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSetUrlDialog();
                }
            });
            tvChangeMerchantCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() follows the start, so this page does not remain behind
                    // ChooseMActivity.
                    startActivity(new Intent(HealthyCareCommonActivity.this,ChooseMActivity.class));
                    finish();
                }
            });
        }else {
            tvSetIcon.setVisibility(View.GONE);
            tvChangeMerchantCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void openImageChooserActivity(int clickIndex) {
        String packageName = AppInfoUtils.getPackageName(this);
        String authorities = BSINCPManager.getInstance(this).getProviderUri();
        // With no provider set in BSINCPManager, the authority is built from the package name, so
        // a package p gives "p.provider".
        if(TextUtils.isEmpty(authorities)){
            authorities = packageName + ".provider";
        }
        int i = clickIndex;
        // clickIndex acts as the selection limit; 0 or a negative value falls back to 6, while 3
        // allows up to 3 images.
        if(i<1){
            i=6;
        }
        // Only JPEG and PNG can be chosen, and camera capture is enabled, with its file authority
        // taken from authorities.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, authorities))
                .maxSelectable(i) //选择图片数量限制
                .restrictOrientation(1)
                .thumbnailScale(0.85f)// 缩略图的比例
                .theme(R.style.MatisseTheme)
                .imageEngine(new MatisseGlideEngine()) // 应用图片加载引擎
                .forResult(FILE_CHOOSER_RESULT_CODE); // 请求码
    }

    @Override
    public String initReferer() {
        String referer = "";
        // The referer host depends only on BSINCPManager's product flag: production gets one fixed
        // host, and every other case gets the dev host.
        if(BSINCPManager.getInstance(this).isProduct()){
            referer = "https://www.healthcare.example";
        }else {
            referer = "https://dev.healthcare.example";
        }
        return referer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onReceivedHtmlTitle(WebView webView, String title) {
        if (Build.VERSION.SDK_INT >= 3) {
            // titleView comes from the base class; the page's HTML title replaces the shown title.
            titleView.setText(title);
        }
    }

    @Override
    public String initAlipayReturnURL(String url) {
        // Only URLs that contain both "alipay" and "nursingPayNo" yield a value: the return_url
        // entry parsed from the query. All other URLs give "".
        if(!TextUtils.isEmpty(url) && url.contains("alipay") && url.contains("nursingPayNo") && Build.VERSION.SDK_INT >=  3){
            return parseUrlParams(getUrlQuery(url)).get("return_url");
        }
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAlipayH5Result(WebView webView, String url, boolean success) {
        // Success is sent as code 1 and failure as 2, appended as "&code=N". For example, a failed
        // payment with url "R?x=1" loads "R?x=1&code=2". With an empty url, the base field
        // return_url_alipay is used instead, and if that is also empty nothing loads.
        int code = 1;
        if(!success){
            code=2;
        }
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url+"&code="+code);
        }else {
            if(Build.VERSION.SDK_INT>=3&&!TextUtils.isEmpty(return_url_alipay)){
                webView.loadUrl(return_url_alipay+"&code="+code);
            }
        }
    }

    public void showSetUrlDialog(){
        // The dialog starts with the stored URL. Confirm saves the field text as it is, even when
        // empty, and loads it; Clear empties the field; Cancel just closes.
        final Dialog dialog = new Dialog(this, R.style.hl_DialogStyle);
        View mContentView = LayoutInflater.from(this).inflate(R.layout.hl_url_dialog, null);
        dialog.setContentView(mContentView);
        TextView tvConfirm = mContentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = mContentView.findViewById(R.id.tv_cancel);
        TextView tvClear = mContentView.findViewById(R.id.tv_clear);
        final EditText etUrl = mContentView.findViewById(R.id.et_url);
        String url = SPUtils.getHLUrl(this);
        etUrl.setText(url);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.saveHLUrl(HealthyCareCommonActivity.this,etUrl.getText().toString());
                loadContent(etUrl.getText().toString());
                dialog.dismiss();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUrl.setText("");
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Puts the cursor at the end of the prefilled URL.
        etUrl.setSelection(etUrl.getText().toString().length());
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int orientation = getResources().getConfiguration().orientation;
        // 横向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width is 8/10 of the screen height, divided first as integers: a
            // height of 1085 gives 108 * 8 = 864. In portrait it is the full screen width.
            lp.width = getScreenHeight(this) / 10 * 8;
        } else {
            lp.width = (getScreenWidth(this));
        }
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.hl_dialogAnim); // 添加动画
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    @Override
    public boolean checkLoadUrl(WebView webView, final String url) {
        // CheckLoadUrlUtil decides first; its fallback callback calls BaseWebActivity.checkLoadUrl
        // directly, skipping this override.
        return CheckLoadUrlUtil.checkLoadUrl(this,webView, url, new CheckLoadUrlUtil.ICheckUnSupport() {
            @Override
            public boolean callBack() {
                return HealthyCareCommonActivity.super.checkLoadUrl(webView, url);
            }
        });
    }

}
