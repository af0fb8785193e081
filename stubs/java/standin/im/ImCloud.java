/*
 * Keeps users, teams and session messages in static in-memory collections shared across the JVM;
 * the user and team maps are guarded by the class lock, and the message and listener lists are
 * copy-on-write. Lookups give null for a null or unknown key, and team ids count up from 2000001.
 * addMembers returns the accounts it refused: unknown, no such team, or already in
 * MAX_TEAMS_PER_USER teams. createTeam, addMembers and changed run every team listener
 * synchronously on the caller's thread.
 */
package standin.im;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the IM provider's cloud (reached through the com.netease.nimlib.sdk stand-in):
 * users, teams, their members and the messages sent into sessions, kept in memory. The server
 * stand-in writes it when it creates accounts and groups; the SDK stand-in reads and writes it.
 */
public final class ImCloud {

    /** How many teams one account may be in; an invite past it fails for that account. */
    public static final int MAX_TEAMS_PER_USER = 50;

    public static final class User {
        public final String account;
        public volatile String name = "", avatar = "", mobile = "";
        /** 0 unknown, 1 male, 2 female. */
        public volatile int gender;

        User(String account) {
            this.account = account;
        }
    }

    public static final class Team {
        public final String id, owner;
        public volatile String name, icon = "", announcement = "", introduce = "";
        /** Account to nickname inside the team ("" when none). */
        public final Map<String, String> members = new LinkedHashMap<>();

        Team(String id, String owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    public static final class Message {
        public final String sessionId, from, type, content;
        public final boolean team;
        public final long time = System.currentTimeMillis();

        Message(String sessionId, boolean team, String from, String type, String content) {
            this.sessionId = sessionId;
            this.team = team;
            this.from = from;
            this.type = type;
            this.content = content;
        }
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Team> teams = new LinkedHashMap<>();
    private static final List<Message> messages = new CopyOnWriteArrayList<>();
    private static final List<Consumer<Team>> teamListeners = new CopyOnWriteArrayList<>();
    private static long nextTeamId = 2000001;

    private ImCloud() {
    }

    public static synchronized User addUser(String account, String name, String mobile) {
        User user = new User(account);
        user.name = name;
        user.mobile = mobile;
        users.put(account, user);
        return user;
    }

    public static synchronized User user(String account) {
        return account == null ? null : users.get(account);
    }

    public static synchronized Team createTeam(String owner, String name) {
        Team team = new Team(String.valueOf(nextTeamId++), owner, name);
        team.members.put(owner, "");
        teams.put(team.id, team);
        changed(team);
        return team;
    }

    public static synchronized Team team(String id) {
        return id == null ? null : teams.get(id);
    }

    public static synchronized List<Team> teamsOf(String account) {
        List<Team> list = new ArrayList<>();
        for (Team team : teams.values()) {
            if (team.members.containsKey(account)) list.add(team);
        }
        return list;
    }

    /** Adds the accounts to the team; returns those that could not join (unknown or at the limit). */
    public static synchronized List<String> addMembers(String teamId, List<String> accounts) {
        Team team = teams.get(teamId);
        List<String> failed = new ArrayList<>();
        for (String account : accounts) {
            if (team == null || !users.containsKey(account) || teamsOf(account).size() >= MAX_TEAMS_PER_USER) {
                failed.add(account);
            } else {
                team.members.put(account, "");
            }
        }
        if (team != null) changed(team);
        return failed;
    }

    /** Call after changing a team's fields so that observers hear of it. */
    public static void changed(Team team) {
        for (Consumer<Team> listener : teamListeners) listener.accept(team);
    }

    public static void addTeamListener(Consumer<Team> listener) {
        teamListeners.add(listener);
    }

    public static void removeTeamListener(Consumer<Team> listener) {
        teamListeners.remove(listener);
    }

    public static void send(String sessionId, boolean team, String from, String type, String content) {
        messages.add(new Message(sessionId, team, from, type, content));
    }

    public static List<Message> messages(String sessionId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.sessionId.equals(sessionId)) list.add(message);
        }
        return list;
    }
}
