package com.iflytek.core_lib.Bridge;

/**
 * description ：ResponseCallback
 */
public interface ResponseCallback {
    /**
     * 处理结果
     *
     * @param data
     */
    void onResult(String data);
}
