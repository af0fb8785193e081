/*
 * Mobiles come from a class-wide counter taken under a lock, so concurrent newUser calls get
 * distinct numbers. Both paths end in signedIn, which commits the preferences synchronously before
 * it initializes the IM client.
 */
package standin.signin;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;

import standin.server.ApiServer;
import standin.server.Store;

/**
 * Stand-in for the sign-up and sign-in service the app has no screen for: it opens an account on
 * the server stand-in and leaves the device signed in as it, with account, token, nickname and
 * mobile stored where Preferences reads them (file "Demo", keys "account", "token", "nickName",
 * "mobile") and the IM SDK logged in.
 */
public final class SignIn {

    public static final String PASSWORD = "abc12345";
    private static int nextMobile = 1;

    private SignIn() {
    }

    /** A new account (mobile 139…, login password PASSWORD), signed in on this device. */
    public static Store.Account newUser(Context context, String nickName) {
        String mobile;
        synchronized (SignIn.class) {
            mobile = String.format("139%08d", nextMobile++);
        }
        Store.Account account = ApiServer.store().createAccount(mobile, PASSWORD, nickName);
        signedIn(context, account);
        return account;
    }

    /** Signs in with mobile and login password; false (and nothing changes) when they do not match. */
    public static boolean signIn(Context context, String mobile, String password) {
        Store.Account account = ApiServer.store().login(mobile, password);
        if (account == null) return false;
        signedIn(context, account);
        return true;
    }

    private static void signedIn(Context context, Store.Account account) {
        context.getSharedPreferences("Demo", Context.MODE_PRIVATE).edit()
                .putString("account", account.account).putString("token", account.token)
                .putString("nickName", account.nickName).putString("mobile", account.mobile).commit();
        NIMClient.init(context, new LoginInfo(account.account, account.token));
        NimUIKit.setAccount(account.account);
    }
}
