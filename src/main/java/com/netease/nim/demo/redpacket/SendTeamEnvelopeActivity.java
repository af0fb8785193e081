/*
 * Sends a red packet to a group. It reads the target account and member count from the launching
 * intent, collects an amount, a packet count and a message, and lets the user switch between two
 * packet types. On send, the inputs are checked and, when a balance is cached, the cost is
 * compared against it: if funds are short a top-up panel opens, otherwise a password dialog leads
 * to doRequest, which posts a signed request. The HTTP callbacks store the server message in
 * descMsg and post to myHandler, which closes the progress dialog and either shows a failure toast
 * or finishes with RESULT_OK.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.content.Context;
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

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*
 * 发起群红包
 */
public class SendTeamEnvelopeActivity extends Activity {

    private final String TAG = UpdateUserNickActivity.class.getSimpleName();

    private CustomTitlebar activity_ct = null;
    private EditText et_message = null;
    private EditText et_amount = null;
    private Button btn_putin = null;
    private String toAccount;
    private TextView tv_amount = null;
    /**
     * Group member count from the intent extra "count", 0 when absent; it feeds only the
     * member-count label.
     */
    private int count;

    /**
     * Hint texts shown in tv_peak_type for each packet type; the tv_peak_type click handler swaps
     * between them.
     */
    private String suijiTip = "每人抽到的红包随机，点击切换为普通红包";
    private String putong = "群里每个人收到固定金额，点击改为随机红包";
    /**
     * Packet type flag, true at start. When true the typed amount is the total and the request
     * sends packageType 1; when false the amount is per packet and packageType 0.
     */
    private boolean isSuiji = true;
    private TextView tv_peak_type;
    private EditText et_peak_num;
    private TextView tv_peak_amount_icon;
    private TextView tv_group_member_num;

    /**
     * Top-up panel shown by showNoEnouchMoney when the cost exceeds the cached balance; tapping it
     * or cancel hides it, and confirm hides it and opens PayCenterActivity.
     */
    private LinearLayout show_balance_ll;

    private TextView pop_message = null;

    private Button cancle_bt, confirm_bt;
    private TextView balance_tv;

