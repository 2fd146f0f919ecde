// Stand-in for NetEase NIM SDK: a pending request whose answer goes to the callback set on it, unless aborted first.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}
