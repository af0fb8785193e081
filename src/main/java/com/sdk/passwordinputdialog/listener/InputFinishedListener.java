/*
 * Callback fired once every password box is filled.
 */
package com.sdk.passwordinputdialog.listener;

/**密码输入完成*/
public interface InputFinishedListener {
    void onFinished();
}
