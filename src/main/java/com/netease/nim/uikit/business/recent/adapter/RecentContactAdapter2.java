/*
 * Adapts a list of recent conversations for a RecyclerView by choosing one of two holder classes
 * per item from its session type, while both types use the same row layout. Each item also gets a
 * string key built from its session type and contact id. A callback is held here and exposed
 * through a getter and setter.
 */
package com.netease.nim.uikit.business.recent.adapter;

import android.support.v7.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.holder.CommonRecentViewHolder;
import com.netease.nim.uikit.business.recent.holder.TeamRecentViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * app最近联系人列表的数据适配器
 */
public class RecentContactAdapter2 extends BaseMultiItemQuickAdapter<RecentContact, BaseViewHolder> {

    /**
     * Values returned by getViewType and registered in the constructor; each one is paired with
     * its own holder class.
     */
    interface ViewType {
        int VIEW_TYPE_COMMON = 1;
        int VIEW_TYPE_TEAM = 2;
    }

    public RecentContactAdapter2(RecyclerView recyclerView, List<RecentContact> data) {
        super(recyclerView, data);
        addItemType(ViewType.VIEW_TYPE_COMMON, R.layout.nim_recent_contact_list_item2, CommonRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_TEAM, R.layout.nim_recent_contact_list_item2, TeamRecentViewHolder.class);
    }

    @Override
    protected int getViewType(RecentContact item) {
        // Only Team sessions get the team holder; every other session type falls back to the
        // common one.
        if (item.getSessionType() == SessionTypeEnum.Team) {
            return ViewType.VIEW_TYPE_TEAM;
        }
        return ViewType.VIEW_TYPE_COMMON;
    }

    @Override
    protected String getItemKey(RecentContact item) {
        // The key is the session type's value, an underscore, then the contact id, so a value of 1
        // and id abc give "1_abc"; the same id under two session types yields two distinct keys.
        StringBuilder s = new StringBuilder();
        s.append(item.getSessionType().getValue()).append("_")
                .append(item.getContactId());
        return s.toString();
    }

    /**
     * Not set by the constructor, so it stays null until setCallback is called; getCallback
     * returns whatever was last set.
     */
    private RecentContactsCallback callback;

    public RecentContactsCallback getCallback() {
        return callback;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }
}
