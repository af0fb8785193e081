/*
 * Wraps one private SharedPreferences file named "Demo" behind typed getters and setters. Every
 * call fetches the file through ContextUtil.getContext(), so ContextUtil must be initialized
 * before the first read or write, as NimApplication does. Missing strings read as "" and missing
 * booleans as false, so callers test for "" rather than null. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.ContextUtil;

/**
 * The signed-in user's data kept on the device: account and token (written at sign-in) and the
 * profile and wallet facts the screens show between server visits.
 */
public class Preferences {
    private static final String FILE = "Demo";
    /**
     * These strings are the keys on disk; renaming one makes values saved under the old key
     * unreadable.
     */
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_NICKNAME = "nickName";
    private static final String KEY_USER_MOBILE = "mobile";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_IS_REAL_NAME = "isRealName";
    private static final String KEY_NAME = "name";
    private static final String KEY_IS_SET_PAYPWD = "isSetPayPwd";
    private static final String KEY_IS_BIND_ALIPAY = "isBindAlipay";
    private static final String KEY_ALIPAY_ACCOUNT = "alipayAccount";

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    /**
     * Stored under its own key; this class has no getter for it.
     */
    public static void setKeyPassword(String password) {
        saveString(KEY_PASSWORD, password);
    }

    public static String getKeyUserNickName() {
        return getString(KEY_USER_NICKNAME);
    }

    public static void setKeyUserNickName(String nickName) {
        saveString(KEY_USER_NICKNAME, nickName);
    }

    public static String getKeyUserMobile() {
        return getString(KEY_USER_MOBILE);
    }

    public static void setKeyUserMobile(String mobile) {
        saveString(KEY_USER_MOBILE, mobile);
    }

    public static String getKeyAvatar() {
        return getString(KEY_AVATAR);
    }

    public static void setKeyAvatar(String avatar) {
        saveString(KEY_AVATAR, avatar);
    }

    /** The balance as the server wrote it, e.g. "12.50"; "" when not fetched yet. */
    public static String getKeyBalance() {
        return getString(KEY_BALANCE);
    }

    public static void setKeyBalance(String balance) {
        saveString(KEY_BALANCE, balance);
    }

    public static boolean getKeyIsRealName() {
        return getBoolean(KEY_IS_REAL_NAME);
    }

    public static void setKeyIsRealName(boolean isRealName) {
        saveBoolean(KEY_IS_REAL_NAME, isRealName);
    }

    /** The real name given at authentication. */
    public static String getKeyName() {
        return getString(KEY_NAME);
    }

    public static void setKeyName(String name) {
        saveString(KEY_NAME, name);
    }

    public static boolean getKeyIsSetPaypwd() {
        return getBoolean(KEY_IS_SET_PAYPWD);
    }

    public static void setKeyIsSetPaypwd(boolean isSet) {
        saveBoolean(KEY_IS_SET_PAYPWD, isSet);
    }

    public static boolean getKeyIsBindAlipay() {
        return getBoolean(KEY_IS_BIND_ALIPAY);
    }

    public static void setKeyIsBindAlipay(boolean isBind) {
        saveBoolean(KEY_IS_BIND_ALIPAY, isBind);
    }

    public static String getKeyAlipayAccount() {
        return getString(KEY_ALIPAY_ACCOUNT);
    }

    public static void setKeyAlipayAccount(String account) {
        saveString(KEY_ALIPAY_ACCOUNT, account);
    }

    private static String getString(String key) {
        // The "" default means a key never written and a key written as "" read the same.
        return getSharedPreferences().getString(key, "");
    }

    private static void saveString(String key, String value) {
        // Passing null as the value removes the key, so it then reads back as "".
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    private static void saveBoolean(String key, boolean value) {
        // apply reports no failure; readers see the new value immediately even while the disk
        // write is still pending.
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        // The platform hands back the same instance for the same file name, so fetching it on
        // every call does not reread the file.
        return ContextUtil.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
