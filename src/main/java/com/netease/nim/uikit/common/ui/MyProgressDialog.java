/*
 * Wraps a ProgressDialog that shows a custom indeterminate layout with optional message text.
 * initDialog builds and shows a new dialog only when none is currently showing, so repeated calls
 * don't stack dialogs. colseDialog dismisses it and isShowing reports its state. Cancelling it,
 * for example with the back key, dismisses it through onCancelListener.
 */
package com.netease.nim.uikit.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class MyProgressDialog {
  private static final String TAG = "MyProgressDialog";
  ProgressDialog dialog;
  Context context = null;
    public MyProgressDialog(Context c) {
        context = c;
    }

    public void constructDialog(String msg){
        dialog = new ProgressDialog(context, R.style.dialog);
        // The title feature must be requested before content is set, and here content is set only
        // after show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(onCancelListener);
        Log.d(TAG,"初始化对话框并显示");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. A null or empty msg leaves the layout's own text.
        View layout = inflater.inflate(R.layout.myprogressdialog, null);

        if(msg != null && msg.length() > 0){
            TextView textView = (TextView) layout.findViewById(R.id.waiting_dialog_tv);
            if(textView != null){
                textView.setText(msg);
            }
        }

        // show() comes first because it runs ProgressDialog's own onCreate, which installs the
        // default progress view. Setting the custom layout afterwards keeps it from being
        // replaced.
        dialog.show();
        dialog.setContentView(layout);

        setDialog(dialog);
    }


    public ProgressDialog getDialog() {
        return dialog;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void initDialog() {
      if (dialog != null && dialog.isShowing()) {
        Log.d(TAG,"对话框已经显示了，不再初始化显示");
        return;
      } else {
          constructDialog(null);
        }
    }

    public void initDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            Log.d(TAG,"对话框已经显示了，不再初始化显示");
            return;
        } else {
            constructDialog(msg);
        }
    }

    public void colseDialog() {
      // dismiss() can throw IllegalArgumentException when the dialog's window is no longer
      // attached, and that case is ignored.
      try {
        if (dialog != null ) {
          dialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
      }
    }

    public boolean isShowing() {
      return (dialog!=null && dialog.isShowing());
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set by the
     * time constructDialog uses it.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        if (null != dialog) {
          dialog.dismiss();
        }
      }
    };

}
