/*
 * Lets the user type an account and check whether it belongs to a given team. start passes the
 * team id as the teamId extra, and onCreate reads it before wiring the views. The action bar's
 * search button calls queryTeamById only when the field is non-empty. The typed text is kept in
 * account so the asynchronous callback can open the member info screen with that account and the
 * team id on a 200 result, or show a not-found toast otherwise. A text watcher switches the button
 * between two greens depending on whether the field has text.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.sdk.net.ToastUtil;

public class TeamMemberSearchActivity extends UI {

    private ClearableEditTextWithIcon searchEditText;

    private String teamId;

    private String account;

    /**
     * The extra key here must match the one read in onCreate, or teamId would be null there.
     */
    public static final void start(Context context, String teamId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamMemberSearchActivity.class);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_member_search_activity);

        setTitle(R.string.search_join_team_member);

        // toolbar
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.search_join_team_member;
        setToolBar(R.id.toolbar, options);

        // Without the extra, teamId stays null and is still passed to the query and the member
        // screen.
        teamId = getIntent().getStringExtra("teamId");

        findViews();

        initActionbar();
    }

    private void findViews() {
        searchEditText = (ClearableEditTextWithIcon) findViewById(R.id.team_search_edittext);
        searchEditText.setDeleteImage(R.drawable.nim_grey_delete_icon);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same action bar text view as initActionbar, so the colour tracks the
                // same empty check that the click handler applies.
                if(s.length() > 0) {
                    ((TextView) findView(R.id.action_bar_right_clickable_textview)).setTextColor(getResources().getColor(R.color.theme_color_green));
                } else {
                    ((TextView) findView(R.id.action_bar_right_clickable_textview)).setTextColor(getResources().getColor(R.color.theme_color_enable_green));
                }
            }
        });
    }

    private void initActionbar() {
        // Starts in the enabled-green colour because the field begins empty; afterTextChanged then
        // keeps the colour in step with the text.
        TextView joinTeam = findView(R.id.action_bar_right_clickable_textview);
        joinTeam.setText(R.string.search);
        joinTeam.setBackgroundResource(R.color.theme_color);
        joinTeam.setTextColor(getResources().getColor(R.color.theme_color_enable_green));

        joinTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a field holding only spaces passes this check and is
                // sent as the account.
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    Toast.makeText(TeamMemberSearchActivity.this, "群成员ID号不能为空哦", Toast.LENGTH_SHORT).show();
                } else {
                    queryTeamById();
                }
            }
        });
    }

    private void queryTeamById() {
        // The callback reads this field when the result arrives, so it sees the most recent value
        // assigned here.
        account = searchEditText.getText().toString();

        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallbackWrapper<TeamMember>() {
                    @Override
                    public void onResult(int code, TeamMember result, Throwable exception) {
                        Log.e("code", "code:"+code);
                        // Only code 200 counts as found; any other code, including a failure that
                        // carries an exception, shows the not-found toast. The returned TeamMember
                        // is not read, and the member screen is opened with the typed account
                        // instead.
                        if (code == 200) {
                            AdvancedTeamMemberInfoActivity.startActivityForResult(TeamMemberSearchActivity.this, account, teamId);
                        } else {
                            ToastUtil.show(getApplicationContext(), "群成员不存在", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
