/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the old
 * one. Dismissing clears the field before closing the dialog, and isShowing checks a single read
 * of the field.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.nim.uikit.common.ui.MyProgressDialog;

/**
 * The one progress dialog screens show while a request runs. It may be closed from any thread.
 */
public class DialogMaker {

    /**
     * volatile, so a dismiss or an isShowing call on another thread reads the latest dialog.
     */
    private static volatile MyProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        showProgressDialog(context, message, cancelable, null);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable,
                                          DialogInterface.OnCancelListener listener) {
        // Closing the previous dialog first keeps only one on screen.
        dismissProgressDialog();
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.initDialog(message);
        dialog.getDialog().setCancelable(cancelable);
        if (listener != null) {
            dialog.getDialog().setOnCancelListener(listener);
        }
        // Stored only after setup, so other threads never read a half-configured dialog.
        progressDialog = dialog;
    }

    public static void dismissProgressDialog() {
        // Copying the field to a local before clearing it lets the close act on the dialog that
        // was current, even if the field changes meanwhile.
        MyProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            dialog.colseDialog();
        }
    }

    public static boolean isShowing() {
        MyProgressDialog dialog = progressDialog;
        return dialog != null && dialog.isShowing();
    }
}
