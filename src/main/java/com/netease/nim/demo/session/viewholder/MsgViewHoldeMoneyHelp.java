package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.session.extension.SystemAttachment;
import com.netease.nim.demo.user.RealNameAuthActivity;
import com.netease.nim.demo.wallet.WalletActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHoldeMoneyHelp extends MsgViewHolderBase{

    private TextView title_tv;
    private TextView date_tv;
    private TextView content_tv;
    private TextView desc_tv;
    private View line;
    private LinearLayout sytem_ll;

    public MsgViewHoldeMoneyHelp(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.system_item;
    }

    @Override
    protected void inflateContentView() {
        title_tv = findViewById(R.id.title_tv);
        date_tv = findViewById(R.id.date_tv);
        content_tv = findViewById(R.id.content_tv);
        desc_tv = findViewById(R.id.desc_tv);
        line = findViewById(R.id.line);
        sytem_ll = findViewById(R.id.sytem_ll);
    }

    @Override
    protected void bindContentView() {
        // Sizes the card to the full display width, with -2 being Android's WRAP_CONTENT for the
        // height.
        setLayoutParams(((Activity)context).getWindowManager().getDefaultDisplay().getWidth(),-2,sytem_ll);
        SystemAttachment attachment = (SystemAttachment) message.getAttachment();
        title_tv.setText(attachment.getTitle());
        content_tv.setText(attachment.getContent());
        // TextUtils.isEmpty treats null and "" alike, so either one hides the description and
        // divider.
        if (TextUtils.isEmpty(attachment.getLink())) {
            desc_tv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else{
            desc_tv.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // String concatenation turns any date value into text, including a null, which becomes
        // "null".
        date_tv.setText(""+attachment.getDateS());
    }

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
        // "http://" links open in the browser, "action://" links open an in-app screen
        if (!TextUtils.isEmpty(attachment.getLink())) {
            if(attachment.getLink().startsWith("http://")){
                Uri uri = Uri.parse(""+attachment.getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                ((Activity)context).startActivity(intent);
            }else if(attachment.getLink().startsWith("action://")){
                String target = attachment.getLink().split("action://")[1];
                // A target other than "money" or "realname" falls through with no screen opened.
                switch (target){
                    case "money":
                        Intent intent = new Intent((Activity)context, WalletActivity.class);
                        ((Activity)context).startActivity(intent);
                        break;
                    case "realname":
                        Intent intent1 = new Intent((Activity)context, RealNameAuthActivity.class);
                        ((Activity)context).startActivity(intent1);
                        break;
                }
            }
        }
    }
}
