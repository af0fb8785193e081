/*
 * Holds the static state the UI kit's screens share: the account set by setAccount, a user lookup,
 * team lookups, and a fan-out of SDK team updates to registered listeners. init must run before
 * team changes can reach any TeamDataChangedObserver, because init is what subscribes the shared
 * observable to the SDK.
 */
package com.netease.nim.uikit.api;


import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UI kit's entry: the signed-in account and the user and team data the screens read.
 */
public final class NimUIKit {

    /**
     * Null until setAccount is called; nothing here fills it from the SDK.
     */
    private static String account;
    private static final UserInfoProvider userInfoProvider = new UserInfoProvider();
    private static final TeamProvider teamProvider = new TeamProvider();
    private static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();

    /** Call once the IM SDK is set up. */
    public static void init() {
        // Passing true subscribes; the observable is static, so one subscription serves every
        // screen.
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamChangedObservable, true);
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static class UserInfoProvider {
        public NimUserInfo getUserInfo(String account) {
            // Returns whatever the SDK's UserService holds for the account; no network request is
            // made here.
            return NIMClient.getService(UserService.class).getUserInfo(account);
        }
    }

    public static class TeamProvider {
        /** The team as known now, or null. */
        public Team getTeamById(String teamId) {
            // Answers from the SDK right away, with no callback, unlike fetchTeamById.
            return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        }

        /** Asks the server for the team; the callback runs on the main thread. */
        public void fetchTeamById(String teamId, final SimpleCallback<Team> callback) {
            NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
                @Override
                public void onResult(int code, Team result, Throwable exception) {
                    // Only code 200 counts as success: 200 gives true, and any other code gives
                    // false, with that code passed through.
                    callback.onResult(code == 200, result, code);
                }
            });
        }
    }

    public static class TeamChangedObservable implements Observer<List<Team>> {
        /**
         * Copy-on-write, so an observer can register or unregister from inside onUpdateTeams
         * without breaking the loop in onEvent.
         */
        private final List<TeamDataChangedObserver> observers = new CopyOnWriteArrayList<>();

        public void registerTeamDataChangedObserver(TeamDataChangedObserver observer, boolean register) {
            if (register) {
                // Adding the same observer twice makes it hear each update twice, and one remove
                // call drops only one copy.
                observers.add(observer);
            } else {
                observers.remove(observer);
            }
        }

        @Override
        public void onEvent(List<Team> teams) {
            // Only onUpdateTeams is forwarded; every observer gets the same list, in registration
            // order.
            for (TeamDataChangedObserver observer : observers) {
                observer.onUpdateTeams(teams);
            }
        }
    }
}
