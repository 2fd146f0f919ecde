// Stand-in for NetEase NIM UIKit: the one-to-one chat screen; no IM messages can be had here, so it shows the other party and no messages.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

/**
 * Shows only the other party's name and a "no messages" text, unlike the UIKit chat screen, which
 * loads, lists and sends the conversation's messages.
 */
public class P2PMessageActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";

    public TextView titleText;
    public TextView emptyText;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleText = new TextView(this);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(pad, pad, pad, pad);
        titleText.setText(UserInfoHelper.getUserDisplayName(account));
        root.addView(titleText);

        emptyText = new TextView(this);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setPadding(pad, pad * 4, pad, pad);
        emptyText.setText("暂无消息");
        root.addView(emptyText);

        setContentView(root);
    }
}
