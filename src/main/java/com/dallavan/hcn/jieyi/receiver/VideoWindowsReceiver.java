package com.dallavan.hcn.jieyi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.avchatkit.activity.AVChatActivity;

/**
 * Receives the tap on the call kit's floating video window and brings the call screen back: the
 * screen still in the task is moved to the front, a screen already closed opens again.
 */
public class VideoWindowsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.dallavan.hcn.pub.nim.video.show".equals(intent.getAction())) {
            Intent localIntent = new Intent();
            localIntent.setClass(context, AVChatActivity.class);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(localIntent);
        }
    }
}
