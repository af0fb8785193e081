/*
 * Fetches the signed-in user's profile and wallet facts from the server and copies them into
 * Preferences, where other screens read them. The request is built from the account and token
 * already stored in Preferences, signed, and sent asynchronously as a POST through HttpHelper. The
 * reply is handled in the callback, and EventBus then tells listeners the new values are in place.
 */
package com.netease.nim.demo;

import com.netease.nim.demo.config.preference.Preferences;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Requests several screens share.
 */
public class CommonHttp {
    private static final String TAG = CommonHttp.class.getSimpleName();

    /**
     * Fetches the signed-in user's data, keeps it in Preferences and then posts
     * "GET_USER_INFO_SUCCESS". A refusal or a network error leaves Preferences as they were.
     */
    public static void doGetUserInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", Preferences.getUserAccount());
        params.put("token", Preferences.getUserToken());
        // The signature is computed while the map holds only userId and token, before PATH is put
        // in, so PATH is not among the signed entries.
        params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_KEY"));
        params.put("PATH", "user/GetUserInfo");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                // A result of any other type is dropped without logging.
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject resultJ = (JSONObject) result;
                JSONObject data = resultJ.optJSONObject("data");
                // A nonzero code, or a reply with no data object, counts as a refusal; it is only
                // logged with the server's msg.
                if (resultJ.optInt("code") != 0 || data == null) {
                    LogUtil2.info(TAG, "获取用户信息失败:" + resultJ.optString("msg"));
                    return;
                }
                // Each opt call yields "" or false for a missing key. A reply without balance, for
                // example, overwrites the stored balance with "".
                Preferences.setKeyBalance(data.optString("balance"));
                Preferences.setKeyIsRealName(data.optBoolean("isRealName"));
                Preferences.setKeyName(data.optString("name"));
                Preferences.setKeyIsSetPaypwd(data.optBoolean("isSetPayPwd"));
                Preferences.setKeyIsBindAlipay(data.optBoolean("isBindAlipay"));
                Preferences.setKeyAlipayAccount(data.optString("alipayAccount"));
                Preferences.setKeyUserMobile(data.optString("mobile"));
                Preferences.setKeyUserNickName(data.optString("nickName"));
                Preferences.setKeyAvatar(data.optString("face"));
                // Posted only after every write, so a subscriber that reads Preferences on this
                // event sees the new values, because apply updates the in-memory copy at once.
                EventBus.getDefault().post("GET_USER_INFO_SUCCESS");
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "获取用户信息失败:" + e);
            }
        });
    }
}
