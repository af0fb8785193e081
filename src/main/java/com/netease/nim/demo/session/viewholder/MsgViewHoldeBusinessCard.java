/*
 * Renders a chat message that carries a business card and opens the carded user's profile when
 * tapped. The base holder inflates the layout from getContentResId. inflateContentView then finds
 * both a sent and a received card in that one layout, and bindContentView shows only the side that
 * matches the message direction. It fills that side with the nickname, an "ID:" line and an avatar
 * loaded from the attachment's face path. Both backgrounds are transparent, so the card layouts
 * supply their own look.
 */
package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.contact.activity.OtherUserInfoActivity;
import com.netease.nim.demo.session.extension.BusinessCardAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.sdk.ContextUtil;
import com.sdk.ui.image.ImageLoader;

public class MsgViewHoldeBusinessCard extends MsgViewHolderBase {

    /**
     * Views for the sent card (send*) and the received card (rev*). Both sets live in the same
     * item layout, and only one set is visible per message.
     */
    private TextView sendContentText;
    private TextView sendTitleText;
    private RelativeLayout sendView;
    private TextView revContentText;
    private TextView revTitleText;
    private RelativeLayout revView;
    private TextView tv_bri_target_rev;
    private TextView tv_bri_target_send;
    private ImageView user_avatar_send;
    private ImageView user_avatar_rev;

    public MsgViewHoldeBusinessCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.businesscard_item;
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
        user_avatar_send = (ImageView) findViewById(R.id.user_avatar_send);
        user_avatar_rev = (ImageView) findViewById(R.id.user_avatar_rev);
    }

    @Override
    protected void bindContentView() {
        // The cast requires the attachment to be a BusinessCardAttachment; any other type throws
        // ClassCastException.
        BusinessCardAttachment attachment = (BusinessCardAttachment) message.getAttachment();
        if (!isReceivedMessage()) {
            // Both visibilities are set on every bind because holders are reused. Setting only one
            // could leave a recycled item showing both cards.
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            // The "" + concatenation turns a null nickname into the text "null" instead of passing
            // null to setText.
            sendContentText.setText(""+attachment.getNickName());
            tv_bri_target_send.setText("ID:"+attachment.getUserId());
            // The avatar URL is a fixed host prefix followed by the face value, with
            // default_avatar as the placeholder image.
            ImageLoader.load(ContextUtil.getContext(), "http://image.app.example/"+attachment.getFace(), user_avatar_send, R.drawable.default_avatar);
        } else {
            revContentText.setText(""+attachment.getNickName());
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            tv_bri_target_rev.setText("ID:"+attachment.getUserId());
            ImageLoader.load(ContextUtil.getContext(), "http://image.app.example/"+attachment.getFace(), user_avatar_rev, R.drawable.default_avatar);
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
        BusinessCardAttachment attachment = (BusinessCardAttachment) message.getAttachment();




        // Both the Intent and the launch cast context to Activity, so a non-Activity context
        // throws ClassCastException.
        Intent intent = new Intent((Activity) context, OtherUserInfoActivity.class);
        // The profile screen receives the user id as a String extra under "account".
        intent.putExtra("account",""+attachment.getUserId());
        // FLAG_ACTIVITY_SINGLE_TOP reuses a profile activity that is already on top of the stack
        // instead of stacking another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivity(intent);

    }
}
