/*
 * Lets the user set or change a six-digit payment password. Preferences.getKeyIsSetPaypwd decides
 * the mode: it picks the title, shows or hides the original-password row, and sets which fields
 * must be filled before the confirm button enables. On confirm, doRequest validates the input,
 * signs the parameters and posts them to user/ChangePayPwd. The async callback stores the server's
 * msg in descMsg and sends a message to myHandler, which closes the progress dialog and then
 * either shows a failure toast or finishes the activity.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SetUserTransPasswordActivity extends Activity {
    private final String TAG = UpdateUserNickActivity.class.getSimpleName();

    private CustomTitlebar activity_ct = null;
    private EditText ori_pass_et = null;
    private EditText new_pass_et = null;
    private EditText confirm_pass_et = null;
    private TextView confirm_bt = null;
    private LinearLayout ori_ll = null;
    /**
     * Holds the msg text of the latest ChangePayPwd response. It is written in the network
     * callback and read by myHandler's failure toast, and onError leaves it unchanged.
     */
    private String descMsg = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_user_pass_activity);

        initView();
    }
    /**
     * Runs after every edit of any of the three fields. In change mode all three must be
     * non-empty; in set mode only the new and confirm fields count, because the original row is
     * hidden. Only emptiness is checked here, while length and matching are left to doRequest. The
     * button's text colour follows its enabled state: green when enabled and the other theme
     * colour when disabled.
     */
    private void checkButtonIsCan() {
        boolean canClick = true;
        if (Preferences.getKeyIsSetPaypwd()) {
            if(ori_pass_et.getText().length() > 0
                    && new_pass_et.getText().length() > 0
                    && confirm_pass_et.getText().length() > 0) {
                canClick = true;
            } else {
                canClick = false;
            }
        } else {
            if(new_pass_et.getText().length() > 0
                    && confirm_pass_et.getText().length() > 0) {
                canClick = true;
            } else {
                canClick = false;
            }
        }
        confirm_bt.setEnabled(canClick);
        if(canClick) {
            confirm_bt.setTextColor(getResources().getColor(R.color.theme_color_green));
        } else {
            confirm_bt.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
        }
    }
    private void initView() {
        ori_ll = (LinearLayout)findViewById(R.id.ori_ll);
        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetUserTransPasswordActivity.this.finish();
            }
        });
        confirm_bt = (TextView)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });
        ori_pass_et = (EditText)findViewById(R.id.ori_pass_et);


        new_pass_et = (EditText)findViewById(R.id.new_pass_et);
        // Caps entry at 6 characters; doRequest refuses fewer.
        InputFilter[] filters = { new InputFilter.LengthFilter(6) };
        new_pass_et.setFilters(filters);
        new_pass_et.setHint("请输入6位数字密码");
        new_pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The digit key listener restricts typed characters to 0-9, and the transformation method
        // masks them. The confirm field below reuses the same filters array, so both fields stop
        // at six characters.
        new_pass_et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        new_pass_et.setTransformationMethod(PasswordTransformationMethod.getInstance());


        confirm_pass_et = (EditText)findViewById(R.id.confirm_pass_et);
        confirm_pass_et.setFilters(filters);
        confirm_pass_et.setHint("请再次输入6位数字密码");
        confirm_pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm_pass_et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        confirm_pass_et.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Change mode shows the original-password row. In set mode the row is hidden, doRequest
        // skips its empty check, and oldpwd is sent with whatever the hidden field holds.
        if (Preferences.getKeyIsSetPaypwd()) {
            activity_ct.setTitle("修改支付密码");
            ori_ll.setVisibility(View.VISIBLE);

        } else {
            activity_ct.setTitle("设置支付密码");
            ori_ll.setVisibility(View.GONE);
        }
        // Each of the three watchers acts only in afterTextChanged, so the button state is
        // recomputed once per completed edit.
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
    /**
     * Because this is a field initialiser, the no-argument Handler binds to the Looper of the
     * thread that constructs the activity, which is the main thread. The network callback sends
     * messages here, so the toasts and finish() run on that thread. Every message first closes the
     * progress dialog; what 0 means failure and 1 means success.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }

            switch (msg.what) {
                case 0:
                    LogUtil2.info(TAG, "修改失败");
                    Toast.makeText(SetUserTransPasswordActivity.this, "修改失败" + descMsg,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SetUserTransPasswordActivity.this, "修改成功",
                            Toast.LENGTH_SHORT).show();
                    SetUserTransPasswordActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Checks the original and new fields, the new one's six digits, the confirm field, then
     * whether they match, in that order. Only the first failure is shown, and the request is sent
     * once all checks pass.
     */
    private void doRequest() {
        String oriMsg = ori_pass_et.getText().toString() + "";
        String newMsg = new_pass_et.getText().toString();
        String confirmMsg = confirm_pass_et.getText().toString();
        if (Preferences.getKeyIsSetPaypwd() && TextUtils.isEmpty(oriMsg)) {
            ToastUtil.show(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newMsg)) {
            ToastUtil.show(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT);
        } else if (newMsg.length() != 6) {
            ToastUtil.show(getApplicationContext(), "请输入6位数字密码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(confirmMsg)) {
            ToastUtil.show(getApplicationContext(), "请再次输入新密码", Toast.LENGTH_SHORT);
        } else if (!newMsg.equals(confirmMsg)) {
            ToastUtil.show(getApplicationContext(), "再次输入的新密码与新密码不一致", Toast.LENGTH_SHORT);
        } else {
            // The dialog cannot be cancelled by the user; myHandler dismisses it when either
            // callback reports back.
            DialogMaker.showProgressDialog(SetUserTransPasswordActivity.this, "请求中", false);

            // LinkedHashMap keeps the insertion order userId, token, oldpwd, newpwd for
            // SignUtil.sign to iterate. The sign and PATH entries are added after signing, so they
            // are not part of the signed set.
            Map<String, String> myParams = new LinkedHashMap<>();
            myParams.put("userId", Preferences.getUserAccount());
            myParams.put("token", Preferences.getUserToken());
            myParams.put("oldpwd", oriMsg);
            myParams.put("newpwd", newMsg);

            String sign = "" + SignUtil.sign(myParams, "YOUR_SIGN_KEY");
            myParams.put("sign", sign);
            myParams.put("PATH", "user/ChangePayPwd");
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, myParams, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T result) {
                    // Only a non-null JSONObject result is handled.
                    if (result != null && result instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) result;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());

                        descMsg = resultJ.optString("msg");
                        // Code 0 means success. The string event is posted for subscribers, the
                        // preference flips so that the next opening of this screen is in change
                        // mode, and message 1 finishes the activity. Any other code sends message
                        // 0, which shows the stored msg.
                        switch (resultJ.optInt("code")) {
                            case 0:
                                EventBus.getDefault().post("UPDATE_PAY_PASSEORD_SUCCESS");
                                Preferences.setKeyIsSetPaypwd(true);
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
                    // Errors are only logged and reported as message 0, so the toast shows
                    // whatever descMsg already held.
                    LogUtil2.info(TAG, "" + e.toString());
                    myHandler.sendEmptyMessage(0);
                }
            });
        }
    }
}
