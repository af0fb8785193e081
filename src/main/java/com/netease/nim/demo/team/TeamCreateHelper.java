/*
 * Creates a team through the app's own HTTP endpoint, then adds the chosen members with the IM SDK
 * and opens the new team's info screen. A progress dialog shows from the request until the server
 * answers. Every UI step is posted to the main looper, so the code makes no assumption about which
 * thread HttpHelper calls back on.
 */
package com.netease.nim.demo.team;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.sdk.net.HttpHelper;
import com.sdk.net.SignUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;

public class TeamCreateHelper {

    /**
     * Creates an advanced team owned by the user and named after the chosen members, adds the members, then
     * opens the team's info screen.
     */
    public static void createAdvancedTeam(final Context context, final List<String> members, List<String> names) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        DialogMaker.showProgressDialog(context, "请求中", true);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("owner", Preferences.getUserAccount());
        params.put("t", SignUtil.getTimestamp() + "");
        // The sign is computed while the map holds only owner and t, so tname and PATH, which are
        // added after it, are not part of what is signed.
        params.put("sign", SignUtil.sign(params, "YOUR_SIGN_KEY") + "");
        // Member names are joined with the 、 separator, so [A, B] becomes A、B; a null list sends
        // an empty name.
        params.put("tname", names == null ? "" : TextUtils.join("、", names));
        params.put("PATH", "Group/Create");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                final JSONObject json = (JSONObject) result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        // A missing code reads as -1, so only an explicit 0 counts as success; in
                        // that case data holds the new team id.
                        if (json.optInt("code", -1) != 0) {
                            Toast.makeText(context, "创建失败:" + json.optString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final String teamId = json.optString("data");
                        NIMClient.getService(TeamService.class).addMembers(teamId, members).setCallback(new RequestCallbackWrapper<List<String>>() {
                            @Override
                            public void onResult(int code, List<String> failedAccounts, Throwable exception) {
                                // This runs whatever the result code is, so the info screen opens
                                // even when some or all accounts failed to join.
                                AdvancedTeamInfoActivity.start(context, teamId);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
