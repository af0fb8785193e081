/*
 * Shows another user's profile from the IM SDK's user info. The account comes from the launching
 * Intent. The ID line is always filled, while the nickname and avatar are filled only when
 * UserService returns info for that account.
 */
package com.netease.nim.demo.contact.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.ContextUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;

/**
 * Another user's page (extra "account"): nickname, avatar and ID from the IM user info.
 */
public class OtherUserInfoActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_info_activity);
        CustomTitlebar activity_ct = findView(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String account = getIntent().getStringExtra("account");
        ((TextView) findView(R.id.user_id_tv)).setText("ID:" + account);
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        // On null, the nickname and avatar views keep what the layout gives them; no server fetch
        // is made here.
        if (userInfo != null) {
            ((TextView) findView(R.id.nick_name_tv)).setText(userInfo.getName());
            ImageLoader.loadImage(ContextUtil.getContext(), userInfo.getAvatar(), (ImageView) findView(R.id.user_avatar_iv), R.drawable.default_avatar);
        }
    }
}
