/*
 * Edits the user's nickname. The field is pre-filled from Preferences, and a watcher disables and
 * recolours the title bar's right-hand text while the field is empty. Tapping that text runs
 * doRequest, which rejects all-digit names and posts the name to user/UpdateUserInfo. On success
 * it stores the name locally, updates the NIM user profile and posts an EventBus string. Results
 * reach MyHandler, which closes the loading dialog and then either toasts the failure or finishes
 * the activity.
 */
package com.netease.nim.demo.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UpdateUserNickActivity extends UI {


    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private EditText edit_tv = null;
    private MyHandler myHandler = new MyHandler();
    private LoadingDialog myProgressDialog;

    /**
     * Holds the msg text of the latest server response for the failure toast; onError leaves it
     * unchanged.
     */
    private String descMsg = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_nickname_activity);

        initView();
        initNickName();
    }
    /**
     * Runs after initView, so the watcher registered there sets the right-text state for the
     * loaded name. The cursor is placed after the last character.
     */
    private void initNickName() {
        if (StringUtil.isNotEmpty(Preferences.getKeyUserNickName())) {
            edit_tv.setText(""+Preferences.getKeyUserNickName());
            edit_tv.setSelection(Preferences.getKeyUserNickName().length());
        } else {
            edit_tv.setText("");
        }
    }
    private void initView() {
        myProgressDialog = new LoadingDialog(UpdateUserNickActivity.this);
        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserNickActivity.this.finish();
            }
        });

        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });

        edit_tv = (EditText)findViewById(R.id.edit_tv);
        edit_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The right text is clickable only while the field has text. doRequest still
                // checks for an empty field and shows a prompt instead of sending.
                if (s.length() > 0) {
                    activity_ct.rightText.setTextColor(getResources().getColor(R.color.theme_color_green));
                    activity_ct.rightText.setClickable(true);
                } else {
                    activity_ct.rightText.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
                    activity_ct.rightText.setClickable(false);
                }
            }
        });
    }
    /**
     * The field initialiser creates this handler on the activity's constructing thread, the main
     * thread, so the dialog, toasts and finish() triggered by the network callbacks run there.
     * Every message first closes the loading dialog; what 0 means failure and 1 means success.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismissDialog();
            }

            switch (msg.what) {
                case 0:
                    ToastUtil.show(getApplicationContext(), "修改失败:"+descMsg, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastUtil.show(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
                    UpdateUserNickActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    }
    private void doRequest() {
        final String temp = edit_tv .getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            // Scans from the last character down and stops at the first non-digit, as judged by
            // Character.isDigit. For example, "123" keeps isDigit true and is refused; "ab1"
            // reaches 'b' at index 1, sets isDigit to false and goes on to the request.
            int i = temp.length();
            boolean isDigit = true;
            while (--i >= 0) {
                if (!Character.isDigit(temp.charAt(i))) {
                    isDigit = false;
                    break;
                }
            }
            if (isDigit) {
                ToastUtil.show(UpdateUserNickActivity.this.getApplicationContext(), "昵称不能全数字", Toast.LENGTH_SHORT);
            } else {
                myProgressDialog.showDialog("请求中");

                Map<String, String> myParams = new LinkedHashMap<>();
                myParams.put("userId", Preferences.getUserAccount());
                myParams.put("token", Preferences.getUserToken());
                // The signature is computed from userId and token only. nickName and PATH are
                // added afterwards, so they are not covered by it.
                String sign = "" + SignUtil.sign(myParams, "YOUR_SIGN_KEY");
                myParams.put("sign", sign);
                myParams.put("nickName", temp);
                myParams.put("PATH", "user/UpdateUserInfo");
                HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, myParams, new HttpHelper.Callback<JSONObject>() {
                    @Override
                    public <T> void onSuccess(T result) {
                        if (result != null && result instanceof JSONObject) {
                            JSONObject resultJ = (JSONObject) result;
                            LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                            descMsg = resultJ.optString("msg");
                            switch (resultJ.optInt("code")) {
                                // On success the name is saved to Preferences and then pushed to
                                // the NIM profile as the Name field. The event is posted next, and
                                // message 1 finishes the screen. temp is final so that this
                                // callback can read it.
                                case 0:
                                    Preferences.setKeyUserNickName(temp);


                                    Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                                    fields.put(UserInfoFieldEnum.Name, temp);
                                    NIMClient.getService(UserService.class).updateUserInfo(fields);

                                    EventBus.getDefault().post("UPDATE_NICKNAME_SUCCESS");
                                    myHandler.sendEmptyMessage(1);
                                    break;
                                default:
                                    myHandler.sendEmptyMessage(0);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors are only logged and reported as message 0.
                        LogUtil2.info(TAG, "" + e.toString());
                        myHandler.sendEmptyMessage(0);
                    }
                });
            }
        } else {
            ToastUtil.show(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT);
        }

    }
}
