// Stand-in for NetEase AVChatKit: the call screen; shows who calls, and answers or hangs up (no audio or video can run here).
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.ActivityMgr;
import com.netease.nim.avchatkit.FloatVideoWindowService;

public class AVChatActivity extends Activity {
    /** The other party of the call going on. */
    private static String peerAccount;
    /** Whether the call going on has been answered. */
    private static boolean inCall;
    /** The floating window's binding while the user is away from the call (null when none). */
    private static ServiceConnection floatWindow;

    public TextView nameText;
    public TextView stateText;
    public Button answerButton;
    public Button hangUpButton;

    /**
     * An incoming call from account, as the IM service would announce it (tests raise it): the call
     * is marked as going on and this screen opens from the app's activity in front.
     */
    public static void incomingCall(String account) {
        peerAccount = account;
        AVChatProfile.getInstance().setAVChatting(true);
        Context context = ActivityMgr.INST.getCurrentActivity();
        Intent intent = new Intent();
        if (context == null) {
            context = ActivityMgr.INST.getApplication();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, AVChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing to show once the call has ended.
        if (!AVChatProfile.getInstance().isAVChatting()) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xFF2B2B2B);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad * 3, pad, pad);

        nameText = new TextView(this);
        nameText.setTextColor(0xFFFFFFFF);
        nameText.setTextSize(24);
        nameText.setText(displayName(peerAccount));
        root.addView(nameText);

        stateText = new TextView(this);
        stateText.setTextColor(0xFFCCCCCC);
        stateText.setTextSize(16);
        stateText.setText("邀请你视频通话");
        root.addView(stateText);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, pad * 4, 0, 0);

        hangUpButton = new Button(this);
        hangUpButton.setText("挂断");
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        buttons.addView(hangUpButton);

        answerButton = new Button(this);
        answerButton.setText("接听");
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        buttons.addView(answerButton);

        root.addView(buttons);
        setContentView(root);
        // back from the floating window: the call is still going on
        if (inCall) {
            answer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideFloatWindow();
    }

    /** Home in a call. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        showFloatWindow();
    }

    @Override
    public void onBackPressed() {
        showFloatWindow();
        super.onBackPressed();
    }

    /**
     * The user leaves a call going on: the floating window shows the other party large and the own
     * video small. It is bound from the application, so it outlives this screen when back closes it.
     */
    private void showFloatWindow() {
        if (!inCall || floatWindow != null) {
            return;
        }
        Intent intent = new Intent(this, FloatVideoWindowService.class);
        intent.putExtra("smallAccount", AVChatKit.getAccount());
        intent.putExtra("largeAccount", peerAccount);
        floatWindow = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // the window was laid out before the accounts came with the binding
                FloatVideoWindowService service = ((FloatVideoWindowService.MyBinder) binder).getService();
                service.initLargeSurfaceView(service.largeAccount);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        getApplicationContext().bindService(intent, floatWindow, Context.BIND_AUTO_CREATE);
    }

    private void hideFloatWindow() {
        if (floatWindow != null) {
            getApplicationContext().unbindService(floatWindow);
            floatWindow = null;
        }
    }

    private static String displayName(String account) {
        if (AVChatKit.getUserInfoProvider() != null) {
            return AVChatKit.getUserInfoProvider().getUserDisplayName(account);
        }
        return account;
    }

    public void answer() {
        inCall = true;
        answerButton.setVisibility(View.GONE);
        stateText.setText("通话中");
    }

    public void hangUp() {
        AVChatProfile.getInstance().setAVChatting(false);
        peerAccount = null;
        inCall = false;
        hideFloatWindow();
        finish();
    }
}
