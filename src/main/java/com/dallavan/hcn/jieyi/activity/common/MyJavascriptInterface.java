/*
 * Exposes toPayActivity to page JavaScript, which parses the appointment JSON into
 * JieyiScheduleRecord. It opens WXPayEntryActivity with the card number, the appointment and the
 * "h5-register" origin tag.
 */
package com.dallavan.hcn.jieyi.activity.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

public class MyJavascriptInterface {
    /**
     * Must be set before a page calls toPayActivity, since it starts the activity.
     */
    public Context context;

    @JavascriptInterface
    public void toPayActivity(String cardNo, String appointJson) {
        JieyiScheduleRecord appoint = JSON.parseObject(appointJson, JieyiScheduleRecord.class);
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("appoint", appoint);
        intent.putExtra("from", "h5-register");
        context.startActivity(intent);
    }
}
