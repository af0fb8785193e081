/*
 * Runs the payment-password setup and recovery screen, reusing the password reset layout with both
 * password fields limited to six digits. The "type" extra only picks the title. getVeriCode starts
 * a 59-second countdown on a Timer thread and requests an SMS code, and doUpdatePassword validates
 * the fields and posts the new payment password. Both HTTP callbacks and the timer report by
 * message code to the shared handler, which makes all UI changes on the main thread. descMsg is
 * shared by both request paths and holds the text shown by the failure toasts, and timeCount is
 * shared between the timer and the handler. On success the callback also broadcasts an EventBus
 * event and sets a stored flag before the screen closes.
 */
package com.netease.nim.demo.user;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.sdk.ContextUtil;
import com.sdk.ResultMessage;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 找回支付密码
 */
public class FindTransPassWordActivity extends Activity {

    private final String TAG = FindTransPassWordActivity.class.getSimpleName();

    //申请权限时用到
    public static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Timer message codes: UPDATETIME redraws the countdown and LOADADSUCCESS ends it. The
     * callbacks send the literal codes 0, 1, 1011 and 2015.
     */
    private static final int UPDATETIME = 100;
    private static final int LOADADSUCCESS = 200;

    //UI初始化
    private EditText phone_et;
    private EditText vericode_et;
    private EditText password_et;
    private EditText pwd_confirm_et;
    private TextView confirm_update_bt = null;
    private TextView getCode_bt = null;
    private CustomTitlebar activity_ct = null;

    // 处理结果提示信息
    private String descMsg;

    /**
     * Built on the main thread at field initialisation, so it is bound to the main looper and can
     * update views for messages sent from other threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Runs for every message, countdown ticks included, so any of them closes an open
            // progress dialog.
            if (DialogMaker.isShowing())
                DialogMaker.dismissProgressDialog();
            switch (msg.what) {
                case UPDATETIME:
                    updateTimeCount();
                    break;

                case LOADADSUCCESS:
                    // Rearms the countdown for the next tap.
                    timeCount = 59;
                    resumeGetCodeBtn();
                    break;


                case 2015:
                    // Unlike FindPassWordActivity, failure shows descMsg, the update's server "msg"
                    // or error message.
                    ToastUtil.show(getApplicationContext(), "" + descMsg, Toast.LENGTH_SHORT);
                    break;

                case 1:
                    ToastUtil.show(getApplicationContext(), "发送短信成功", Toast.LENGTH_SHORT);
                    break;

                case 0:
                    // descMsg holds whatever the most recent callback wrote. Because the reset
                    // path also writes it, this may be a reset response's text.
                    ToastUtil.show(getApplicationContext(), "发送短信失败:" + descMsg, Toast.LENGTH_SHORT);
                    break;

                // Success finishes the activity; the toast uses the application context so it
                // outlives the screen.
                case 1011:
                    ToastUtil.show(ContextUtil.getContext(), ResultMessage.DO_UPDATE_PWD_SUCCESS.text, Toast.LENGTH_LONG);
                    finish();
                    break;
                case 2005:
                    ToastUtil.show(getApplicationContext(), ResultMessage.PHONE_ALREADY_REGISTER.text, Toast.LENGTH_SHORT);
                    break;

            }
        }

    };
    /**
     * A fresh Timer is made for each countdown because a cancelled one cannot be scheduled again.
     */
    private Timer timer = null;
    /**
     * Seconds remaining. The timer thread decrements it and the LOADADSUCCESS branch resets it to
     * 59.
     */
    private int timeCount = 59;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        // 1 selects the recovery title. Any other value, including the default 0 when the extra is
        // absent, selects the setup title.
        int type = getIntent().getIntExtra("type", 0);
        // 手机号
        phone_et = (EditText) findViewById(R.id.phone_et);

        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (type == 1) {
            activity_ct.setTitle("找回支付密码");
        } else {
            activity_ct.setTitle("设置支付密码");
        }
        // 短信验证码
        vericode_et = (EditText) findViewById(R.id.vericode_et);
        // 密码
        password_et = (EditText) findViewById(R.id.pwd_et);


        // 确认密码
        pwd_confirm_et = (EditText) findViewById(R.id.pwd_confirm_et);


