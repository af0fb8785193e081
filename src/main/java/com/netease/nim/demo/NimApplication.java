/*
 * Sets up the app process: ContextUtil comes first, because Preferences reads its file through
 * ContextUtil.getContext(), and then the IM SDK and its UI kit start with the stored account.
 */
package com.netease.nim.demo;

import android.app.Application;
import android.text.TextUtils;

import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sdk.ContextUtil;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.init(this);
        // A device signed in before keeps its account and token in Preferences.
        String account = Preferences.getUserAccount();
        NIMClient.init(this, TextUtils.isEmpty(account) ? null : new LoginInfo(account, Preferences.getUserToken()));
        NimUIKit.init();
        // Receives "" when nobody has signed in, because Preferences returns "" for a missing key.
        NimUIKit.setAccount(account);
    }
}
