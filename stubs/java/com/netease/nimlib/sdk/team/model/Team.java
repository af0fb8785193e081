/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import standin.im.ImCloud;

/** A team as the cloud holds it. Teams made by the server are advanced teams. */
public class Team {
    private final ImCloud.Team team;

    public Team(ImCloud.Team team) {
        this.team = team;
    }

    public String getId() {
        return team.id;
    }

    public String getName() {
        return team.name;
    }

    public String getIcon() {
        return team.icon;
    }

    public String getAnnouncement() {
        return team.announcement;
    }

    public String getIntroduce() {
        return team.introduce;
    }

    public String getCreator() {
        return team.owner;
    }

    public int getMemberCount() {
        synchronized (ImCloud.class) {
            return team.members.size();
        }
    }

    public TeamTypeEnum getType() {
        // Fixed here; the SDK reports the team's real type.
        return TeamTypeEnum.Advanced;
    }

    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        // Fixed here; the SDK returns the team's own setting.
        return TeamBeInviteModeEnum.NeedAuth;
    }
}
