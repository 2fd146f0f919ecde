package com.dallavan.hcn.jieyi.main.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

/**
 * Texts of the IM notifications and verification (friend request) messages.
 */
public class MessageHelper {

    /**
     * A user is shown by his display name; any other session (a team) by its id.
     */
    public static String getName(String account, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            return UserInfoHelper.getUserDisplayName(account);
        }
        return account;
    }

    public static String getVerifyNotificationText(SystemMessage message) {
        return UserInfoHelper.getUserDisplayNameEx(message.getFromAccount(), "你") + " 请求添加你为好友";
    }

    /**
     * A friend request always asks for an answer (agree or reject).
     */
    public static boolean isVerifyMessageNeedDeal(SystemMessage message) {
        return true;
    }

    /**
     * The text shown instead of the buttons once the request was answered.
     */
    public static String getVerifyNotificationDealResult(SystemMessage message) {
        if (message.getStatus() == SystemMessageStatus.init) {
            return "";
        }
        return "已处理";
    }
}
