/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.team.model;

public class TeamMember {
    private final String tid;
    private final String account;
    private final String teamNick;

    public TeamMember(String tid, String account, String teamNick) {
        this.tid = tid;
        this.account = account;
        this.teamNick = teamNick;
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    public String getTeamNick() {
        return teamNick;
    }
}
