/*
 * Turns the teams of one kind into contact rows. provide() picks the team type from the item type,
 * asks the team service for that list, and wraps each team's id, name and icon in a TeamContact
 * inside a ContactItem of type TEAM.
 */
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.TeamContact;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the signed-in user's teams of one kind from the IM SDK.
 */
public class ContactDataProvider {

    /**
     * Item type asking for advanced teams; any other asks for normal teams.
     */
    public static final int ADVANCED_TEAM = 131074;

    /**
     * Item type of a team's row.
     */
    public static final int TEAM = 2;

    private final int itemType;

    public ContactDataProvider(int itemType) {
        this.itemType = itemType;
    }

    public List<AbsContactItem> provide() {
        // Any item type other than ADVANCED_TEAM selects normal teams, TEAM included.
        TeamTypeEnum type = itemType == ADVANCED_TEAM ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal;
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(type);
        List<AbsContactItem> items = new ArrayList<>();
        // A null list from the service gives an empty list, so callers never get null.
        if (teams != null) {
            for (Team team : teams) {
                items.add(new ContactItem(new TeamContact(team.getId(), team.getName(), team.getIcon()), TEAM));
            }
        }
        return items;
    }
}
