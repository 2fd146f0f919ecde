// Stand-in for NetEase NIM UIKit: where the kit gets users' profiles from.
package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    /** Null when the profile of the account is not known. */
    UserInfo getUserInfo(String account);
}
