/*
 * Validates the two inputs, sends a signed POST with the user's account and token, and reports
 * back through a handler bound to the main thread. The HTTP callback only stores the reply text in
 * descMsg and sends what 1 or 0. The handler then hides the loading dialog, shows descMsg in a
 * toast, and finishes the screen on 1.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.sdk.net.HttpHelper;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Real-name authentication: sends the name and ID number; on success the real-name flag is stored
 * and AUTH_NAME_SUCCESS is posted.
 */
public class RealNameAuthActivity extends Activity {

    private EditText name_et, number_et;
    private LoadingDialog myProgressDialog;
    /**
     * The HTTP callback writes this just before it sends a message, and the handler reads it when
     * that message runs.
     */
    private String descMsg;

    /**
     * It is created with no looper argument while the activity is built on the main thread, so its
     * messages run there; what 1 means success.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            myProgressDialog.dismissDialog();
            ToastUtil.show(getApplicationContext(), descMsg, Toast.LENGTH_SHORT);
            if (msg.what == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_auth_activity);
        myProgressDialog = new LoadingDialog(this);
        name_et = (EditText) findViewById(R.id.name_et);
        number_et = (EditText) findViewById(R.id.number_et);
        ((CustomTitlebar) findViewById(R.id.activity_ct)).leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });
    }

    private void doRequest() {
        final String name = name_et.getText().toString().trim();
        String number = number_et.getText().toString().trim();
        // Empty input, including input that is only spaces before the trim, stops here with a
        // toast and sends nothing.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT);
            return;
        } else if (TextUtils.isEmpty(number)) {
            ToastUtil.show(getApplicationContext(), "请输入身份证号", Toast.LENGTH_SHORT);
            return;
        }
        myProgressDialog.showDialog("请求中");
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("userId", Preferences.getUserAccount());
        param.put("token", Preferences.getUserToken());
        param.put("name", name);
        param.put("number", number);
        // Signed over userId, token, name and number in that insertion order; PATH is added
        // afterwards and is not covered.
        param.put("sign", SignUtil.sign(param, "YOUR_SIGN_KEY") + "");
        param.put("PATH", "user/");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                JSONObject resultJ = (JSONObject) t;
                descMsg = resultJ.optString("msg");
                // A missing code reads as 0, so a reply without one counts as success.
                if (resultJ.optInt("code") == 0) {
                    // The name stored is the trimmed one that was sent.
                    Preferences.setKeyIsRealName(true);
                    Preferences.setKeyName(name);
                    EventBus.getDefault().post("AUTH_NAME_SUCCESS");
                    myHandler.sendEmptyMessage(1);
                } else {
                    myHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Exception e) {
                // Network or parse failures get a fixed text instead of a server message.
                descMsg = "认证失败";
                myHandler.sendEmptyMessage(0);
            }
        });
    }
}
