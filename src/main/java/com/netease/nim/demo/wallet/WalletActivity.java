/*
 * Shows the wallet home: the cached balance, the pay-password set, change and forget rows, and
 * entries to the top-up, withdraw and money-detail screens. It registers with the default EventBus
 * in onCreate and unregisters in onDestroy, and each onResume calls CommonHttp.doGetUserInfo.
 * String events arriving on the main thread then redraw either the balance or the password rows
 * from Preferences. The withdraw entry sends the user to set a pay password and then to bind an
 * Alipay account, in that order, before opening the withdraw screen.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.CommonHttp;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.FindTransPassWordActivity;
import com.netease.nim.demo.user.SetUserTransPasswordActivity;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WalletActivity extends Activity {
    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private LinearLayout is_set_ll;
    private TextView balance_tv;
    /*
    * 充值零钱、记录
    * 提现
    * */
    private LinearLayout pay_ll;
    private LinearLayout withDraw_ll;
    private TextView set_or_update_tv;
    private TextView is_set_tv;
    private LinearLayout is_forget_ll;
    private LoadingDialog myProgressDialog;
    private String descMsg;
    /**
     * Bound to the main looper as the activity is built; it closes the loading dialog, then shows
     * a failure toast with descMsg for code 0, or a success toast and closes the page for code 1.
     */
    private MyHandler myHandler = new MyHandler();
    private LinearLayout money_detail_ll;
    private View forget_line_v;

    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismissDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getApplicationContext(), "认证失败:" + descMsg, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastUtil.show(getApplicationContext(), "认证成功", Toast.LENGTH_SHORT);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);
        // Registered before initView and initData so events sent after creation reach
        // receiveLiveEvent; the matching unregister in onDestroy stops the bus from holding the
        // finished activity.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initData() {
        // An empty cached balance leaves the view's previous text.
        if (StringUtil.isNotEmpty(Preferences.getKeyBalance()))
            balance_tv.setText("" + Preferences.getKeyBalance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh user data each time the page comes to the front; the balance is redrawn
        // only if a GET_USER_INFO_SUCCESS event arrives.
        CommonHttp.doGetUserInfo();
    }

    /**
     * Subscribes to plain String events, and ThreadMode.MAIN runs this on the UI thread so it can
     * touch views. Strings other than the two cases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String event) {
        switch (event) {
            case "GET_USER_INFO_SUCCESS":
                initData();
                break;
            case "UPDATE_PAY_PASSEORD_SUCCESS":
                setLayOutController();
                break;
            default:
                break;
        }
    }

    private void setLayOutController() {
        // With a pay password set, the hint is made INVISIBLE so it keeps its space, the row reads
        // as change, and the forget row and its divider appear; without one, the forget row and
        // divider are GONE.
        if (Preferences.getKeyIsSetPaypwd()) {
            is_set_tv.setVisibility(View.INVISIBLE);
            set_or_update_tv.setText("修改支付密码");
            is_forget_ll.setVisibility(View.VISIBLE);//忘记密码
            forget_line_v.setVisibility(View.VISIBLE);
        } else {
            is_set_ll.setVisibility(View.VISIBLE);
            set_or_update_tv.setText("设置支付密码");
            is_forget_ll.setVisibility(View.GONE);//忘记密码
            forget_line_v.setVisibility(View.GONE);
        }
    }

    private void initView() {
        is_set_ll = (LinearLayout) findViewById(R.id.is_set_ll);
        money_detail_ll = (LinearLayout) findViewById(R.id.money_detail_ll);
        money_detail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MoneyDetailActivity.class);
                startActivity(intent);
            }
        });
        balance_tv = (TextView) findViewById(R.id.balance_tv);
        set_or_update_tv = (TextView) findViewById(R.id.set_or_update_tv);
        is_set_tv = (TextView) findViewById(R.id.is_set_tv);
        is_forget_ll = (LinearLayout) findViewById(R.id.is_forget_ll);
        forget_line_v = findViewById(R.id.forget_line_v);
        // Must run after is_set_tv, set_or_update_tv, is_forget_ll and forget_line_v are found,
        // because it sets their text and visibility.
        setLayOutController();
        myProgressDialog = new LoadingDialog(this);
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        is_set_ll = (LinearLayout) findViewById(R.id.is_set_ll);
        is_set_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否设置支付密码
                if (Preferences.getKeyIsSetPaypwd()) {
                    Intent intent = new Intent(getApplicationContext(), SetUserTransPasswordActivity.class);
                    startActivity(intent);
                } else {
                    //设置
                    Intent intent = new Intent(getApplicationContext(), FindTransPassWordActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        is_forget_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FindTransPassWordActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        pay_ll = (LinearLayout) findViewById(R.id.pay_ll);
        pay_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayCenterActivity.class);
                startActivity(intent);
            }
        });
        withDraw_ll = (LinearLayout) findViewById(R.id.withDraw_ll);
        withDraw_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: with no pay password the user goes to the type 0
                // screen, then with no bound Alipay account to binding, and WithDrawActivity opens
                // only when both hold.
                if (!Preferences.getKeyIsSetPaypwd()) {
                    Intent intent = new Intent(getApplicationContext(), FindTransPassWordActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    return;
                }
                if (!Preferences.getKeyIsBindAlipay()) {
                    Intent intent = new Intent(getApplicationContext(), BindAlipayAccountActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), WithDrawActivity.class);
                startActivity(intent);
            }
        });
    }

    private void doRequest() {
        myProgressDialog.showDialog("请求中");
        String pay_password = "";
        String confrim_pay_password = "";
        if (TextUtils.isEmpty(pay_password)) {
            ToastUtil.show(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT);
            return;
        } else if (TextUtils.isEmpty(confrim_pay_password)) {
            ToastUtil.show(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT);
        } else {
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("userId", Preferences.getUserAccount());
            param.put("token", Preferences.getUserToken());
            param.put("name", pay_password);
            param.put("number", confrim_pay_password);
            String appKey = "YOUR_SIGN_KEY";
            String sign = SignUtil.sign(param, appKey);
            param.put("sign", sign + "");
            param.put("PATH", "user/");
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T t) {
                    if (t != null && t instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) t;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");
                        switch (resultJ.optInt("code")) {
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
                    LogUtil2.info(TAG, e.toString() + "");
                    myHandler.sendEmptyMessage(0);
                }
            });
        }
    }
}
