/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import standin.im.ImCloud;

/** A user's profile as the cloud holds it. */
public class NimUserInfo {
    private final ImCloud.User user;

    public NimUserInfo(ImCloud.User user) {
        this.user = user;
    }

    public String getAccount() {
        return user.account;
    }

    public String getName() {
        return user.name;
    }

    public String getAvatar() {
        return user.avatar;
    }

    public String getMobile() {
        return user.mobile;
    }

    public GenderEnum getGenderEnum() {
        return GenderEnum.typeOfValue(user.gender);
    }
}
