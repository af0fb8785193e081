/*
 * Enum of user-facing result texts. Each constant carries its Chinese message in text.
 */
package com.sdk;

/**
 * User-facing texts for request results.
 */
public enum ResultMessage {
    DO_UPDATE_PWD_SUCCESS("密码修改成功"),
    DO_UPDATE_PWD_FAIL("密码修改失败"),
    PHONE_ALREADY_REGISTER("该手机号已注册");

    public final String text;

    ResultMessage(String text) {
        this.text = text;
    }
}
