package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.common.activity.CommonWebviewActivity;
import com.netease.nim.demo.session.extension.SystemAttachment;
import com.netease.nim.demo.user.RealNameAuthActivity;
import com.netease.nim.demo.wallet.WalletActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHoldeSystem extends MsgViewHolderBase {

    private TextView title_tv;
    private TextView date_tv;
    private TextView content_tv;
    private TextView desc_tv;
    private View line;
    private LinearLayout sytem_ll;

    public MsgViewHoldeSystem(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.system_item;
    }

    @Override
    protected void inflateContentView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        desc_tv = (TextView) findViewById(R.id.desc_tv);
        line = (View) findViewById(R.id.line);
        sytem_ll = (LinearLayout) findViewById(R.id.sytem_ll);
    }

    @Override
    protected void bindContentView() {
        int widthScreen = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); //获取屏幕宽度
        // Passes the full display width, with WRAP_CONTENT height, for the notice container so it
        // spans the row rather than wrapping its text.
        setLayoutParams(widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT, sytem_ll);

        SystemAttachment attachment = (SystemAttachment) message.getAttachment();
        title_tv.setText(attachment.getTitle());
        content_tv.setText(attachment.getContent());
        // The description and divider appear only when a link exists, which marks the item as
        // tappable. Both are set on every bind so a recycled holder never keeps the previous
        // message's state.
        if (!TextUtils.isEmpty(attachment.getLink())) {
            desc_tv.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            desc_tv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // The "" + concatenation shows a null date as "null".
        date_tv.setText(""+attachment.getDateS());
    }

    /**
     * This override and the next three make the notice a middle item drawn with no bubble, no
     * receipt and no head image.
     */
    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {
        SystemAttachment attachment = (SystemAttachment) message.getAttachment();
        if (!TextUtils.isEmpty(attachment.getLink())) {
            if (attachment.getLink().startsWith("http://")) {
                Intent intent = new Intent((Activity) context, CommonWebviewActivity.class);
                intent.putExtra("url", "" + attachment.getLink());
                ((Activity) context).startActivity(intent);
            } else if (attachment.getLink().startsWith("action://")) {
                String action = attachment.getLink().split("action://")[1];
                // The switch compares whole strings, and unmatched action names fall through
                // without starting anything.
                switch (action) {
                    case "money":
                        Intent intent = new Intent((Activity) context, WalletActivity.class);
                        ((Activity) context).startActivity(intent);
                        break;
                    case "realname":
                        Intent intent1 = new Intent((Activity) context, RealNameAuthActivity.class);
                        ((Activity) context).startActivity(intent1);
                        break;
                }
            }
        }
    }
}
