// Stand-in for NetEase NIM SDK: the online states the IM service reports to the online-status observers.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    /** Another client signed in with the same account and this one was put offline. */
    KICKOUT,
    /** The service refused the saved account and token. */
    PWD_ERROR;

    /** True for the states after which the SDK no longer signs in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }
}
