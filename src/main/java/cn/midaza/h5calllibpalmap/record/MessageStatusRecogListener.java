package cn.midaza.h5calllibpalmap.record;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

/**
 * Follows the state of MyRecognizer's sessions and reports each change to a Handler as a
 * Message: what = the new status, obj = a line describing it.
 */
public class MessageStatusRecogListener {

    public static final int STATUS_NONE = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_SPEAKING = 4;
    public static final int STATUS_RECOGNITION = 5;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_ERROR = 7;

    private static final String TAG = "MessageStatusRecogListener";

    public Handler handler;
    public int status = STATUS_NONE;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    public void onAsrReady() {
        send(STATUS_READY, "引擎就绪，可以开始说话");
    }

    public void onAsrBegin() {
        send(STATUS_SPEAKING, "检测到用户说话");
    }

    public void onAsrEnd() {
        send(STATUS_RECOGNITION, "检测到用户说话结束");
    }

    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        send(STATUS_FINISHED, "识别结束，结果是“" + Arrays.toString(results) + "”");
    }

    public void onAsrFinishError(int errorCode, String desc) {
        send(STATUS_ERROR, "识别错误，错误码：" + errorCode + "，" + desc);
    }

    private void send(int newStatus, String text) {
        status = newStatus;
        Log.i(TAG, text);
        if (handler != null) {
            Message msg = Message.obtain(handler, newStatus, text);
            handler.sendMessage(msg);
        }
    }
}
