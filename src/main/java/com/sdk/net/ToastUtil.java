/*
 * Shows a toast whose custom view is inflated from R.layout.layout_toast, with the text placed in
 * its textView1. The constructor is private, so show is the only entry point. show builds a new
 * instance, and therefore a new Toast, on every call and displays it at once.
 */
package com.sdk.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;

public final class ToastUtil {
    private Toast toast;

    private ToastUtil(Context context, CharSequence text, int duration) {

        View view = LayoutInflater.from(
                context).inflate(R.layout.layout_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText(text);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
    }

    public static void show(Context context, CharSequence text, int duration) {
        ToastUtil toast = new ToastUtil(context, text, duration);
        if (toast.toast != null) {
            toast.toast.show();
        }
    }

}
