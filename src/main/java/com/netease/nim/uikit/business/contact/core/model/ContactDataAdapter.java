/*
 * Builds one flat row list on each load: the subclass's extra rows come first, then the provider's
 * contacts as arranged by the group strategy, with label rows inserted for the groups. Rows are
 * drawn by view holders created by reflection from the class registered for each row type and
 * cached in the row view's tag. The subclass hooks run in a fixed order: onPreReady before the
 * list is rebuilt, and onPostLoad after the list view is notified.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the provider's contacts, grouped by the strategy, each row shown by the view holder
 * registered for its type. After every load it posts "LOADGEOUPSUCCESS".
 */
public abstract class ContactDataAdapter extends BaseAdapter {

    private final Context context;
    private final ContactGroupStrategy groupStrategy;
    private final ContactDataProvider dataProvider;
    /**
     * Keyed by item type; SparseArray keeps its keys sorted, and getItemViewType relies on that.
     */
    private final SparseArray<Class<? extends AbsContactViewHolder<?>>> viewHolders = new SparseArray<>();
    private final List<AbsContactItem> items = new ArrayList<>();
    /**
     * Set by the first load; later calls without reload return at once.
     */
    private boolean loaded;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, ContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    /**
     * Extra rows put before the contacts, or null.
     */
    protected abstract List<AbsContactItem> onNonDataItems();

    protected abstract void onPreReady();

    protected abstract void onPostLoad(boolean empty, String queryText, boolean all);

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<?>> viewHolder) {
        viewHolders.put(itemType, viewHolder);
    }

    /**
     * Loads the contacts, again if reload is set.
     */
    public void load(boolean reload) {
        if (loaded && !reload) {
            return;
        }
        onPreReady();
        items.clear();
        List<AbsContactItem> nonDataItems = onNonDataItems();
        if (nonDataItems != null) {
            items.addAll(nonDataItems);
        }
        items.addAll(groupStrategy.arrange(dataProvider.provide()));
        loaded = true;
        notifyDataSetChanged();
        onPostLoad(items.isEmpty(), null, true);
        EventBus.getDefault().post("LOADGEOUPSUCCESS");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because ListView rejects a count below one; register holders before the
        // adapter is set on the list, since ListView reads this count at that point.
        return Math.max(1, viewHolders.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Turns the item type into its index among the sorted keys, which gives 0 to size-1; with
        // types -1 and 0 registered, labels get 0 and contacts get 1.
        return viewHolders.indexOfKey(items.get(position).getItemType());
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = items.get(position);
        AbsContactViewHolder<AbsContactItem> holder;
        if (convertView == null) {
            try {
                // The holder class needs a no-argument constructor the adapter can reach; an
                // unregistered type yields null here and ends in the exception below.
                holder = (AbsContactViewHolder<AbsContactItem>) viewHolders.get(item.getItemType()).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("No view holder for item type " + item.getItemType(), e);
            }
            convertView = holder.inflate(LayoutInflater.from(context));
            convertView.setTag(holder);
        } else {
            // Recycled views come only from the same view type, so the tag holds a holder of the
            // right class.
            holder = (AbsContactViewHolder<AbsContactItem>) convertView.getTag();
        }
        holder.refresh(item);
        return convertView;
    }
}
