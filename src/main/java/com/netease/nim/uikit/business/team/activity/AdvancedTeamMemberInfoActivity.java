/*
 * Shows one member of a team. startActivityForResult passes the account and team id and starts the
 * screen under REQ_CODE_REMOVE_MEMBER. onCreate reads the member from the team service and shows
 * the account and the member's team nickname.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * A team member's info: the account and the nickname in the team.
 */
public class AdvancedTeamMemberInfoActivity extends UI {

    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_TID = "EXTRA_TID";
    public static final int REQ_CODE_REMOVE_MEMBER = 11;

    public static void startActivityForResult(Activity activity, String account, String tid) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamMemberInfoActivity.class);
        intent.putExtra(EXTRA_ID, account);
        intent.putExtra(EXTRA_TID, tid);
        // The caller's onActivityResult gets this request code. This class never calls setResult,
        // so the caller sees RESULT_CANCELED when the screen closes.
        activity.startActivityForResult(intent, REQ_CODE_REMOVE_MEMBER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_team_member_info_activity);
        setToolBar(R.id.toolbar, new NimToolBarOptions());
        // Called after setToolBar, so UI.onTitleChanged puts it on the tool bar.
        setTitle("群名片");
        String account = getIntent().getStringExtra(EXTRA_ID);
        // The account is shown even when no member is found, and the nickname is then empty.
        TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(getIntent().getStringExtra(EXTRA_TID), account);
        ((TextView) findView(R.id.member_account_tv)).setText(account);
        ((TextView) findView(R.id.member_nick_tv)).setText(member == null ? "" : member.getTeamNick());
    }
}
