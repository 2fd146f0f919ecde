/*
 * Receives the outcome of HttpUtils.postJson, called on its worker thread.
 */
package com.iflytek.core_lib.util;

import com.iflytek.core_lib.ResponseBean;

public interface IHttpCallBack {
    void onFailure(ResponseBean error);

    void onSuccess(ResponseBean result);
}
