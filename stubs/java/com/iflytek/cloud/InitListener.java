// Stand-in for iFlytek MSC: hears how the set-up of an engine object ended (code 0: set up).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
