/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.im.ImCloud;

public final class NIMClient {
    /** The signed-in account (null when nobody is signed in). */
    private static volatile String account;

    private NIMClient() {
    }

    /** Sets the SDK up; with a saved login the user is signed in at once. */
    public static void init(Context context, LoginInfo loginInfo) {
        // Only the account is kept and the token is never checked, so the user counts as signed in
        // at once; the SDK instead logs in with the saved login in the background, and that can
        // fail.
        account = loginInfo == null ? null : loginInfo.getAccount();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == UserService.class) return (T) USERS;
        if (service == TeamService.class) return (T) TEAMS;
        if (service == TeamServiceObserver.class) return (T) TEAM_OBSERVER;
        throw new IllegalArgumentException("no such service: " + service);
    }

    private static final UserService USERS = new UserService() {
        @Override
        public NimUserInfo getUserInfo(String who) {
            ImCloud.User user = ImCloud.user(who);
            return user == null ? null : new NimUserInfo(user);
        }

        @Override
        public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
            ImCloud.User user = ImCloud.user(account);
            if (user == null) return new InvocationFuture<>(null, 408);
            for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
                switch (field.getKey()) {
                    case Name:
                        user.name = String.valueOf(field.getValue());
                        break;
                    case AVATAR:
                        user.avatar = String.valueOf(field.getValue());
                        break;
                    case GENDER:
                        user.gender = ((GenderEnum) field.getValue()).getValue();
                        break;
                }
            }
            return new InvocationFuture<>(null, 200);
        }
    };

    private static final TeamService TEAMS = new TeamService() {
        @Override
        public Team queryTeamBlock(String teamId) {
            ImCloud.Team team = ImCloud.team(teamId);
            return team == null ? null : new Team(team);
        }

        @Override
        public InvocationFuture<Team> queryTeam(String teamId) {
            Team team = queryTeamBlock(teamId);
            return new InvocationFuture<>(team, team == null ? 803 : 200);
        }

        @Override
        public List<Team> queryTeamListByTypeBlock(TeamTypeEnum type) {
            List<Team> list = new ArrayList<>();
            // Only Advanced gives teams in this stub, so Normal always yields an empty list; the
            // SDK lists the user's normal teams too.
            if (type == TeamTypeEnum.Advanced) {
                for (ImCloud.Team team : ImCloud.teamsOf(account)) list.add(new Team(team));
            }
            return list;
        }

        @Override
        public int queryTeamCountByTypeBlock(TeamTypeEnum type) {
            return queryTeamListByTypeBlock(type).size();
        }

        @Override
        public TeamMember queryTeamMemberBlock(String teamId, String who) {
            synchronized (ImCloud.class) {
                ImCloud.Team team = ImCloud.team(teamId);
                if (team == null || who == null || !team.members.containsKey(who)) return null;
                return new TeamMember(teamId, who, team.members.get(who));
            }
        }

        @Override
        public InvocationFuture<TeamMember> queryTeamMember(String teamId, String who) {
            TeamMember member = queryTeamMemberBlock(teamId, who);
            return new InvocationFuture<>(member, member == null ? 804 : 200);
        }

        @Override
        public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
            if (ImCloud.team(teamId) == null) return new InvocationFuture<>(null, 803);
            return new InvocationFuture<>(ImCloud.addMembers(teamId, accounts), 200);
        }
    };

    private static final TeamServiceObserver TEAM_OBSERVER = new TeamServiceObserver() {
        private final Map<Observer<List<Team>>, Consumer<ImCloud.Team>> listeners = new HashMap<>();

        @Override
        public synchronized void observeTeamUpdate(final Observer<List<Team>> observer, boolean register) {
            if (register && !listeners.containsKey(observer)) {
                final Handler main = new Handler(Looper.getMainLooper());
                Consumer<ImCloud.Team> listener = new Consumer<ImCloud.Team>() {
                    @Override
                    public void accept(final ImCloud.Team team) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                observer.onEvent(Collections.singletonList(new Team(team)));
                            }
                        });
                    }
                };
                listeners.put(observer, listener);
                ImCloud.addTeamListener(listener);
            } else if (!register) {
                Consumer<ImCloud.Team> listener = listeners.remove(observer);
                if (listener != null) ImCloud.removeTeamListener(listener);
            }
        }
    };
}
