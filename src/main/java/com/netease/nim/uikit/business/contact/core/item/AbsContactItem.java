/*
 * Base type that the contact adapter lists and the group strategy arranges.
 */
package com.netease.nim.uikit.business.contact.core.item;

/**
 * A row of the contact list; its type picks the view holder that shows it.
 */
public abstract class AbsContactItem {

    public abstract int getItemType();
}
