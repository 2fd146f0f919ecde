// Stand-in for NetEase NIM SDK: a user's profile as the IM service keeps it.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {
    String getAccount();

    String getName();
}
