/*
 * Lets the user withdraw part of their balance. On start it fetches a config to show the fee rate.
 * The user then types an amount, or fills in the whole stored balance, and confirms it with a
 * payment password. The amount is then sent as a signed draw request. Both network callbacks only
 * store their result in fields and post a numeric code to MyHandler. MyHandler closes the loading
 * dialog, shows the outcome and, on success, closes the screen. Balance, account and credentials
 * are read from Preferences, not from the server reply.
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WithDrawActivity extends Activity {

    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private EditText pay_money_et;
    private CustomTitlebar activity_ct = null;
    private LoadingDialog myProgressDialog;
    private TextView alipay_account_tv;
    private LinearLayout update_alipay_number_ll;
    private TextView balance_tv;
    private TextView percent_tv;
    private TextView for_all_withdraw_tv;
    private TextView to_draw_tv;
    /**
     * Reply of the config request, set before code 1078 is posted, so initData can read it only
     * after that message.
     */
    private JSONObject configData = null;
    /**
     * Payment password taken from the dialog and kept here only so doRequest can put it in the
     * draw request.
     */
    private String password = "";
    /**
     * Server or exception message shown in the failure toasts for codes 0 and 2038.
     */
    private String descMsg;
    /**
     * Built while the activity is constructed, so it binds to that thread's looper and its
     * messages are handled there, whatever thread the HTTP callbacks use.
     */
    private MyHandler myHandler = new MyHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixian);
        initView();
        requestData();
    }

    /**
     * Asks for the config asynchronously; success posts 1078 so initData runs on the handler, and
     * failure posts 2038 with the exception message.
     */
    private void requestData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("PATH", "GetConfig");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                // A null or non-JSON reply posts nothing, so the fee text keeps its layout value.
                if (result != null && result instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) result;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    configData = resultJ;
                    myHandler.sendEmptyMessage(1078);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                descMsg = e.getMessage();
                myHandler.sendEmptyMessage(2038);
            }
        });
    }

    private void initView() {
        alipay_account_tv = (TextView) findViewById(R.id.alipay_account_tv);
        alipay_account_tv.setText(Preferences.getKeyAlipayAccount());
        balance_tv =(TextView)findViewById(R.id.balance_tv);
        // The balance label is only filled when a stored balance exists; otherwise the layout's
        // text stays.
        if(StringUtil.isNotEmpty(Preferences.getKeyBalance())){
            balance_tv.setText("可用余额 ¥"+Preferences.getKeyBalance());
        }
        percent_tv =(TextView)findViewById(R.id.percent_tv);
        update_alipay_number_ll = (LinearLayout) findViewById(R.id.update_alipay_number_ll);
        update_alipay_number_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BindAlipayAccountActivity.class);
                intent.putExtra("isUpdate", 1);
                startActivity(intent);
            }
        });
        for_all_withdraw_tv = (TextView) findViewById(R.id.for_all_withdraw_tv);
        for_all_withdraw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending an empty string turns the stored balance into text, and the cursor is
                // put after its last character.
                pay_money_et.setText(Preferences.getKeyBalance()+"");
                pay_money_et.setSelection((Preferences.getKeyBalance()+"").length());
            }
        });
        to_draw_tv = (TextView) findViewById(R.id.to_draw_tv);
        to_draw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
        myProgressDialog = new LoadingDialog(this);

        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);

        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // Any text at all gives the confirm button the active colour, even a lone dot,
                // which showConfirmDialog still rejects.
                if (s.length() > 0) {
                    to_draw_tv.setTextColor(getResources().getColor(R.color.theme_color_green));
                } else {
                    to_draw_tv.setTextColor(getResources().getColor(R.color.theme_color_enable_green));

                }

                // keep at most two digits after the decimal point
                String contents = s.toString();
                int length = contents.length();
                int dotIndex=contents.indexOf(".");
                // Only a dot after at least one digit counts. Each call deletes a single char at
                // dotIndex+3, and the deletion fires this listener again, so a paste is trimmed
                // step by step: "1.23456" becomes "1.2356", then "1.236", then "1.23".
                if(dotIndex>0&&length-dotIndex-1>2){
                    s.delete(dotIndex + 3,dotIndex+4);
                }
            }
        });
    }

    /**
     * Checks run in order: empty input or a lone dot, then a missing or zero stored balance (three
     * spellings of zero), then amount above balance. For example, 50 against a balance of "30.00"
     * fails the third check. Only when all pass is the password dialog shown.
     */
    private void showConfirmDialog(){
        String changeString = pay_money_et.getText().toString();
        if (TextUtils.isEmpty(changeString) || changeString.equals(".")) {
            Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
        } else if(StringUtil.isEmpty(Preferences.getKeyBalance())||Preferences.getKeyBalance().equals("0.00")||Preferences.getKeyBalance().equals("0.0")||Preferences.getKeyBalance().equals("0")){
            Toast.makeText(getApplicationContext(), "当前可提现金额为0元", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(changeString)>Double.parseDouble(Preferences.getKeyBalance())){
            Toast.makeText(getApplicationContext(), "提现金额不能大于余额", Toast.LENGTH_SHORT).show();
        } else {
            new PasswordInputDialog(this).setTitle("请输入交易密码").setSubTitle("提现金额(元)").setPayMoney(changeString).setCompleteListener(new PasswordResultListener() {
                @Override
                public void dialogCompleteListener(String money, String password) {
                    WithDrawActivity.this.password = password;
                    doRequest();
                }
            }).show();
        }
    }

    private void doRequest() {
        // The loading dialog is shown before the amount check and is closed by MyHandler when a
        // result message comes in.
        myProgressDialog.showDialog( "请求中");
        String changeString = pay_money_et.getText().toString();
        if (TextUtils.isEmpty(changeString)) {
            Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userId", Preferences.getUserAccount());
            params.put("token", Preferences.getUserToken());
            params.put("payPwd",password);
            params.put("money", changeString);
            // The signature covers only the four entries above, in their insertion order, since
            // the LinkedHashMap keeps order and PATH is added after signing.
            params.put("sign", SignUtil.sign(params, "YOUR_SIGN_KEY") + "");
            params.put("PATH", "Pay/Draw");
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T result) {
                    if (result != null && result instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) result;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");
                        // A missing code reads as -1, so only an explicit 0 counts as success; the
                        // server msg is stored before branching so the failure toast can show it.
                        switch (resultJ.optInt("code", -1)) {
                            case 0:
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
                    LogUtil2.info(TAG, "" + e.toString());
                    myHandler.sendEmptyMessage(0);
                }
            });
        }


    }


    /**
     * Overrides dispatchMessage instead of handleMessage, after the base dispatch, so every code
     * passes through here. Every message, config ones included, closes a visible loading dialog.
     */
    private class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismissDialog();
            }
            switch (msg.what) {
                case 1:
                    // After a successful draw, user info is fetched again and other screens are
                    // told through an EventBus string event, before this screen closes.
                    CommonHttp.doGetUserInfo();
                    Toast.makeText(getApplicationContext(), "提现成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("WITH_DRAW_SUCCESS");
                    WithDrawActivity.this.finish();
                    break;
                case 0:
                    Toast.makeText(getApplicationContext(), "提现失败:"+descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1078:
                    initData();
                    break;
                case 2038:
                    Toast.makeText(getApplicationContext(), "获取配置信息失败:"+descMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called only from code 1078, after configData has been set by a successful config request.
     */
    private void initData() {
        // water is read as a fraction and shown as a whole percent, e.g. "0.006" becomes 0.6,
        // rounds to 1 and shows "1%". Without a water value the layout's text stays.
        if (StringUtil.isNotEmpty(configData.optString("water")))
            percent_tv.setText("提现手续费："+(Math.round(Double.parseDouble(configData.optString("water")) *100)+"")+"%");
    }
}
