/*
 * Lets the user transfer money from their cached balance to the account passed in the "toId"
 * extra. onCreate reads that id, binds the views, then asks the server for the platform config.
 * The config reply and the transfer reply both come back as message codes to MyHandler, which
 * closes the loading dialog and reacts on the thread it was created on. A transfer runs from the
 * button through showConfirmDialog's checks and the password dialog into doRequest, which signs
 * the fields and posts them. The password and descMsg fields carry values from the dialog and
 * network callbacks on to doRequest and the handler.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.CommonHttp;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.passwordinputdialog.PasswordInputDialog;
import com.sdk.passwordinputdialog.listener.PasswordResultListener;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TransferActivity extends Activity {
    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private TextView balance_tv;
    private TextView alipay_account_tv;
    private LinearLayout update_alipay_number_ll;
    private TextView percent_tv;
    /**
     * Holds the whole GetConfig reply once requestData's success callback receives it.
     */
    private JSONObject configData = null;//平台配置数据
    private TextView for_paycenter_tv;
    private TextView to_draw_tv;
    /**
     * Set by the password dialog's callback just before doRequest runs, which sends it as payPwd.
     */
    private String password = "";
    private EditText pay_money_et;
    private EditText transfer_msg_et;
    private String toId;
    private LoadingDialog myProgressDialog;
    /**
     * Server "msg" or exception text from the last transfer reply, written before the matching
     * handler message is sent so the failure toast can show it.
     */
    private String descMsg;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to that thread's looper and the switch below runs there.
     */
    private MyHandler myHandler = new MyHandler();

    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Every reply closes the loading dialog first, whatever its code.
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismissDialog();
            // Codes 0 and 1 are the transfer's failure and success, and 2038 and 1078 are the
            // config request's failure and success.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Refreshes the cached balance and other user data before the page closes.
                    CommonHttp.doGetUserInfo();//更新用户余额等信息
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2038:
                    Toast.makeText(getApplicationContext(), "获取配置信息失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1078:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tansfer_activity);
        // toId must be read before any transfer can be sent, since doRequest puts it into the
        // signed fields.
        initIntent();
        initView();
        requestData();
    }

    private void initIntent() {
        toId = getIntent().getStringExtra("toId");
    }

    private void requestData() {
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("PATH", "GetConfig");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                // A null or non-JSONObject result sends no message, so nothing is shown for it.
                if (t != null && t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    configData = resultJ;
                    myHandler.sendEmptyMessage(1078);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, e.toString() + "");
                myHandler.sendEmptyMessage(2038);
            }
        });
    }

    private void initView() {
        transfer_msg_et = (EditText) findViewById(R.id.transfer_msg_et);
        alipay_account_tv = (TextView) findViewById(R.id.alipay_account_tv);
        // The Alipay account and balance come from cached preferences, not from a request here; an
        // empty balance leaves the layout's own text.
        alipay_account_tv.setText(Preferences.getKeyAlipayAccount());
        balance_tv = (TextView) findViewById(R.id.balance_tv);
        if (StringUtil.isNotEmpty(Preferences.getKeyBalance())) {
            balance_tv.setText("可用余额 ¥" + Preferences.getKeyBalance());
        }
        percent_tv = (TextView) findViewById(R.id.percent_tv);
        update_alipay_number_ll = (LinearLayout) findViewById(R.id.update_alipay_number_ll);
        update_alipay_number_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BindAlipayAccountActivity.class);
                intent.putExtra("isUpdate", 1);
                startActivity(intent);
            }
        });
        for_paycenter_tv = (TextView) findViewById(R.id.for_paycenter_tv);
        for_paycenter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                startActivity(intent);
            }
        });
        to_draw_tv = (TextView) findViewById(R.id.to_draw_tv);
        to_draw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        // Created here, before any transfer can start, because doRequest shows it and MyHandler
        // dismisses it.
        myProgressDialog = new LoadingDialog(this);
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                hideKeyboard();
            }
        });
        pay_money_et = (EditText) findViewById(R.id.pay_money_et);
        pay_money_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "s:" + s);
                // A non-empty field colours the button with theme_color_green, and an empty one
                // with theme_color_enable_green.
                if (s.length() > 0) {
                    to_draw_tv.setTextColor(getResources().getColor(R.color.theme_color_green));
                } else {
                    to_draw_tv.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
                }
                // Keep at most two digits after the decimal point
                String amount = s.toString();
                int posDot = amount.indexOf(".");
                // With no dot, or a dot in first place as in ".125", the text is left untouched.
                if (posDot <= 0) return;
                // Example: for "12.345" posDot is 2 and 6 - 2 - 1 gives 3 decimals, so the
                // character at index 5 is removed, leaving "12.34". Each call deletes one
                // character, but editing the Editable calls afterTextChanged again, so a pasted
                // "1.23456" shrinks one digit per pass until two decimals remain.
                if (amount.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard only when a focused view with a window token exists to hide it from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(TransferActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The checks run in this order: empty amount (or a lone dot), zero balance, then amount above
     * balance. The password dialog opens only if all three pass.
     */
    private void showConfirmDialog() {
        final String money = pay_money_et.getText().toString();
        if (TextUtils.isEmpty(money) || money.equals(".")) {
            Toast.makeText(getApplicationContext(), "请输入转账金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The balance is a cached string, so zero is recognised by its three textual forms; any
        // other text, such as "0.000", goes on to the numeric check.
        if (StringUtil.isEmpty(Preferences.getKeyBalance()) || Preferences.getKeyBalance().equals("0.00") || Preferences.getKeyBalance().equals("0.0") || Preferences.getKeyBalance().equals("0")) {
            Toast.makeText(getApplicationContext(), "当前可用金额为0元", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: amount "12.5" against balance "10.00" gives 12.5 > 10.0 and stops here, while
        // equal values pass. An amount such as "5." parses as 5.0.
        if (Double.parseDouble(money) > Double.parseDouble(Preferences.getKeyBalance())) {
            Toast.makeText(getApplicationContext(), "转账金额不能大于余额", Toast.LENGTH_SHORT).show();
            return;
        }
        PasswordInputDialog dialog = new PasswordInputDialog(this);
        dialog.setTitle("请输入交易密码").setSubTitle("转账金额(元)").setPayMoney(money).setCompleteListener(new PasswordResultListener() {
            @Override
            public void dialogCompleteListener(String value, String password) {
                //请求回调
                TransferActivity.this.password = password;
                // The typed password is stored in the field first because doRequest takes no
                // arguments and reads it from there.
                TransferActivity.this.doRequest();
            }
        }).show();
    }

    private void doRequest() {
        // The loading dialog stays up until MyHandler receives the reply's message.
        myProgressDialog.showDialog("请求中");
        String money = pay_money_et.getText().toString();
        if (TextUtils.isEmpty(money)) {
            Toast.makeText(getApplicationContext(), "请输入转账金额", Toast.LENGTH_SHORT).show();
            return;
        }
        String transfer_msg = transfer_msg_et.getText().toString();
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("userId", Preferences.getUserAccount());
        param.put("token", Preferences.getUserToken());
        param.put("toId", toId);
        param.put("payPwd", password);
        param.put("money", money);
        // The signature covers only the five entries added so far, in the LinkedHashMap's
        // insertion order; sign, msg and PATH are added afterwards and are not part of it.
        String sign = SignUtil.sign(param, "YOUR_SIGN_KEY");
        param.put("sign", sign + "");
        if (!TextUtils.isEmpty(transfer_msg))
            param.put("msg", transfer_msg);
        param.put("PATH", "Pay/Transfer");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                if (t != null && t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    // Stored before the handler message so the failure toast shows the server's
                    // text.
                    descMsg = resultJ.optString("msg");
                    // A missing or non-numeric "code" reads as -1, so such a response takes the
                    // failure branch.
                    switch (resultJ.optInt("code", -1)) {
                        case 0:
                            // Code 0 alone counts as success.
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
                e.printStackTrace();
                LogUtil2.info(TAG, e.toString() + "");
                // The exception message becomes the failure toast's text.
                descMsg = e.getMessage();
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private void initData() {
    }
}
