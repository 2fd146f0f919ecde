/*
 * Replies to every call with one fixed string, ignores the incoming data, and does nothing when
 * the callback is null.
 */
package com.iflytek.core_lib.Bridge;

/**
 * description ：DefaultBridgeHandler
 */
public final class DefaultBridgeHandler implements BridgeHandler {

    public String handlerName = "DefaultHandler";

    @Override
    public final void handler(String data, ResponseCallback callback) {
        if (callback != null)
            callback.onResult("DefaultHandler response data");
    }
}
