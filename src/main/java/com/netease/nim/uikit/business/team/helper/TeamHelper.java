/*
 * Display helpers for teams. A member's name falls back from the team nickname to the user name
 * given by UserInfoHelper. Accounts that fail an invitation are turned into those names and shown
 * in one long toast.
 */
package com.netease.nim.uikit.business.team.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamHelper {

    /** The member's nickname in the team, else the user's display name. */
    public static String getTeamMemberDisplayName(String tid, String account) {
        TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, account);
        // A null member or an empty team nickname falls back. For example, account a1 with no team
        // nickname shows a1's user nickname, or "a1" itself if that is empty too.
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return UserInfoHelper.getUserDisplayName(account);
    }

    /** Tells the user which invited accounts could not join because they are in too many teams. */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        List<String> names = new ArrayList<>();
        // An empty list still shows the toast, with only the message part.
        for (String account : failedAccounts) {
            names.add(UserInfoHelper.getUserDisplayName(account));
        }
        // Names are joined with "、", so two accounts show as "A、B" before the message.
        Toast.makeText(context, TextUtils.join("、", names) + " 加入的群数量已达上限，邀请失败", Toast.LENGTH_LONG).show();
    }
}
