// Stand-in for NetEase NIM SDK: where a system (verification) message stands.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageStatus {
    /** Not yet handled. */
    init
}
