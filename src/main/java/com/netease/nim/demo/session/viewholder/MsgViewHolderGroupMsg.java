/*
 * Renders a team-membership event as a full-width middle item with the member's avatar, name and
 * time, plus a sentence about who invited or approved them. inflateContentView registers two click
 * listeners that read the holder's current message only when clicked, so they follow whatever
 * message was bound last. Tapping the card opens the joining user's profile, and tapping the
 * operator name opens the operator's profile. bindContentView picks the sentence and the operator
 * name's visibility from stype and opId. It also hides the base class's time view and clears the
 * parent padding.
 */
package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.contact.activity.OtherUserInfoActivity;
import com.netease.nim.demo.session.extension.TeamManagerMsgAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.sdk.ContextUtil;
import com.sdk.ui.image.ImageLoader;

public class MsgViewHolderGroupMsg  extends MsgViewHolderBase{
    @Override
    protected int getContentResId() {
        return R.layout.team_manager_msg_item;
    }

    private static final int DEFAULT_AVATAR_RES_ID = R.drawable.myboy;
    private static final int DEFAULT_AVATAR_RES_ID2 = R.drawable.mygirl;
    private LinearLayout msg_ll;
    private ImageView user_avatar_iv;
    private TextView nick_name_tv;
    private TextView user_date_tv;
    private TextView invite_name_tv;
    private TextView desc_tv;

    public MsgViewHolderGroupMsg(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        msg_ll = findViewById(R.id.msg_ll);
        // The attachment is fetched inside onClick, not here, because the same views are bound to
        // different messages over time.
        msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamManagerMsgAttachment attachment = (TeamManagerMsgAttachment) message.getAttachment();
                OtherUserInfoActivity.start((Activity)context,attachment.getUserId());
            }
        });
        user_avatar_iv = findViewById(R.id.user_avatar_iv);
        nick_name_tv = findViewById(R.id.nick_name_tv);
        user_date_tv = findViewById(R.id.user_date_tv);
        invite_name_tv = findViewById(R.id.invite_name_tv);
        desc_tv = findViewById(R.id.desc_tv);

        invite_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamManagerMsgAttachment attachment = (TeamManagerMsgAttachment) message.getAttachment();
                OtherUserInfoActivity.start((Activity)context,attachment.getOpId());
            }
        });
    }

    @Override
    protected void bindContentView() {
        setLayoutParams(((Activity)context).getWindowManager().getDefaultDisplay().getWidth(),-2,msg_ll);
        TeamManagerMsgAttachment attachment = (TeamManagerMsgAttachment) message.getAttachment();
        // Concatenation prints "null" when the attachment has no user name.
        nick_name_tv.setText(""+attachment.getUserName());
        // The avatar field holds only a path, which is appended to a fixed host to form the image
        // URL.
        ImageLoader.displayImage(ContextUtil.getContext(), "http://image.example/"+attachment.getUserAvatar(),
                user_avatar_iv, R.drawable.mygirl);

        String timeString = TimeUtil.getTimeShowString2(attachment.getDate(),false);
        Log.e("====","timeString:"+timeString);
        user_date_tv.setText(timeString);

        // stype 0: invited by the operator; 1: approved by the operator, or joined directly when there is none
        if (attachment.getStype()==0){
            invite_name_tv.setText(""+attachment.getOpName());
            // The sentence reads "invited <user> to join <team>", shown after the operator's name.
            desc_tv.setText("邀请了"+attachment.getUserName()+"加入"+attachment.getTeamName());
            invite_name_tv.setVisibility(View.VISIBLE);
        }else if (attachment.getStype()==1){
            // An opId that is empty, null or "0" means no operator, so for stype 1 with opId "0"
            // the text becomes "joined <team>" and the operator name is hidden.
            if (TextUtils.isEmpty(attachment.getOpId())||attachment.getOpId().equals("0")){
                desc_tv.setText("加入了"+attachment.getTeamName());
                invite_name_tv.setVisibility(View.GONE);
            }else{
                invite_name_tv.setText(""+attachment.getOpName());
                // The sentence reads "agreed to <user> joining <team>", shown after the operator's
                // name.
                desc_tv.setText("同意了"+attachment.getUserName()+"加入"+attachment.getTeamName());
                invite_name_tv.setVisibility(View.VISIBLE);
            }
        }

        // timeTextView and parent_ll come from MsgViewHolderBase. Its time header is hidden
        // because user_date_tv already shows the event time.
        timeTextView.setVisibility(View.GONE);
        parent_ll.setPadding(0, 0, 0, 0);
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
        message.getAttachment();
    }
}
