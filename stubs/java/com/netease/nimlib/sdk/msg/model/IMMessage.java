// Stand-in for NetEase NIM SDK: one IM message (a notification click hands it over as a serializable extra).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    /** The other party's account (P2P) or the team id. */
    String getSessionId();

    SessionTypeEnum getSessionType();
}
