/*
 * Subclasses register groups with add and sort items into them in belongs; arrange then puts items
 * into their groups, orders the groups and flattens them into one row list.
 */
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts contact rows into ordered groups, each headed by a label row when it has a title.
 */
public abstract class ContactGroupStrategy {

    private static class Group {
        final int order;
        final String title;
        final List<AbsContactItem> items = new ArrayList<>();

        Group(int order, String title) {
            this.order = order;
            this.title = title;
        }
    }

    /**
     * Keyed by group id; each Group's item list is reused and emptied at the start of every
     * arrange call.
     */
    private final Map<String, Group> groups = new LinkedHashMap<>();

    protected void add(String group, int order, String title) {
        // Adding an existing key replaces that group.
        groups.put(group, new Group(order, title));
    }

    /**
     * The group the item goes in, or null for none; such items follow all groups.
     */
    public abstract String belongs(AbsContactItem item);

    List<AbsContactItem> arrange(List<AbsContactItem> items) {
        List<Group> ordered = new ArrayList<>(groups.values());
        for (Group group : ordered) {
            group.items.clear();
        }
        List<AbsContactItem> ungrouped = new ArrayList<>();
        for (AbsContactItem item : items) {
            // A null or unregistered key finds no group, so the item goes after all groups, in
            // input order.
            Group group = groups.get(belongs(item));
            (group != null ? group.items : ungrouped).add(item);
        }
        // Sorted by ascending order; Collections.sort is stable, so groups with equal orders keep
        // the order they were added in. Example: with orders 2 and 1, the second group comes
        // first.
        Collections.sort(ordered, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                return a.order - b.order;
            }
        });
        List<AbsContactItem> result = new ArrayList<>();
        for (Group group : ordered) {
            // Empty groups are dropped, label included.
            if (group.items.isEmpty()) {
                continue;
            }
            if (group.title != null && group.title.length() > 0) {
                result.add(new LabelItem(group.title));
            }
            result.addAll(group.items);
        }
        result.addAll(ungrouped);
        return result;
    }
}
