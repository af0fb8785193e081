/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

public interface UserService {
    /** The user's profile, or null for an unknown account. */
    NimUserInfo getUserInfo(String account);

    /** Changes the signed-in user's own profile fields. */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
