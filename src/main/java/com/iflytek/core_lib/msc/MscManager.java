/*
 * Creates a cloud speech recognizer configured for Chinese JSON results and defines a listener
 * that forwards recognition progress to a bridge web view. Each partial result is parsed and
 * appended to a buffer that is reset when speech begins. On the final result, or on an error, one
 * IatResponse goes to the page's onIatResult handler, while volume changes go to onVolumeResult.
 * The webView field must be set before recognition starts, since the volume, final-result and
 * error callbacks all call it.
 */
package com.iflytek.core_lib.msc;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.core_lib.Bridge.BridgeWebView;
import com.iflytek.core_lib.util.LogUtil;

public final class MscManager {

    public RecognizerHolder session;

    public static MscManager instance;
    public BridgeWebView webView;


    public MscManager(Context context) {
        session = new RecognizerHolder(context);
        if (session != null) {
            InitListener initListener = code -> LogUtil.d("MscManager", "Msc初始化成功");
            session.recognizer = SpeechRecognizer.createRecognizer(session.context, initListener);

            session.recognizer.setParameter("params", null);
            // The engine type is read from the holder created just above, so here it is always
            // that holder's default, cloud.
            session.recognizer.setParameter("engine_type", session.engineType);
            // 设置返回结果格式
            session.recognizer.setParameter("result_type", "json");
            // 设置语言
            session.recognizer.setParameter("language", "zh_cn");
            session.recognizer.setParameter("domain", "jdsearch");
            // 设置采样率
            session.recognizer.setParameter("sample_rate", "16000");
            session.recognizer.setParameter("speech_timeout", "1700000");
            // 前端点检测
            session.recognizer.setParameter("vad_bos", "4000");
            // 后端点检测
            session.recognizer.setParameter("vad_eos", "10000");
            // 标点符号
            session.recognizer.setParameter("asr_ptt", "1");

        }
    }


    /**
     * Accumulates parsed text across the partial results of one utterance; it is replaced with an
     * empty buffer on each onBeginOfSpeech.
     */
    public StringBuffer resultBuffer;

    //语音识别事件回调
    public RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only volume is set, so Gson, which skips null fields by default, sends volume and
            // isLast false but no content.
            IatResponse response = new IatResponse();
            response.setVolume(volume);
            LogUtil.d("AIUIManager", volume + "");
            webView.callHandler("onVolumeResult", new Gson().toJson(response), data1 -> {

            });
        }

        @Override
        public void onBeginOfSpeech() {
            resultBuffer = new StringBuffer();
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            LogUtil.d("MscManager", recognizerResult.getResultString());
            // Each partial result is reduced to text and appended; nothing reaches the page until
            // the result flagged last arrives.
            String text = IatResultParser.parseIatResult(recognizerResult.getResultString());
            resultBuffer.append(text);
            if (isLast) {
                // The page receives the whole utterance, e.g. partials "hello " then "world" give
                // content "hello world".
                String resultContent = resultBuffer.toString();
                IatResponse response = new IatResponse();
                response.setContent(resultContent);
                response.setLast(isLast);

                webView.callHandler("onIatResult", new Gson().toJson(response), data -> {

                });
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Errors are logged and the session ends with an empty final onIatResult.
            LogUtil.d("MscManager", speechError.toString());
            IatResponse response = new IatResponse();
            response.setContent("");
            response.setLast(true);
            webView.callHandler("onIatResult", new Gson().toJson(response), data -> {

            });
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {


        }
    };
}
