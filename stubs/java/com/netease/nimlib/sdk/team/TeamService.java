/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamService {
    /** The team, or null when it does not exist. */
    Team queryTeamBlock(String teamId);

    /** The team from the cloud; fails with 803 when it does not exist. */
    InvocationFuture<Team> queryTeam(String teamId);

    /** The signed-in user's teams of this type. */
    List<Team> queryTeamListByTypeBlock(TeamTypeEnum type);

    int queryTeamCountByTypeBlock(TeamTypeEnum type);

    /** The member, or null when the account is not in the team. */
    TeamMember queryTeamMemberBlock(String teamId, String account);

    /** Fails with 804 when the account is not in the team. */
    InvocationFuture<TeamMember> queryTeamMember(String teamId, String account);

    /** Succeeds with the accounts that could not join. */
    InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts);
}
