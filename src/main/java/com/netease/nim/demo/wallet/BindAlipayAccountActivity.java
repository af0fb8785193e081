/*
 * Collects one Alipay account, posts it with the user's account and token, and on a zero code
 * stores it locally before closing. The HTTP callback only records descMsg and sends what 1 or 0
 * to MyHandler. MyHandler runs on the main thread and does all the dialog, toast and finish work.
 * The request is the same whether or not the screen was opened to change an existing account.
 */
package com.netease.nim.demo.wallet;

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
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Binds the Alipay account withdrawals go to ("isUpdate" 1: changes the bound one). On success
 * Preferences holds the account and the bound flag.
 */
public class BindAlipayAccountActivity extends Activity {
    private final String TAG = BindAlipayAccountActivity.class.getSimpleName();
    private EditText alipay_account_et;
    private LoadingDialog myProgressDialog;
    private String descMsg;
    private MyHandler myHandler = new MyHandler();

    /**
     * The field initializer creates this while the activity is being built on the main thread, so
     * it dispatches there.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first; the messages sent here carry no runnable and
            // handleMessage is not overridden, so the real work is what follows.
            super.dispatchMessage(msg);
            // The dialog is dismissed only if it exists and still reports showing.
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismissDialog();
            if (msg.what == 1) {
                ToastUtil.show(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
                finish();
            } else {
                // descMsg is the server's msg when the code is non-zero, or the exception's
                // message when the request failed.
                ToastUtil.show(getApplicationContext(), "绑定失败:" + descMsg, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_alipay_account_activity);
        myProgressDialog = new LoadingDialog(this);
        CustomTitlebar activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        // A missing extra reads as 0, which keeps the layout's own title.
        if (getIntent().getIntExtra("isUpdate", 0) == 1) {
            activity_ct.setTitle("修改支付宝");
        }
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alipay_account_et = (EditText) findViewById(R.id.alipay_account_et);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });
    }

    private void doRequest() {
        final String account = alipay_account_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getApplicationContext(), "请输入支付宝账号", Toast.LENGTH_SHORT);
            return;
        }
        myProgressDialog.showDialog("请求中");
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("userId", Preferences.getUserAccount());
        param.put("token", Preferences.getUserToken());
        param.put("alipayAccount", account);
        // Signed over userId, token and alipayAccount in insertion order; PATH comes after and is
        // not signed.
        param.put("sign", "" + SignUtil.sign(param, "YOUR_SIGN_KEY"));
        param.put("PATH", "user/BindAlipay");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                // Any other result type is ignored and sends no message.
                if (t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    if (resultJ.optInt("code") == 0) {
                        // Both preferences are written before the message is sent, so anything
                        // that reads them after this screen closes sees the new account.
                        Preferences.setKeyAlipayAccount(account);
                        Preferences.setKeyIsBindAlipay(true);
                        myHandler.sendEmptyMessage(1);
                    } else {
                        myHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, e.toString());
                descMsg = e.getMessage();
                myHandler.sendEmptyMessage(0);
            }
        });
    }
}
