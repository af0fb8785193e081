/*
 * Draws a section label row. inflate builds the contact_label_item layout and keeps its text view,
 * and refresh shows the item's text in it.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;

public class LabelHolder extends AbsContactViewHolder<LabelItem> {

    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_label_item, null);
        name = (TextView) view.findViewById(R.id.contact_label_tv);
        return view;
    }

    @Override
    public void refresh(LabelItem item) {
        // Relies on inflate having set name first.
        name.setText(item.getText());
    }
}
