/*
 * Edits a team's announcement and saves it through a signed HTTP POST rather than through the IM
 * SDK. The caller starts it with startActivityForResult, passing the team id and the current text,
 * and the save button stays enabled only while the editor holds text. A save first confirms the
 * team exists, either from the local cache or by a fetch, and then posts the editor text. The HTTP
 * callback reports back through the handler, which shows a toast and either re-enables saving or
 * finishes with RESULT_OK.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.team.model.Team;
import com.sdk.net.HttpHelper;
import com.sdk.net.SignUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class NewAdvancedTeamCreateAnnounceActivity extends UI {

    private static final String EXTRA_TID = "EXTRA_TID";
    /**
     * ECTRA_CONTENT carries the existing announcement into the editor.
     */
    private static final String ECTRA_CONTENT = "content";
    private TextView toolbarView;
    private EditText teamAnnounceContent;
    private String teamId;
    private String announce;
    private String desc;
    /**
     * Runs HTTP results on the looper the activity was created on. What 0 means the save failed:
     * the button is re-enabled and the server's msg, held in desc, is appended to the toast. What
     * 1 means success: RESULT_OK goes back to the caller and the screen closes.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 0:
                    DialogMaker.dismissProgressDialog();
                    toolbarView.setEnabled(true);
                    Toast.makeText(NewAdvancedTeamCreateAnnounceActivity.this,getString(R.string.update_failed)+desc,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(NewAdvancedTeamCreateAnnounceActivity.this,R.string.update_success,Toast.LENGTH_SHORT).show();
                    DialogMaker.dismissProgressDialog();
                    NewAdvancedTeamCreateAnnounceActivity.this.setResult(Activity.RESULT_OK);
                    NewAdvancedTeamCreateAnnounceActivity.this.showKeyboard(false);
                    NewAdvancedTeamCreateAnnounceActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * The caller receives RESULT_OK on this request code only after a successful save. Backing out
     * leaves the default canceled result.
     */
    public static void startActivityForResult(Activity activity, String tid, String content,int request) {
        Intent intent = new Intent();
        intent.setClass(activity, NewAdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra(EXTRA_TID, tid);
        intent.putExtra(ECTRA_CONTENT,content);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_nim_advanced_team_create_announce);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.team_annourcement;
        setToolBar(R.id.toolbar, options);
        // Order matters here. setText fires the text watcher, which calls checkButtonIsCan and
        // touches toolbarView, so the watcher (findViews) and the button (initActionbar) must both
        // exist first. The initial text then sets the button's enabled state.
        parseIntentData();
        findViews();
        initActionbar();
        teamAnnounceContent.setText(""+announce);
    }

    private void parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_TID);
        announce = getIntent().getStringExtra(ECTRA_CONTENT);
    }

    private void findViews() {
        MyTextWat mMyTextWatcher = new MyTextWat();
        teamAnnounceContent = (EditText) findViewById(R.id.team_announce_content);
        // Input is capped at 1024 characters, and the watcher re-checks the save button on every
        // edit.
        teamAnnounceContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        teamAnnounceContent.addTextChangedListener(mMyTextWatcher);
    }

    /**
     * The button is enabled only for non-empty text. Clearing the field to length 0 disables it
     * and switches it to theme_color_enable_green; typing one character re-enables it with
     * theme_color_green.
     */
    private void checkButtonIsCan() {
        boolean isCanClick = false;
        int textLength = teamAnnounceContent.getText().length();
        if (textLength > 0) {
            isCanClick = true;
        }
        toolbarView.setEnabled(isCanClick);
        if (isCanClick) {
            toolbarView.setTextColor(getResources().getColor(R.color.theme_color_green));
        } else {
            toolbarView.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
        }
    }


    private void initActionbar() {
        toolbarView = findView(R.id.action_bar_right_clickable_textview);
        toolbarView.setText(R.string.save);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAnnounceData();
            }
        });
        toolbarView.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
    }


    private void requestAnnounceData() {
        if (!NetworkUtil.isNetAvailable(NewAdvancedTeamCreateAnnounceActivity.this)) {
            Toast.makeText(NewAdvancedTeamCreateAnnounceActivity.this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled while the request runs so that repeated taps don't post twice. The handler's
        // failure branch and a failed team fetch turn it back on.
        toolbarView.setEnabled(false);
        // The team is looked up in the local cache first, so only a cache miss costs a network
        // fetch before posting.
        Team mTeam = NimUIKit.getTeamProvider().getTeamById(teamId);

        if (mTeam != null) {
            updateTeamData(mTeam);
            updateAnnounce();
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        updateTeamData(result);
                        updateAnnounce();
                    } else {
                        // The team could not be fetched, so nothing is posted and no message is
                        // shown.
                        toolbarView.setEnabled(true);
                    }
                }
            });
        }
    }

    private void updateTeamData(Team result) {
        if (result == null) {
            Toast.makeText(NewAdvancedTeamCreateAnnounceActivity.this,getString(R.string.team_not_exist),Toast.LENGTH_SHORT).show();
            showKeyboard(false);
            finish();
        } else {
            // Refreshes the stored announcement from the team record; the text actually posted is
            // read from the editor in updateAnnounce.
            announce = result.getAnnouncement();
        }
    }

    private void updateAnnounce(){
        String announceContent = teamAnnounceContent.getText().toString();
        DialogMaker.showProgressDialog(NewAdvancedTeamCreateAnnounceActivity.this,"请求中",true);
        // A LinkedHashMap keeps insertion order, so the request carries tid, sign, announcement
        // and PATH in that sequence.
        LinkedHashMap<String , String> params = new LinkedHashMap<String, String>();
        params.put("tid",teamId);
        // the signature covers only the parameters added so far
        params.put("sign",SignUtil.sign(params,"YOUR_SIGN_KEY")+"");
        params.put("announcement",announceContent);
        // PATH is passed inside the parameter map rather than as a separate argument.
        params.put("PATH","Group/Update");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                if( t != null && t instanceof JSONObject){
                    JSONObject json = (JSONObject) t;
                    Log.i("请求结果:", json.toString());
                    // desc is stored before the handler message is sent, so the failure toast
                    // shows this response's msg.
                    desc = json.optString("msg");
                    // Only code 0 counts as success; any other value takes the failure branch.
                    if(json.optInt("code") == 0){
                        DialogMaker.dismissProgressDialog();
                        handler.sendEmptyMessage(1);
                    }else {
                        DialogMaker.dismissProgressDialog();
                        handler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println(e.toString());
                DialogMaker.dismissProgressDialog();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Only afterTextChanged does anything, re-evaluating the save button after each edit.
     */
    private class MyTextWat implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            NewAdvancedTeamCreateAnnounceActivity.this.checkButtonIsCan();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity closes.
        showKeyboard(false);
        super.onBackPressed();
    }
}
