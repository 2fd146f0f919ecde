// Stand-in for NetEase NIM SDK: sign-in and sign-out with the IM service (got through NIMClient.getService).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** The client type of the client that put this one offline (0 when none did). */
    int getKickedClientType();
}