        //对只能输入6位数字的处理
        InputFilter[] filters = new InputFilter[1];
        // The single filter array is shared by both password fields, so each is capped at 6
        // characters. The submit path checks only emptiness and equality, not a minimum length.
        filters[0] = new InputFilter.LengthFilter(6);
        password_et.setFilters(filters);
        password_et.setHint("请输入新6位数字密码");
        password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Restricts typed characters to 0-9. The masking transformation is applied as the last
        // step so the digits display hidden.
        password_et.setKeyListener(DigitsKeyListener
                .getInstance("0123456789"));
        password_et
                .setTransformationMethod(PasswordTransformationMethod
                        .getInstance());


        // Same length cap, hint, digit-only input and masking as the first field, so the two
        // entries can match character for character.
        pwd_confirm_et.setFilters(filters);
        pwd_confirm_et.setHint("请再次输入新6位数字密码");
        pwd_confirm_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwd_confirm_et.setKeyListener(DigitsKeyListener
                .getInstance("0123456789"));
        pwd_confirm_et
                .setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

        confirm_update_bt = (TextView) findViewById(R.id.confirm_update_bt);
        // 获取验证码
        getCode_bt = (TextView) findViewById(R.id.getCode_bt);

        confirm_update_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交新支付密码
                doUpdatePassword();
            }
        });

        getCode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVeriCode();
            }
        });

        // One watcher for all four fields, since every edit re-evaluates the same all-filled
        // condition.
        MyTextWat myTextWat = new MyTextWat();
        phone_et.addTextChangedListener(myTextWat);
        vericode_et.addTextChangedListener(myTextWat);
        password_et.addTextChangedListener(myTextWat);
        pwd_confirm_et.addTextChangedListener(myTextWat);
    }

    private class MyTextWat implements TextWatcher {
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
    }

    // 检测按键条件
    private void checkButtonIsCan() {
        // 条件: 所有输入框都不为空
        if (phone_et.getText().length() > 0 && vericode_et.getText().length() > 0
                && password_et.getText().length() > 0 && pwd_confirm_et.getText().length() > 0) {
            // Enabled as soon as all four fields have text. Digits, length and equality are not
            // checked here.
            confirm_update_bt.setEnabled(true);
            confirm_update_bt.setTextColor(getResources().getColor(R.color.theme_color_green));
        } else {
            confirm_update_bt.setEnabled(false);
            confirm_update_bt.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
        }

    }

    // 恢复获取验证码按钮
    private void resumeGetCodeBtn() {
        // Restores both flags that getVeriCode cleared.
        getCode_bt.setEnabled(true);
        getCode_bt.setClickable(true);
        getCode_bt.setText("获取验证码");
    }

    /**
     * TextView显示倒数
     */
    private void updateTimeCount() {
        // For example, timeCount 7 shows "重新获取7s".
        getCode_bt.setText("重新获取" + timeCount + "s");
    }

    /**
     * 停止定时器
     */
    private void exitTimer() {
        // Guards a destroy before any countdown started. Cancelling an already-cancelled Timer has
        // no effect.
        if (timer != null) {
            timer.cancel();
            LogUtil2.debug("onClick", "计时器被停止：");
        }
    }

    /**
     * Nothing is done with the result, so once the permission is granted the user taps confirm
     * again to submit.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    /**
     * Requests READ_PHONE_STATE and returns if it is not granted. Otherwise it validates the
     * fields in order and posts the new payment password, and the callback reports through message
     * 1011 or 2015. Validation failures return before the progress dialog is shown.
     */
    private void doUpdatePassword() {
        // 判断权限有无
        if (ContextCompat.checkSelfPermission(FindTransPassWordActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(FindTransPassWordActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        } else {
            // 支付密码修改参数
            // mobile 绑定的手机号
            // password 密码
            // code 短信验证码
            // sign 签名后的字符串
            // PATH user/SetPayPassword
            final String phone = phone_et.getText().toString();
            final String vericode = vericode_et.getText().toString();
            final String password_confirm = pwd_confirm_et.getText().toString();
            final String password = password_et.getText().toString();

            // The first failing check wins. For example, an empty phone shows only "手机号不能为空".
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(getApplicationContext(), "手机号不能为空",
                        Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(getApplicationContext(), "密码不能为空",
                        Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(password_confirm)) {
                ToastUtil.show(getApplicationContext(), "请输入确认密码",
                        Toast.LENGTH_SHORT);
                return;
            }
            // For example, "123456" and "123465" stop here and nothing is sent.
            if (!password.equals(password_confirm)) {
                ToastUtil.show(getApplicationContext(), "两次输入密码不一致",
                        Toast.LENGTH_SHORT);
                return;
            }
            // 短信验证码
            if (TextUtils.isEmpty(vericode)) {
                ToastUtil.show(getApplicationContext(), "请输入短信验证码",
                        Toast.LENGTH_SHORT);
                return;
            }

            // Opened only after validation passes; the handler closes it on the next message.
            DialogMaker.showProgressDialog(FindTransPassWordActivity.this, "请求中", false);

            // Insertion order is kept, so the entries iterate as mobile, password, code.
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("mobile", phone);

            params.put("password", password);

            params.put("code", vericode);
            // Computed while the map holds only mobile, password and code, so PATH, put next, is
            // not covered by it.
            params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_KEY"));
            params.put("PATH", "user/SetPayPassword");

            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T data) {
                    // A null or non-JSONObject result sends no message, so no toast follows.
                    if (data != null && data instanceof JSONObject) {
                        JSONObject resultJ = (JSONObject) data;
                        LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                        // optString gives "" when "msg" is absent, so the 2015 toast is then
                        // empty.
                        descMsg = resultJ.optString("msg");
                        // A missing or non-numeric "code" becomes 0 through optInt and counts as
                        // success.
                        int code = resultJ.optInt("code");
                        switch (code) {

                            // The event and the stored flag are set before message 1011 is sent,
                            // so they are in place by the time the handler finishes this screen.
                            case 0:
                                // 修改成功
                                //通知更新
                                EventBus.getDefault().post("UPDATE_PAY_PASSEORD_SUCCESS");
                                //设置标识
                                Preferences.setKeyIsSetPaypwd(true);

                                handler.sendEmptyMessage(1011);
                                break;
                            default:
                                handler.sendEmptyMessage(2015);
                                break;
                        }
                    }
                }

                @Override
                public void onError(java.lang.Exception e) {
                    // The toast shows the error's message.
                    descMsg = e.getMessage();
                    handler.sendEmptyMessage(2015);
                }
            });
        }
    }


    /**
     * An empty phone only shows a toast. Otherwise the button is disabled first, so a second
     * countdown cannot start until LOADADSUCCESS re-enables it.
     */
    private void getVeriCode() {
        String phone = phone_et.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            LogUtil2.info(TAG, "mobile:" + phone);
            // 先禁掉获取短信按钮
            getCode_bt.setEnabled(false);
            getCode_bt.setClickable(false);

            beginTimer();
            doRequestForVeriCode(phone);
        } else {

            ToastUtil.show(getApplicationContext(), "请输入手机号!", Toast.LENGTH_SHORT);
        }
    }


    /**
     * 开启定时器
     */
    private void beginTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Delay 0 and a 1000 ms period: the first run turns 59 into 58 immediately, about
                // 58 s later the label reads 0s, and the following run stops the timer and
                // restores the button.
                if (timeCount > 0) {
                    timeCount--;
                    handler.sendEmptyMessage(UPDATETIME);
                } else {
                    // Cancelled from within its own task so no later runs occur. The button itself
                    // is reset by the handler on the main thread.
                    exitTimer();
                    handler.sendEmptyMessage(LOADADSUCCESS);
                }
            }
        }, 0, 1000);
    }

    /**
     * 向服务器发送手机获取验证码指令
     */
    private void doRequestForVeriCode(String mobile) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        // Only mobile is signed; PATH goes in afterwards.
        params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_KEY"));
        params.put("PATH", "user/SentFindCode");

        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T data) {
                if (data != null && data instanceof JSONObject) {
                    JSONObject result = (JSONObject) data;
                    Log.i("请求结果:", result.toString());
                    // Written here and read by the handler's code 0 branch.
                    descMsg = result.optString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                        // 发送短信成功
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                        // 说明获取验证码有错
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println(error.toString());
                // descMsg is left unchanged, so the failure toast repeats the last stored text, or
                // "null" if nothing was stored yet.
                handler.sendEmptyMessage(0);
                // 获取验证码失败
            }
        });
    }


    /**
     * Finishes this activity; the success branch calls finish directly.
     */
    private void dumpToMain() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so the timer thread stops posting to the handler once the screen
        // is destroyed.
        exitTimer();
    }

}
