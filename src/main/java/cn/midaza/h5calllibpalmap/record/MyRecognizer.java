package cn.midaza.h5calllibpalmap.record;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.Map;

/**
 * Runs recognition sessions on the iFlytek speech recognizer: start with the parameters, stop to
 * end the recording (the result follows), release when done. Every change of state goes to the
 * status listener; the text of a finished session also goes to the event listener.
 */
public class MyRecognizer {

    private static final String TAG = "MyRecognizer";

    public Context context;
    public SpeechRecognizer recognizer;
    public MessageStatusRecogListener statusListener;
    public MyIRecogListener eventListener;
    private StringBuilder resultBuffer = new StringBuilder();

    public MyRecognizer(Context context, MessageStatusRecogListener statusListener) {
        this.context = context;
        this.statusListener = statusListener;
        recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.i(TAG, "recognizer init: " + code);
            }
        });
    }

    public void setEventListener(MyIRecogListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Starts a session; a session still running is stopped first. */
    public void start(Map<String, Object> params) {
        if (recognizer == null) {
            return;
        }
        if (recognizer.isListening()) {
            recognizer.stopListening();
        }
        recognizer.setParameter("params", null);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                recognizer.setParameter(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        resultBuffer = new StringBuilder();
        int code = recognizer.startListening(listener);
        if (code != 0) {
            statusListener.onAsrFinishError(code, "启动识别失败");
        } else {
            statusListener.onAsrReady();
        }
    }

    /** Ends the recording; the result of what was said arrives afterwards. */
    public void stop() {
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    public void release() {
        stop();
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = null;
    }

    private final RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            statusListener.onAsrBegin();
        }

        @Override
        public void onEndOfSpeech() {
            statusListener.onAsrEnd();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            resultBuffer.append(RecogResult.parseWords(results.getResultString()));
            if (isLast) {
                RecogResult recogResult = new RecogResult();
                recogResult.origalJson = results.getResultString();
                recogResult.resultsRecognition = new String[]{resultBuffer.toString()};
                statusListener.onAsrFinalResult(recogResult.resultsRecognition, recogResult);
                if (eventListener != null) {
                    eventListener.onAsrFinalResult(recogResult.resultsRecognition, recogResult);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            statusListener.onAsrFinishError(error.getErrorCode(), error.toString());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
