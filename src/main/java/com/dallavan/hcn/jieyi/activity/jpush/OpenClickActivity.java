/*
 * Receives the tap on a push notification, reads the message payload and forwards the user to a
 * screen chosen by the payload's action. openFromPush runs once from onCreate. It takes the
 * payload from the intent's data URI or, failing that, from the "JMessageExtra" extra, parses its
 * "n_extras" object into a JieyiPush, and starts the matching activity with that push attached.
 * This activity has no content beyond an empty TextView and finishes after forwarding.
 */
package com.dallavan.hcn.jieyi.activity.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.navigation.NavigationActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;

import org.json.JSONObject;

/**
 * 用户从通知栏点击打开app
 */
public class OpenClickActivity extends Activity {
    public TextView textView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
        openFromPush();
    }

    public final void openFromPush() {
        Log.d("OpenClickActivity", "用户点击打开了通知");
        Toast.makeText(OpenClickActivity.this,"用户点击打开了通知",Toast.LENGTH_SHORT).show();
        // The data URI string is tried first; the extras are read only when it is null or empty.
        String msg = getIntent().getData() != null ? getIntent().getData().toString() : null;
        if(TextUtils.isEmpty(msg) && getIntent().getExtras() != null) {
            msg = getIntent().getExtras().getString("JMessageExtra");

        }
        Log.w("OpenClickActivity", "msg content is " + msg);
        // With no payload the method returns here, before the finish() at the end, so this blank
        // screen stays open.
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The outer message is read with org.json and only its "n_extras" string is mapped
            // with fastjson; extras may come back null, and every branch below tests that before
            // reading action.
            JieyiPush extras = JSON.parseObject(jsonObject.optString("n_extras"), JieyiPush.class);


            Intent intent;
            if(extras != null && TextUtils.equals(extras.action,"schedule")) {
                intent = new Intent(OpenClickActivity.this, JieyiAppointDetailActivity.class);
            } else if(extras != null && TextUtils.equals(extras.action,"register")) {
                //跳转到取号详情
                intent = new Intent(OpenClickActivity.this, JieyiQueueActivity.class);
            } else if(extras != null && TextUtils.equals(extras.action,"location")) {
                //跳转到导航
                intent = new Intent(OpenClickActivity.this, NavigationActivity.class);
            } else if(extras != null && TextUtils.equals(extras.action,"ypzsqtx")) {
                //跳转云陪诊服务页面
                intent = new Intent(OpenClickActivity.this, WebViewActivity.class);
                intent.putExtra("title", "云陪诊服务");
                intent.putExtra("url", "https://h5.example/cloud-accompany-h5/#/index?identifyNo="+AppApplication.currentUser.identifyNo);
            }else {
                // Null extras, or an action other than the four above (for example "news"), open
                // the main tab screen.
                intent = new Intent(OpenClickActivity.this, MainTabActivity.class);
            }
            intent.putExtra("push",extras);
            intent.putExtra("from", "push");
            // CLEAR_TOP reuses an instance of the target already in the task and drops the
            // activities above it; NEW_TASK starts the target in its own task when needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (JSONException e) {
            Log.w("OpenClickActivity", "parse notification error");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // This screen only forwards the click, so it finishes once the target is started or the
        // payload can't be read.
        finish();
    }
}
