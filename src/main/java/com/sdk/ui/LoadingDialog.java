/*
 * Shows an indeterminate progress dialog with a custom layout and an optional message. Each
 * showDialog call made while no dialog is visible builds a new ProgressDialog; a call made while
 * one is showing returns without changes. The dialog is cancelable, and cancelListener dismisses
 * it on cancel. dismissDialog and isShowing act on the most recently built dialog.
 */
package com.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public final class LoadingDialog {

    ProgressDialog progressDialog;
    Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Cancelling, for example with the back key, also dismisses the dialog.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public final void onCancel(DialogInterface dialog) {
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    };

    public final void showDialog(String message) {
        // 上一个对话框没有取消，就直接返回
        if (null != progressDialog && progressDialog.isShowing()) {
            Log.d("MyProgressDialog", "对话框已经显示了，不再初始化显示");
            return;
        } else {
            // 第二个参数设置dialog的主题
            progressDialog = new ProgressDialog(context, R.style.dialog);
            // 无标题
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(cancelListener);
            Log.d("MyProgressDialog", "初始化对话框并显示");
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.myprogressdialog, null);
            // message must not be null; an empty string keeps the layout's own text.
            if (message.length() > 0) {
                TextView txt = (TextView) view.findViewById(R.id.waiting_dialog_tv);
                if (txt != null) {
                    txt.setText(message);
                }
            }
            // The custom view is set after show(), replacing the dialog's content once its window
            // exists.
            progressDialog.show();
            progressDialog.setContentView(view);
        }
    }

    public final void dismissDialog() {
        // An IllegalArgumentException from dismiss is caught and ignored; with no dialog built
        // yet, this does nothing.
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    public final boolean isShowing() {
        return null != progressDialog && progressDialog.isShowing();
    }

}
