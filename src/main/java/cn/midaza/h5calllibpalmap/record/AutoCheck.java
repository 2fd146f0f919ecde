package cn.midaza.h5calllibpalmap.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks before a session that recognition can work: the microphone permission, a network for
 * the online engine, and the parameters. The problems found are logged and sent to the handler
 * (what = {@link #MSG_CHECK_RESULT}, obj = the text; "" when there are none).
 */
public class AutoCheck {

    public static final int MSG_CHECK_RESULT = 100;
    private static final String TAG = "AutoCheck";

    public Context context;
    public Handler handler;
    public boolean enableOffline;

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(Map<String, Object> params) {
        List<String> problems = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            problems.add("缺少录音权限（RECORD_AUDIO）");
        }
        if (!enableOffline && !isNetworkConnected()) {
            problems.add("网络未连接，在线识别不可用");
        }
        if (params == null || !params.containsKey("engine_type")) {
            problems.add("识别参数缺少 engine_type");
        }
        StringBuilder text = new StringBuilder();
        for (String problem : problems) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(problem);
        }
        if (text.length() > 0) {
            Log.w(TAG, text.toString());
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_CHECK_RESULT, text.toString()));
        }
    }

    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // without ACCESS_NETWORK_STATE the state can't be read; the engine will tell
            return true;
        }
    }
}