    /**
     * Moves request results onto the main thread: what 1 means success and 0 failure. Every
     * message first closes the progress dialog opened in doRequest, and the failure toast appends
     * descMsg, which the callback sets before posting.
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
                    Toast.makeText(SendTeamEnvelopeActivity.this, "红包发送失败"
                            + descMsg, Toast.LENGTH_SHORT).show();

                    break;
                case 1:

                    Toast.makeText(SendTeamEnvelopeActivity.this, "红包发送成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before finish so the screen that opened this one can see
                    // the packet went out.
                    SendTeamEnvelopeActivity.this.setResult(Activity.RESULT_OK);
                    SendTeamEnvelopeActivity.this.finish();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Server message from the latest response, written in onSuccess before the handler message is
     * posted; onError leaves it unchanged.
     */
    private String descMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_activity_send_group_peak);

        // Registered here and unregistered in onDestroy, so receiveLiveEvent gets events for the
        // activity's whole life, including while paused.
        EventBus.getDefault().register(this);
        // initIntent must run before initView, which writes count into the member label.
        initIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initIntent() {
        Intent i = getIntent();
        // targetAccount becomes toId in the request.
        toAccount = i.getStringExtra("targetAccount");
        count = i.getIntExtra("count", 0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // User info is requested on every resume, so the balance is refreshed after returning from
        // PayCenterActivity; the result arrives through receiveLiveEvent.
        CommonHttp.doGetUserInfo();
    }

    /**
     * Runs on the main thread for any String posted to the default EventBus; only
     * GET_USER_INFO_SUCCESS is handled, by redrawing the balance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String event) {

        switch (event) {

            case "GET_USER_INFO_SUCCESS":
                setBalance();
                break;
            default:
                break;
        }

    }

    private void showNoEnouchMoney() {
        show_balance_ll.setVisibility(View.VISIBLE);
    }

    /**
     * When no balance is cached the label keeps its old text, and the send button also skips its
     * balance comparison.
     */
    private void setBalance() {
        if (StringUtil.isNotEmpty(Preferences.getKeyBalance())) {
            balance_tv.setText("当前钱包余额为" + Preferences.getKeyBalance() + "元，点击充值");
        }

    }

    private void initView() {

        show_balance_ll = (LinearLayout) findViewById(R.id.show_balance_ll);
        cancle_bt = (Button) findViewById(R.id.cancle_bt);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        balance_tv = (TextView) findViewById(R.id.balance_tv);
        // The balance label opens the pay center with no amount extra, unlike the confirm button
        // of the top-up panel.
        balance_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                startActivity(intent);
            }
        });
        // Shows any balance cached earlier, before the refresh from onResume arrives.
        setBalance();

        tv_group_member_num = (TextView) findViewById(R.id.tv_group_member_num);
        tv_group_member_num.setText("本群共" + count + "人");

        tv_peak_amount_icon = (TextView) findViewById(R.id.tv_peak_amount_icon);
        tv_peak_type = (TextView) findViewById(R.id.tv_peak_type);
        // Switching type changes only the hint and the amount label; the typed amount stays, so it
        // is read as a total or a per-packet figure depending on the new state.
        tv_peak_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSuiji) {
                    isSuiji = false;
                    tv_peak_type.setText(putong);
                    tv_peak_amount_icon.setText("单个金额");
                } else {
                    isSuiji = true;
                    tv_peak_type.setText(suijiTip);
                    tv_peak_amount_icon.setText("总金额");
                }

            }
        });

        et_peak_num = (EditText) findViewById(R.id.et_peak_num);

        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                hideKeyboard();

            }
        });

        pop_message = (TextView) findViewById(R.id.pop_message);
        pop_message.setText("单个金额不能超过100000");
        et_message = (EditText) findViewById(R.id.et_peak_message);
        tv_amount = (TextView) findViewById(R.id.tv_amount_for_show);
        et_amount = (EditText) findViewById(R.id.et_peak_amount);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone "." are skipped so Double.valueOf gets a number; "100000"
                // hides the warning while "100000.01" shows it. tv_amount mirrors the typed text
                // unchanged.
                if ((s != null) && StringUtil.isNotEmpty(s.toString()) && !s.toString().equals(".")) {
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
            public void onClick(View arg0) {

                String amount = et_amount.getText().toString();
                // A lone "." is refused here just as in the text watcher.
                if (TextUtils.isEmpty(amount) || amount.equals(".")) {
                    ToastUtil.show(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT);
                    return;
                } else {
                    String peakNum = et_peak_num.getText().toString();
                    if (TextUtils.isEmpty(peakNum)) {
                        ToastUtil.show(getApplicationContext(), "请输入红包个数", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        if (Integer.valueOf(peakNum) <= 0) {
                            ToastUtil.show(getApplicationContext(), "红包个数至少为1", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    // The balance check runs only when a balance is cached. Otherwise the flow
                    // goes straight to the password prompt. A fixed-amount packet costs the
                    // typed amount times the count; a random one the typed total.
                    String payMoney = isSuiji ? amount : new BigDecimal(amount).multiply(new BigDecimal(peakNum)).toPlainString();
                    // Example with isSuiji false, amount 2.5 and count 4: payMoney is "10.0", so a
                    // cached balance of 8 opens the top-up panel and a balance of 12 goes on to
                    // the password dialog.
                    if (StringUtil.isNotEmpty(Preferences.getKeyBalance()) && Double.parseDouble(payMoney) > Double.parseDouble(Preferences.getKeyBalance())) {
                        showNoEnouchMoney();
                    } else {
                        // The listener ignores the dialog's money argument, and doRequest reads
                        // the fields again, so the request sends the typed amount rather than
                        // payMoney.
                        PasswordInputDialog passwordDialog = new PasswordInputDialog(SendTeamEnvelopeActivity.this);
                        passwordDialog
                                .setTitle("请输入交易密码")
                                .setSubTitle("金额(元)")
                                .setPayMoney(payMoney)
                                .setCompleteListener(new PasswordResultListener() {
                                    @Override
                                    public void dialogCompleteListener(String money, String password) {
                                        doRequest(password);
                                    }
                                }).show();
                    }
                }

            }
        });

        // These three views were already bound earlier; looking them up again returns the same
        // views before their listeners are attached.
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
                show_balance_ll.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                // The typed field is passed as the "amount" extra; with isSuiji false this is the
                // per-packet figure, not the total cost.
                intent.putExtra("amount", "" + et_amount.getText().toString());
                startActivity(intent);
            }
        });


    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input method is active and the focused view has a
        // window token.
        if ((imm.isActive()) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void doRequest(String password) {
        // The progress dialog opens before the checks; myHandler closes it once a result is
        // posted.
        DialogMaker.showProgressDialog(this, "请求中", false);

        String amount = et_amount.getText().toString();
        String msg = et_message.getText().toString();
        String peakNum = et_peak_num.getText().toString();
        // The fields are read again after the password step, so the send-button checks are
        // repeated on their current text.
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(peakNum)) {
            ToastUtil.show(getApplicationContext(), "请输入红包个数", Toast.LENGTH_SHORT);
            return;
        } else {
            if (Integer.valueOf(peakNum) <= 0) {
                ToastUtil.show(getApplicationContext(), "红包个数至少为1", Toast.LENGTH_SHORT);
                return;
            }
        }
        // An empty message is replaced by a default greeting before it is sent.
        if (TextUtils.isEmpty(msg))
            msg = "恭喜发财，大吉大利！";
        // 组装参数
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // A LinkedHashMap keeps insertion order, so SignUtil.sign sees the entries in the order
        // they are put.
        map.put("userId", Preferences.getUserAccount());
        map.put("token", Preferences.getUserToken());
        map.put("payPwd", password);


        // packageType follows isSuiji: 1 when true, 0 when false.
        if (isSuiji) {
            map.put("packageType", "" + 1);
        } else {
            map.put("packageType", "" + 0);
        }
        map.put("money", amount);
        map.put("count", peakNum);
        map.put("toType", "" + 1);
        map.put("toId", toAccount);
        map.put("msg", msg);

        // The signature covers the nine entries above; sign and PATH are added after it, so
        // neither takes part.
        map.put("sign", "" + SignUtil.sign(map, "YOUR_SIGN_KEY"));
        map.put("PATH", "Pay/SentMoneyPackage");
        // The callbacks do no UI work themselves; they store descMsg and post to myHandler, which
        // shows the toasts and finishes the activity.
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                // A null result, or one that is not a JSONObject, posts no handler message, so
                // neither toast is shown.
                if (result != null) {
                    if (result instanceof JSONObject) {
                        final JSONObject resultJ = (JSONObject) result;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");
                        // Only code 0 counts as success. Any other code, or none, is shown as a
                        // failure with the server's message.
                        switch (resultJ.optInt("code", -1)) {
                            case 0:
                                myHandler.sendEmptyMessage(1);
                                return;
                            default:
                                myHandler.sendEmptyMessage(0);
                                return;
                        }
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                // Network or request errors post a failure; descMsg keeps whatever the last
                // response left there.
                myHandler.sendEmptyMessage(0);

                return;
            }
        });
    }


}
