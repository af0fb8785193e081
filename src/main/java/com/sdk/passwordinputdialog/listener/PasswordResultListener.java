/*
 * Receives the amount text and the entered digits joined into one string.
 */
package com.sdk.passwordinputdialog.listener;

public interface PasswordResultListener {

    void dialogCompleteListener(String money, String password);

}
