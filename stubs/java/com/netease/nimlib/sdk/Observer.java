// Stand-in for NetEase NIM SDK: an observer the SDK calls with each event it reports.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
