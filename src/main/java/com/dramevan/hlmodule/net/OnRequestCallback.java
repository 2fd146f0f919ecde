package com.dramevan.hlmodule.net;

import okhttp3.Call;

/**
 * Answer of a BSNursingHttp request, delivered on the main thread.
 */
public interface OnRequestCallback {

    /**
     * The server answered with its JSON envelope: code and msg from it, result holding its data.
     */
    void onSucsess(Call call, int requestCode, int code, String msg, NetResult result);

    /**
     * No usable answer: the request failed, the HTTP status was not 2xx or the body was no JSON.
     */
    void onFailure(Call call, int requestCode, String msg);
}
