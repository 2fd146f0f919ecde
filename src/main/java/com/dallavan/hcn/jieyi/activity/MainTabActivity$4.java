package com.dallavan.hcn.jieyi.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;

/**
 * Clickable span that opens the privacy policy page in WebViewActivity. The link is drawn in the
 * theme colour without an underline.
 */
public class MainTabActivity$4 extends ClickableSpan {
    public MainTabActivity activity;

    @Override
    public void onClick(@NonNull View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", "https://portal.example/lic.html");
        intent.putExtra("title", "隐私政策");
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(activity.getResources().getColor(R.color.theme_color));
        paint.setUnderlineText(false);
    }
}
