// Stand-in for NetEase NIM SDK: the kinds of conversation a message belongs to.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** Between two users. */
    P2P,
    /** In a group (team). */
    Team
}
