/*
 * Adds a bank card for the current user in two server steps that share state through fields.
 * Tapping the bank name field sends the typed card number to Bank/Check, and on code 0 the
 * returned bank name is kept in bankName and shown through message 1. Tapping confirm requires
 * both a card number and that stored bankName, then posts the number to Bank/Add. On success the
 * screen broadcasts ADD_CARD_SUCCESS on EventBus and closes. Every network callback reports
 * through myHandler, which dismisses the progress dialog and does the UI work on the main thread.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddCardActivity extends Activity {

    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private TextView nick_name_tv;
    private EditText number_tv;
    private TextView bank_name_tv;
    private TextView confirm_tv;
    /**
     * Holds the "msg" text from the latest parsed response, which MyHandler shows on failure.
     * Error callbacks leave it unchanged.
     */
    private String descMsg;
    /**
     * Set only by a successful Bank/Check and never cleared. It therefore reflects the last number
     * checked, even if the card number field was edited since.
     */
    private String bankName;
    /**
     * It is created during activity construction with the no-argument Handler constructor, so it
     * runs on the main looper. This lets network callbacks hand UI work to it.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_activity);
        initView();
        initData();
    }

    private void initData() {
        // The "" prefix turns a null name into the text "null" rather than passing null to
        // setText.
        nick_name_tv.setText("" + Preferences.getKeyName());
    }

    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCardActivity.this.finish();
            }
        });

        nick_name_tv = (TextView) findViewById(R.id.nick_name_tv);
        number_tv = (EditText) findViewById(R.id.number_tv);
        bank_name_tv = (TextView) findViewById(R.id.bank_name_tv);
        bank_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //识别
                doRequest();
            }
        });

        confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定
                doAddCard();
            }
        });


    }

    private void doAddCard() {
        String bankCode = number_tv.getText().toString();
        if (TextUtils.isEmpty(bankCode)) {
            ToastUtil.show(getApplicationContext(), "请输入银行卡号", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(bankName)) {
            ToastUtil.show(getApplicationContext(), "请输入银行名称", Toast.LENGTH_SHORT);
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", Preferences.getUserAccount());
            params.put("token", Preferences.getUserToken());
            params.put("bankCode", bankCode);
            params.put("t", "" + SignUtil.getTimestamp());
            // At this point the signature covers userId, token, bankCode and t. bankName is not
            // sent, so the server receives only the card number.
            params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_SECRET"));
            params.put("PATH", "Bank/Add");
            DialogMaker.showProgressDialog(AddCardActivity.this, "添加中", true);
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T object) {
                    if (object != null && object instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) object;
                        LogUtil2.debug(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");

                        switch (resultJ.optInt("code")) {
                            case 0:
                                // 1085 is the add-success code that MyHandler handles, and it
                                // closes this screen.
                                myHandler.sendEmptyMessage(1085);
                                break;
                            default:
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }


                }

                @Override
                public void onError(Exception error) {
                    LogUtil2.debug(TAG, "" + error.toString());
                    // descMsg is not updated here, so the toast repeats the previous server text,
                    // or shows "null" if none has arrived yet.
                    myHandler.sendEmptyMessage(0);
                }
            });
        }
    }


    private void doRequest(){

        String bankCode=number_tv.getText().toString();
        if(TextUtils.isEmpty(bankCode)){
            ToastUtil.show(getApplicationContext(),"请输入银行卡号",Toast.LENGTH_SHORT);
        }else {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", Preferences.getUserAccount());
            params.put("token", Preferences.getUserToken());
            params.put("bankCode",bankCode);
            params.put("t", "" + SignUtil.getTimestamp());
            params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_SECRET"));
            params.put("PATH", "Bank/Check");
            DialogMaker.showProgressDialog(AddCardActivity.this,"识别中",true);
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T object) {
                    if (object != null && object instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) object;
                        LogUtil2.debug(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");

                        switch (resultJ.optInt("code")) {
                            case 0:
                                // Reads the bank name from the "data" object of the check
                                // response. Message 1 then copies it into bank_name_tv.
                                JSONObject data=resultJ.optJSONObject("data");
                                bankName=data.optString("bank");
                                myHandler.sendEmptyMessage(1);
                                break;
                            default:
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    LogUtil2.debug(TAG, "" + error.toString());
                    myHandler.sendEmptyMessage(0);
                }
            });
        }
    }



    /**
     * Dismisses any progress dialog first, then acts on msg.what. 0 shows descMsg, 1 displays a
     * non-empty bankName, and 1085 broadcasts ADD_CARD_SUCCESS, shows a toast and finishes.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getApplicationContext(), descMsg + "", Toast.LENGTH_SHORT);
                    break;
                case 1:
                    // An empty bank name leaves the previous label in place.
                    if (StringUtil.isNotEmpty(bankName)) {
                        bank_name_tv.setText("" + bankName);
                    }
                    break;
                case 1085:
                    EventBus.getDefault().post("ADD_CARD_SUCCESS");
                    ToastUtil.show(getApplicationContext(), "添加卡成功", Toast.LENGTH_SHORT);
                    finish();
                    break;
            }
        }
    }
}
