/*
 * Draws a team row. inflate builds the contact_team_item layout and keeps its head and name views,
 * and refresh sets the contact's display name and loads its icon into the head view.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.sdk.ui.image.ImageLoader;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {

    private ImageView head;
    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_team_item, null);
        head = (ImageView) view.findViewById(R.id.contact_team_head_iv);
        name = (TextView) view.findViewById(R.id.contact_team_name_tv);
        return view;
    }

    @Override
    public void refresh(ContactItem item) {
        // Needs inflate to have run first, since head and name are only set there.
        name.setText(item.getContact().getDisplayName());
        // The head view's own context is used for the load, and 0 is passed as the placeholder
        // resource.
        ImageLoader.loadImage(head.getContext(), item.getContact().getIcon(), head, 0);
    }
}
