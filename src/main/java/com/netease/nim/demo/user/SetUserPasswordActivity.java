/*
 * Changes the user's password. The confirm button is enabled only once all three fields are
 * filled. A tap validates them again, posts a signed change request and reports back through a
 * main-thread handler. On success the handler stores the new password in Preferences and closes
 * the screen; on failure it shows the server's message. newpad and descMsg are fields because they
 * are written when the request is built or answered and read later inside the handler.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SetUserPasswordActivity  extends Activity{

    private final String TAG = com.netease.nim.demo.user.UpdateUserNickActivity.class
            .getSimpleName();
    private CustomTitlebar activity_ct = null;
    private EditText ori_pass_et;
    private EditText new_pass_et;
    private EditText confirm_pass_et;
    private String descMsg;
    private TextView confirm_bt;

    /**
     * Built during activity construction on the main thread, so toasts, dialog dismissal and
     * finish run there even though the HTTP callback triggers them. Message 1 means success and 0
     * means failure.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 0:
                    LogUtil2.info(TAG, "修改失败");
                    Toast.makeText(SetUserPasswordActivity.this, "修改失败"+descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // doRequest set newpad before sending the request, so this is the value the
                    // server accepted.
                    Preferences.setKeyPassword(newpad);
                    Toast.makeText(SetUserPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
    /**
     * Written only in doRequest; the handler reads it after the server answers.
     */
    private String newpad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_pass_activity);
        initView();

    }

    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirm_bt = (TextView)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });

        ori_pass_et = (EditText) findViewById(R.id.ori_pass_et);
        // Each of the three fields re-runs the button check after every edit to it, so any change
        // to any field updates the button state.
        ori_pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonIsCan();
            }
        });
        new_pass_et = (EditText) findViewById(R.id.new_pass_et);
        new_pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonIsCan();
            }
        });
        confirm_pass_et = (EditText) findViewById(R.id.confirm_pass_et);
        confirm_pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonIsCan();
            }
        });
    }

    private void checkButtonIsCan() {
        boolean isOK = true;
        // A single character, whitespace included, counts as a filled field. For example, "a",
        // "b", "c" enables the button even though the new and confirm values differ, which
        // doRequest then catches.
        if (ori_pass_et.getText().length()<=0||new_pass_et.getText().length()<=0||confirm_pass_et.getText().length()<=0){
            isOK = false;
        }
        confirm_bt.setEnabled(isOK);
        if (isOK){
            // Green text marks the enabled state, and the other theme colour marks the disabled
            // one.
            confirm_bt.setTextColor(getResources().getColor(R.color.theme_color_green));
        }else {
            confirm_bt.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
        }
    }

    private void doRequest() {
        final String oripwd = ori_pass_et.getText().toString();
        newpad = new_pass_et.getText().toString();
        String confirmpwd = confirm_pass_et.getText().toString();

        // The checks run in order and stop at the first failure, so only one toast shows. They
        // repeat the button rule, so a click that reaches here with an empty field still gets a
        // message.
        if (TextUtils.isEmpty(oripwd)){
            ToastUtil.show(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT);
        }else  if (TextUtils.isEmpty(newpad)){
            ToastUtil.show(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT);
        }else  if (TextUtils.isEmpty(confirmpwd)){
            ToastUtil.show(getApplicationContext(), "请再次输入新密码", Toast.LENGTH_SHORT);
        }else  if (!newpad.equals(confirmpwd)){
            ToastUtil.show(getApplicationContext(), "再次输入的新密码与新密码不一致", Toast.LENGTH_SHORT);
        }else {
            DialogMaker.showProgressDialog(this, "请求中", false);
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userId", Preferences.getUserAccount());
            params.put("token", Preferences.getUserToken());
            params.put("oldpwd", oripwd);
            params.put("newpwd", newpad);
            // Signed over the four entries inserted so far; PATH is added after the sign, so it is
            // not part of it.
            params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_KEY"));
            params.put("PATH", "user/ChangePwd");

            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {

                @Override
                public <T> void onSuccess(T result) {
                    if (result != null && result instanceof JSONObject) {
                        final JSONObject resultJ = (JSONObject) result;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");
                        // Any code other than 0 is reported as a failure with the server's msg
                        // text.
                        switch (resultJ.optInt("code")) {
                            case 0://成功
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
                    // A transport failure takes the same failure path; descMsg keeps the previous
                    // response's text, if any.
                    LogUtil2.info(TAG, "" + e.toString());
                    myHandler.sendEmptyMessage(0);
                }
            });
        }
    }

}
