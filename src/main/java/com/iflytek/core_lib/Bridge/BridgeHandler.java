package com.iflytek.core_lib.Bridge;

/**
 * description ：BridgeHandler
 */
public interface BridgeHandler {
    /**
     * 处理数据
     *
     * @param data
     * @param callback
     */
    void handler(String data, ResponseCallback callback);
}
