// Stand-in for NetEase NIM UIKit: the name a user is shown under (the profile name, else the account).
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class UserInfoHelper {
    private UserInfoHelper() {
    }

    public static String getUserDisplayName(String account) {
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            return info.getName();
        }
        return account;
    }

    /** The signed-in user is shown as me. */
    public static String getUserDisplayNameEx(String account, String me) {
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return me;
        }
        return getUserDisplayName(account);
    }
}
