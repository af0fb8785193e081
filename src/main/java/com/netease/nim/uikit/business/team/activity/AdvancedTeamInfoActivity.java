/*
 * Shows one team's details. start puts the team id in the intent. onCreate looks the team up
 * through the UI kit's team provider and ends the screen when the team is not found. Otherwise it
 * fills the name, id, announcement and icon views.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.team.model.Team;
import com.sdk.ui.image.ImageLoader;

/**
 * A team's info: its icon, name, id and announcement as the IM SDK holds them.
 */
public class AdvancedTeamInfoActivity extends UI {

    private static final String EXTRA_ID = "EXTRA_ID";

    public static void start(Context context, String tid) {
        Intent intent = new Intent();
        intent.setClass(context, AdvancedTeamInfoActivity.class);
        intent.putExtra(EXTRA_ID, tid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_team_info_activity);
        setToolBar(R.id.toolbar, new NimToolBarOptions());
        // Called after setToolBar, so UI.onTitleChanged copies this title onto the tool bar.
        setTitle("群资料");
        Team team = NimUIKit.getTeamProvider().getTeamById(getIntent().getStringExtra(EXTRA_ID));
        // A team the provider cannot find ends the screen before any view is filled.
        if (team == null) {
            finish();
            return;
        }
        ((TextView) findView(R.id.team_name_tv)).setText(team.getName());
        ((TextView) findView(R.id.team_id_tv)).setText("群号:" + team.getId());
        ((TextView) findView(R.id.team_announcement_tv)).setText(team.getAnnouncement());
        // group_default_avatar shows while loading and stays when the team has no icon or it fails
        // to load.
        ImageLoader.loadImage(this, team.getIcon(), (ImageView) findView(R.id.team_head_iv), R.drawable.group_default_avatar);
    }
}
