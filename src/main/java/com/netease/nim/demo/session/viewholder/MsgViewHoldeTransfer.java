/*
 * Renders a money-transfer message as a sent or received card and opens a transfer detail screen
 * when tapped. bindContentView reads the TransferAttachment and shows the amount with a 元 suffix
 * plus a memo line, falling back to a generated line when the memo is empty. onItemClick resolves
 * the recipient's name through the UIKit user info provider and passes the name, amount, sender id
 * and memo to TransferDetailActivity. Both card variants share one layout, and each bind toggles
 * visibility so only one shows.
 */
package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.session.extension.TransferAttachment;
import com.netease.nim.demo.wallet.TransferDetailActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class MsgViewHoldeTransfer extends MsgViewHolderBase {

    /**
     * Views for the sent card (send*) and the received card (rev*), looked up from the single
     * transfer_item layout.
     */
    private TextView sendContentText;
    private TextView sendTitleText;
    private RelativeLayout sendView;
    private TextView revContentText;
    private TextView revTitleText;
    private RelativeLayout revView;
    private TextView tv_bri_target_rev;
    private TextView tv_bri_target_send;

    public MsgViewHoldeTransfer(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.transfer_item;
    }

    @Override
    protected void inflateContentView() {
        sendContentText = (TextView) findViewById(R.id.tv_bri_mess_send);
        sendTitleText = (TextView) findViewById(R.id.tv_bri_name_send);
        sendView = (RelativeLayout) findViewById(R.id.bri_send);
        revContentText = (TextView) findViewById(R.id.tv_bri_mess_rev);
        revTitleText = (TextView) findViewById(R.id.tv_bri_name_rev);
        revView = (RelativeLayout) findViewById(R.id.bri_rev);
        tv_bri_target_rev = (TextView) findViewById(R.id.tv_bri_target_rev);
        tv_bri_target_send = (TextView) findViewById(R.id.tv_bri_target_send);
    }

    @Override
    protected void bindContentView() {
        // The cast requires the attachment to be a TransferAttachment; any other type throws
        // ClassCastException.
        TransferAttachment attachment = (TransferAttachment) message.getAttachment();
        if (!isReceivedMessage()) {
            // Visibility is reset on every bind because holders are recycled between sent and
            // received messages.
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            // With no memo, the sender sees "转账给" followed by the recipient's display name, looked
            // up by toId through the UIKit user info provider, or toId while none is cached.
            if(TextUtils.isEmpty(attachment.getMsg())){
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(attachment.getToId());
                tv_bri_target_send.setText(""+"转账给"+(userInfo == null ? attachment.getToId() : userInfo.getName()));
            }else{
                tv_bri_target_send.setText(attachment.getMsg());
            }
            // The amount is shown as its string form followed by 元. For example, a money value
            // that prints as 12.5 appears as 12.5元.
            sendContentText.setText(""+attachment.getMoney()+"元");
        } else {
            // On the receiving side, an empty memo is replaced by fixed text that involves no user
            // lookup.
            if(TextUtils.isEmpty(attachment.getMsg())){
                tv_bri_target_rev.setText(""+"转账给你");
            }else{
                tv_bri_target_rev.setText(attachment.getMsg());
            }
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            revContentText.setText(""+attachment.getMoney()+"元");
        }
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

        Log.i("","====================呗点击====== ");

        TransferAttachment attachment = (TransferAttachment) message.getAttachment();

        // The detail screen gets the recipient's name, looked up by toId (toId itself while no user
        // info is cached). Every extra is sent as a String, so the receiver must use
        // getStringExtra, and a null memo arrives as "null".
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(attachment.getToId());
        // The Intent is built from context directly, but the launch casts context to Activity, so
        // a non-Activity context throws ClassCastException there.
        Intent intent = new Intent(context, TransferDetailActivity.class);
        intent.putExtra("revname",""+(userInfo == null ? attachment.getToId() : userInfo.getName()));
        intent.putExtra("money",""+attachment.getMoney());
        // The sender's id travels as fromId, while the recipient appears only as the resolved name
        // under revname.
        intent.putExtra("fromId",""+attachment.getFromId());
        intent.putExtra("msg", ""+attachment.getMsg());
        ((Activity) context).startActivity(intent);
    }
}
