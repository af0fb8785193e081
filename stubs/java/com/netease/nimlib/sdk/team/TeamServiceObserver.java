/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface TeamServiceObserver {
    /** The observer hears, on the main looper, of every team created or changed in the cloud. */
    void observeTeamUpdate(Observer<List<Team>> observer, boolean register);
}
