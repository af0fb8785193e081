/*
 * Wraps one TeamContact with a type chosen by whoever builds it; the adapter needs a view holder
 * registered under that type, or getView fails.
 */
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nim.uikit.business.contact.core.model.TeamContact;

/**
 * A contact's row.
 */
public class ContactItem extends AbsContactItem {

    private final TeamContact contact;
    private final int itemType;

    public ContactItem(TeamContact contact, int itemType) {
        this.contact = contact;
        this.itemType = itemType;
    }

    public TeamContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
