/*
 * Sends a single red packet to one account and reports the result on screen. onCreate registers
 * for EventBus string events, reads the target account from the intent and wires the views. Each
 * onResume fetches user info; the "GET_USER_INFO_SUCCESS" event then refreshes the balance label.
 * The send button checks the amount against the cached balance, then either reveals the
 * insufficient-balance panel or opens a password dialog. The password goes to doRequest, which
 * posts a signed parameter map asynchronously and hands the outcome to myHandler. The request
 * callback stores the server message in descMsg, which the handler later shows.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.CommonHttp;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.netease.nim.demo.wallet.PayCenterActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.passwordinputdialog.PasswordInputDialog;
import com.sdk.passwordinputdialog.listener.PasswordResultListener;
import com.sdk.ui.CustomTitlebar;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SendSingleEnvelopeActivity extends Activity {
    /**
     * Tag for the log lines written by the handler and the request callbacks.
     */
    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    /**
     * Comes from the "targetAccount" extra and is sent as "toId". It is null when the extra is
     * absent.
     */
    private String toAccount;
    private TextView pop_message = null;
    private EditText et_message = null;
    private EditText et_amount = null;
    private TextView tv_amount = null;
    private Button btn_putin = null;
    private LinearLayout show_balance_ll;
    private Button cancle_bt;
    private Button confirm_bt;
    private TextView balance_tv;
    /**
     * Holds the "msg" field of the latest server response. It is written in onSuccess and read by
     * the handler's failure branch.
     */
    private String descMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_activity_send_single_peak);
        // The unregister call in onDestroy pairs with this one, so the activity stops getting
        // events once it is destroyed.
        EventBus.getDefault().register(this);
        initIntent();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and some view holds focus with a window
        // token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PayCenterActivity after a top-up. The
        // balance label therefore catches up through the success event.
        CommonHttp.doGetUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String msg) {
        // Any other event string is ignored.
        switch (msg) {
            case "GET_USER_INFO_SUCCESS":
                setBalance();
                break;
        }
    }

    private void setBalance() {

        // When no balance is cached, the label keeps the text from the layout.
        if (StringUtil.isNotEmpty(Preferences.getKeyBalance())) {
            balance_tv.setText("当前钱包余额为" + Preferences.getKeyBalance() + "元，点击充值");
        }
    }

    private void initIntent() {
        toAccount = getIntent().getStringExtra("targetAccount");
    }

    private void initView() {
        show_balance_ll = (LinearLayout) findViewById(R.id.show_balance_ll);
        cancle_bt = (Button) findViewById(R.id.cancle_bt);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        balance_tv = (TextView) findViewById(R.id.balance_tv);
        // Opens the pay center with no amount, unlike confirm_bt, which passes the typed amount
        // along.
        balance_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                startActivity(intent);
            }
        });
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        pop_message = (TextView) findViewById(R.id.pop_message);
        pop_message.setText("单个金额不能超过100000");
        et_message = (EditText) findViewById(R.id.et_message);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        et_amount = (EditText) findViewById(R.id.et_amount);
        // Mirrors the typed amount into tv_amount and toggles the over-limit warning as the user
        // types.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field or a lone "." is screened out first, because Double.valueOf would
                // throw on ".". For example, "100000.5" shows the warning, while "100000" hides
                // it, since the test is strictly greater than.
                if (s != null && StringUtil.isNotEmpty(s.toString()) && !s.toString().equals(".")) {
                    if (Double.valueOf(s.toString()) > 100000) {
                        pop_message.setVisibility(View.VISIBLE);
                    } else {
                        pop_message.setVisibility(View.GONE);
                    }
                    tv_amount.setText("" + s.toString());
                } else {
                    pop_message.setVisibility(View.GONE);
                    tv_amount.setText("");
                }
            }

        });
        btn_putin = (Button) findViewById(R.id.btn_putin);
        btn_putin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = et_amount.getText().toString();
                String message = et_message.getText().toString();
                // The amount is checked in order: present, then within the cached balance, and
                // only then is the password dialog opened.
                if (TextUtils.isEmpty(amount) || amount.equals(".")) {
                    ToastUtil.show(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT);
                } else if (StringUtil.isNotEmpty(Preferences.getKeyBalance()) && Double.parseDouble(amount) > Double.parseDouble(Preferences.getKeyBalance())) {
                    showNoEnouchMoney();
                } else {
                    new PasswordInputDialog(SendSingleEnvelopeActivity.this)
                            // 标题
                            .setTitle("请输入交易密码")
                            // 子标题
                            .setSubTitle("金额(元)")
                            // 支付金额
                            .setPayMoney(amount)
                            // 设置完成监听
                            .setCompleteListener(new PasswordResultListener() {
                                @Override
                                public void dialogCompleteListener(String money, String payPwd) {
                                    // Only payPwd is forwarded; the money argument is ignored.
                                    doRequest(payPwd);
                                }
                            })
                            .show();
                }
            }
        });
        // These lookups fetch the same views as the ones at the top of initView. Tapping the panel
        // or its cancel button hides it.
        show_balance_ll = (LinearLayout) findViewById(R.id.show_balance_ll);
        show_balance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_balance_ll.setVisibility(View.GONE);
            }
        });
        cancle_bt = (Button) findViewById(R.id.cancle_bt);
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_balance_ll.setVisibility(View.GONE);
            }
        });
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and carries the typed amount to the pay center as the "amount"
                // extra.
                show_balance_ll.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                intent.putExtra("amount", et_amount.getText().toString() + "");
                startActivity(intent);
            }
        });
    }

    private void showNoEnouchMoney() {
        show_balance_ll.setVisibility(View.VISIBLE);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity.
     * Messages posted from the HTTP callbacks are therefore handled there, where views and toasts
     * can be touched.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Closes the "请求中" progress dialog that doRequest opened, before reporting either
            // outcome.
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 0:
                    LogUtil2.info(TAG, "修改失败");
                    // Appends the server's descMsg to the failure toast.
                    Toast.makeText(SendSingleEnvelopeActivity.this, "红包发送失败" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SendSingleEnvelopeActivity.this, "红包发送成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK reaches the activity that started this one, and finish closes the
                    // screen only on success.
                    SendSingleEnvelopeActivity.this.setResult(Activity.RESULT_OK);
                    SendSingleEnvelopeActivity.this.finish();
                    break;
            }
        }
    };

    private void doRequest(String payPwd) {
        // The progress dialog opens before validation. The handler closes it once a response or
        // error arrives.
        DialogMaker.showProgressDialog(SendSingleEnvelopeActivity.this, "请求中", false);
        String amount = et_amount.getText().toString();
        String message = et_message.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT);
        } else {
            // This default blessing is sent when the user leaves the message field blank.
            String msg = "恭喜发财，大吉大利！";
            if (!TextUtils.isEmpty(message)) {
                msg = message;
            }
            // LinkedHashMap keeps the insertion order, so the parameters stay in the order they
            // are put here.
            final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("userId", Preferences.getUserAccount());
            map.put("token", Preferences.getUserToken());
            map.put("payPwd", payPwd);
            map.put("packageType", "" + 1);
            map.put("money", "" + amount);
            map.put("count", "" + 1);
            map.put("toType", "" + 0);
            map.put("toId", toAccount);
            map.put("msg", "" + msg);
            // The signature is computed over the map as it stands at this point, so it covers
            // every entry above but not "PATH", which is added afterwards.
            map.put("sign", "" + SignUtil.sign(map, "YOUR_SIGN_KEY"));
            map.put("PATH", "Pay/SentMoneyPackage");
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {

                @Override
                public <T> void onSuccess(T t) {
                    // Only a non-null JSONObject result is read. Any other value posts no message
                    // to the handler.
                    if (t != null && t instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) t;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        // Stored before the code is checked, so the failure toast can show the
                        // server's own message.
                        descMsg = resultJ.optString("msg");
                        // A response without a code reads as -1 and takes the failure branch.
                        switch (resultJ.optInt("code", -1)) {
                            case 0:
                                //成功
                                myHandler.sendEmptyMessage(1);
                                break;
                            default:
                                //失败
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil2.info(TAG, "" + e.toString());
                    // Network errors take the same failure path. descMsg keeps whatever value an
                    // earlier response left in it.
                    myHandler.sendEmptyMessage(0);
                }
            });
        }

    }
}
