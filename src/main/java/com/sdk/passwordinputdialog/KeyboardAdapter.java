/*
 * Builds the cells of a numeric keypad grid, one per entry of the key array it is given. Each
 * getView call inflates a new cell showing that key's label. Positions 9 and 11 get their own
 * background, and position 11 swaps its label for a delete icon.
 */
package com.sdk.passwordinputdialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx.app.chat.R;

public final class KeyboardAdapter extends BaseAdapter {

    Context context;
    /**
     * Labels indexed by grid position; the array length is the cell count.
     */
    String[] keys;

    public KeyboardAdapter(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public final int getCount() {
        return keys.length;
    }

    @Override
    public final Object getItem(int position) {
        // No item objects are exposed; the controller's click handler reads the label from its own
        // key array by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // 获得静态布局文件对象
        View itemView = View.inflate(context, R.layout.key_board_item_view, null);
        // 获取key 的数字
        TextView keyNum = (TextView) itemView.findViewById(R.id.tvItemView);
        ImageView imgDel = (ImageView) itemView.findViewById(R.id.ivDel);
        RelativeLayout relayContent = (RelativeLayout) itemView.findViewById(R.id.Content);
        keyNum.setText(keys[position]);
        // 设置item的高度
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        // 如果是空白key或者删除key
        if (position == 9 || position == 11) {
            // With the controller's key array, positions 9 and 11 are the blank and delete keys,
            // so both get a background set apart from the digit cells.
            keyNum.setBackgroundColor(Color.parseColor("#D5D8DB"));
        }
        // Only the delete key hides its text and shows the icon, and it takes its pressed look
        // from the selector on the container.
        if (position == 11) {
            keyNum.setVisibility(View.GONE);
            imgDel.setVisibility(View.VISIBLE);
            relayContent.setBackgroundResource(R.drawable.keyboard_del_item_selector);
        }
        return itemView;
    }
}
