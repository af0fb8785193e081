/*
 * Lets the signed-in user pick male or female, saves the choice on the app server, then mirrors it
 * into the NIM user profile. A tap calls doRequest with 1 for male or 2 for female, which posts a
 * signed request. On a success code, the callback updates the NIM gender field and broadcasts a
 * SexBean over EventBus. Both outcomes go to MyHandler, which closes the progress dialog,
 * refreshes the check marks or shows the failure, and shows a toast. descMsg carries the server's
 * message from the callback to the handler.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.SexBean;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SelectSexActivity extends Activity {

    private final String TAG = SelectSexActivity.class
            .getSimpleName();
    private CustomTitlebar activity_ct = null;
    private LinearLayout boy_ll;
    private ImageView boy_check_iv;
    private LinearLayout girl_ll;
    private ImageView girl_check_iv;

    /**
     * Created along with the activity, so its messages run on the main thread whatever thread the
     * HTTP callback uses.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * Holds the last response's msg text for the failure toast; a network error leaves it at
     * whatever the previous response set.
     */
    private String descMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sex_layout);

        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        boy_ll = (LinearLayout) findViewById(R.id.boy_ll);
        girl_ll = (LinearLayout) findViewById(R.id.girl_ll);
        girl_check_iv = (ImageView) findViewById(R.id.girl_check_iv);
        boy_check_iv = (ImageView) findViewById(R.id.boy_check_iv);

        boy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest(1);
            }
        });
        girl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest(2);
            }
        });

        intData();
    }

    private void intData() {
        //1男 2女
        NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        // Reads the locally held profile of the current account. Gender values 0 and 1 both show
        // the male check and 2 shows the female one; any other value leaves both marks unchanged.
        switch (nimUserInfo.getGenderEnum().getValue()){
            case 0:
                boy_check_iv.setVisibility(View.VISIBLE);
                girl_check_iv.setVisibility(View.GONE);
                break;
            case 1:
                boy_check_iv.setVisibility(View.VISIBLE);
                girl_check_iv.setVisibility(View.GONE);
                break;
            case 2:
                boy_check_iv.setVisibility(View.GONE);
                girl_check_iv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void doRequest(final int sex) {
        DialogMaker.showProgressDialog(this, "请求中", true);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", Preferences.getUserAccount());
        params.put("token", Preferences.getUserToken());
        // The sign is computed from the map as it stands here, holding only userId and token; sex
        // and PATH are inserted afterwards, and LinkedHashMap keeps this insertion order.
        params.put("sign", ""+SignUtil.sign(params, "YOUR_SIGN_KEY"));
        params.put("sex", String.valueOf(sex));
        params.put("PATH", "user/UpdateUserInfo");

        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new  HttpHelper.Callback<JSONObject>(){

            @Override
            public <T> void onSuccess(T result) {
                if (result != null && result instanceof JSONObject) {
                    final JSONObject resultJ = (JSONObject) result;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    switch (resultJ.optInt("code")) {
                        case 0://成功

                            Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>(1);
                            // Any value other than 1 is stored as female; the two click handlers
                            // only pass 1 or 2.
                            if (sex == 1){
                                fields.put(UserInfoFieldEnum.GENDER, GenderEnum.MALE);
                            }else {
                                fields.put(UserInfoFieldEnum.GENDER, GenderEnum.FEMALE);
                            }
                            // The NIM update is issued only after the server returns code 0.
                            NIMClient.getService(UserService.class).updateUserInfo(fields);

                            //通知修改成功
                            SexBean sexBean = new SexBean();
                            sexBean.sex = sex;
                            EventBus.getDefault().post(sexBean);

                            // 1054 and 0 are the only message codes MyHandler acts on.
                            myHandler.sendEmptyMessage(1054);
                            break;
                        default:
                            myHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Runs the default dispatch first, then handles the result itself; the dialog is
            // dismissed for both outcomes.
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 1054:

                    // Re-reads the NIM profile to redraw the check marks.
                    intData();

                    ToastUtil.show(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT);
                    break;
                case 0:
                    ToastUtil.show(getApplicationContext(), "更改失败:"+descMsg, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

}
