/*
 * Two-button message dialog built from the common_dialog layout in the dialog style. The
 * constructor sets the message and the confirm label, and each button click calls its callback.
 */
package com.sdk.net;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;

/**
 * Message dialog with a cancel and a confirm button, each reported to its callback.
 */
public class CommonDialog extends Dialog {

    public interface CancelCallback {
        void onCancle();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public CommonDialog(Context context, String message, String confirmText,
                        final CancelCallback cancelCallback, final ConfirmCallback confirmCallback) {
        super(context, R.style.dialog);
        setContentView(R.layout.common_dialog);
        ((TextView) findViewById(R.id.common_dialog_message_tv)).setText(message);
        TextView confirm = (TextView) findViewById(R.id.confirm_bt);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do not dismiss the dialog, so the callback has to do that if it is
                // needed.
                confirmCallback.onConfirm();
            }
        });
        // Both callbacks are called without null checks, so both must be non-null.
        findViewById(R.id.common_dialog_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCallback.onCancle();
            }
        });
    }
}
