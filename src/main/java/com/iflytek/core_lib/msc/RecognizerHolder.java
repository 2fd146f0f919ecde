/*
 * Holds the context, engine type and speech recognizer that MscManager creates and configures for
 * its recognition.
 */
package com.iflytek.core_lib.msc;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;

public final class RecognizerHolder {

    public Context context;

    public String engineType = "cloud";
    public int mode = 0;

    public SpeechRecognizer recognizer;

    public RecognizerHolder(Context context) {
        this.context = context;
    }

}
