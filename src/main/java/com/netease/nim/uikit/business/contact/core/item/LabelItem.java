/*
 * Header row that ContactGroupStrategy.arrange builds for each non-empty group whose title is not
 * empty.
 */
package com.netease.nim.uikit.business.contact.core.item;

/**
 * The title row that heads a group of contacts.
 */
public class LabelItem extends AbsContactItem {

    /**
     * Item type of label rows.
     */
    public static final int TYPE = -1;

    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
