// Stand-in for iFlytek MSC: speech recognition; the engine can't be reached here, so every session ends with an error through the listener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Code of the error a session ends with: the recognition service can't be reached. */
    public static final int ERROR_NO_SERVICE = 20001;

    private final Map<String, String> params = new HashMap<>();
    private boolean listening;

    private SpeechRecognizer() {
    }

    /** The set-up result (0) reaches the listener on the main thread. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** "params" with null clears every parameter set before. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Starts a session (returns 0); it ends at once, stopped or not, with an error to the listener on the main thread. */
    public int startListening(final RecognizerListener listener) {
        listening = true;
        post(new Runnable() {
            @Override
            public void run() {
                listening = false;
                listener.onError(new SpeechError(ERROR_NO_SERVICE, "无法连接语音识别服务"));
            }
        });
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    /** Releases the engine. */
    public boolean destroy() {
        listening = false;
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
