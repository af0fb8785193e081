/*
 * Contract for contact row holders. inflate builds the row view and keeps its child views, and
 * refresh later fills them from an item, so inflate must run first.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

/**
 * Shows one kind of contact list row. Subclasses need a public no-argument constructor.
 */
public abstract class AbsContactViewHolder<T extends AbsContactItem> {

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(T item);
}
