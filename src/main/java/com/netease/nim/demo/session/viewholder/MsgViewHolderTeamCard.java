/*
 * Shows a team business-card chat message and opens the team when it is tapped. The base holder
 * inflates the layout, then calls inflateContentView once to look up the views and bindContentView
 * for each message. The layout holds a sent block and a received block, and binding shows only one
 * of them. The team name, ID and icon all come from the message's TeamCardAttachment, and a click
 * either opens the team chat or starts the join screen.
 */
package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.TeamCardAttachment;
import com.netease.nim.demo.team.activity.AdvancedTeamJoinActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.sdk.ContextUtil;
import com.sdk.ui.image.ImageLoader;

public class MsgViewHolderTeamCard extends MsgViewHolderBase {

    /**
     * Views of the block shown when this user sent the card.
     */
    private TextView sendContentText;
    private TextView sendTitleText;
    private RelativeLayout sendView;

    /**
     * Views of the block shown when the card was received.
     */
    private TextView revContentText;
    private TextView revTitleText;
    private RelativeLayout revView;

    private TextView tv_bri_target_rev;
    private ImageView user_avatar_rev;

    private TextView tv_bri_target_send;
    private ImageView user_avatar_send;

    public MsgViewHolderTeamCard(BaseMultiItemFetchLoadAdapter adapter) {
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
        // The title is fixed and does not depend on the message, so it is set once here rather
        // than on every bind.
        sendTitleText.setText("群名片");
        sendView = (RelativeLayout) findViewById(R.id.bri_send);

        revContentText = (TextView) findViewById(R.id.tv_bri_mess_rev);
        revTitleText = (TextView) findViewById(R.id.tv_bri_name_rev);
        revTitleText.setText("群名片");
        revView = (RelativeLayout) findViewById(R.id.bri_rev);

        tv_bri_target_rev = (TextView) findViewById(R.id.tv_bri_target_rev);
        tv_bri_target_send = (TextView) findViewById(R.id.tv_bri_target_send);
        user_avatar_send = (ImageView) findViewById(R.id.user_avatar_send);
        user_avatar_rev = (ImageView) findViewById(R.id.user_avatar_rev);

    }

    @Override
    protected void bindContentView() {
        // The cast needs the message's attachment to be a TeamCardAttachment; any other type
        // throws ClassCastException.
        TeamCardAttachment attachment = (TeamCardAttachment) message.getAttachment();

        // Each branch sets the visibility of both blocks, so a reused holder never keeps the block
        // from a message it showed before.
        if (!isReceivedMessage()) {
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            sendContentText.setText(attachment.getName() + "");
            tv_bri_target_send.setText("群ID:" + attachment.getId());
            // The image URL is a fixed base address with the attachment's icon value appended.
            ImageLoader.displayImage(ContextUtil.getContext(), "http://pics.avatarhost.example/" + attachment.getIcon(), user_avatar_send, R.drawable.group_default_avatar);


        }else{
            revContentText.setText(attachment.getName() + "");
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            tv_bri_target_rev.setText("群ID:" + attachment.getId());
            ImageLoader.displayImage(ContextUtil.getContext(), "http://pics.avatarhost.example/" + attachment.getIcon(), user_avatar_rev, R.drawable.group_default_avatar);
        }
    }

    @Override
    protected int leftBackground() {
        // Both sides return the transparent color, so the card draws no colored bubble behind it.
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {
        TeamCardAttachment attachment = (TeamCardAttachment) message.getAttachment();
        // Members go straight to the team chat; anyone else is sent to the join screen with the
        // same team ID.
        if (TeamHelper.isJoinTeam(attachment.getId())){
            // Both branches cast context to Activity, so this holder needs an Activity context.
            SessionHelper.startTeamSession((Activity) context, attachment.getId());
        }else {
            AdvancedTeamJoinActivity.start((Activity) context, attachment.getId());
        }
    }
}
