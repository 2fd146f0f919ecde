/*
 * Carries one recognition update to the web page as Gson-serialized JSON: the transcript text,
 * whether it is the final result, and the input volume level.
 */
package com.iflytek.core_lib.msc;

public class IatResponse {

    public String content;
    public boolean isLast;
    public int volume;

    public String getContent() {
        return content;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
