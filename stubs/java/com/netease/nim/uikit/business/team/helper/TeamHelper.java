// Stand-in for NetEase NIM UIKit: names of team members; no team data is kept here, so a member is shown under the user's name.
package com.netease.nim.uikit.business.team.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public final class TeamHelper {
    private TeamHelper() {
    }

    public static String getTeamMemberDisplayName(String teamId, String account) {
        return UserInfoHelper.getUserDisplayName(account);
    }

    public static String getDisplayNameWithoutMe(String teamId, String account) {
        return UserInfoHelper.getUserDisplayName(account);
    }
}
