/*
 * Immutable value for one team row. ContactDataProvider builds one per team from its id, name and
 * icon, and ContactHolder reads the display name and icon to draw the row.
 */
package com.netease.nim.uikit.business.contact.core.model;

/**
 * A team as the contact list shows it.
 */
public class TeamContact {

    private final String id;
    private final String name;
    private final String icon;

    public TeamContact(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getContactId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
