/*
 * Listener type that NimUIKit's team observable keeps; the observable forwards each SDK team
 * update to onUpdateTeams.
 */
package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * Hears of teams the user is in being changed or removed, on the main thread.
 */
public interface TeamDataChangedObserver {
    void onUpdateTeams(List<Team> teams);

    void onRemoveTeam(Team team);
}
