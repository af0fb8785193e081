/*
 * Wraps an Android Dialog that shows a password keypad at the bottom of the screen. The
 * constructor inflates the layout, hands it to a PasswordKeyboardController that wires the keypad,
 * and sizes the window to the full display width. The setters return this, so callers can chain
 * title, subtitle, amount and result listener before show(). They write straight into the
 * controller's text views and listener field.
 */
package com.sdk.passwordinputdialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sdk.passwordinputdialog.listener.PasswordResultListener;
import com.sdk.passwordinputdialog.view.PasswordKeyboardController;
import com.yx.app.chat.R;

public final class PasswordInputDialog {

    private Dialog dialog;

    private PasswordKeyboardController keyboardController;

    private Context context;

    public PasswordInputDialog(Context context) {

        this.context = context;
        // 初始化对话框，第二个参数设置dialog的主题
        dialog = new Dialog(this.context, R.style.FizzerDialogStyle);

        // 得到输入密码需要的view
        View inputView = View.inflate(this.context, R.layout.view_password_input_layout, null);
        dialog.setContentView(inputView);

        // The controller gets this wrapper so its close button and completion callback can call
        // dismiss().
        keyboardController = new PasswordKeyboardController(this.context, inputView, this);

        // 设置对话框宽度
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.FizzerDialogAnim);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Width is forced to the full screen width in pixels so the keypad spans edge to edge,
        // while height follows the content.
        attributes.width = displayMetrics.widthPixels;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
    }

    /**
     * Does nothing while already showing; otherwise starts with an empty entry.
     */
    public final void show() {
        if (null != dialog && !dialog.isShowing()) {
            keyboardController.clearInput();
            dialog.show();
        }
    }

    public final void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final PasswordInputDialog setTitle(String title) {
        // A null or empty title leaves the layout's existing text in place.
        PasswordKeyboardController.setTextIfNotEmpty(keyboardController.titleText, title);
        return this;
    }

    public final PasswordInputDialog setSubTitle(String subTitle) {
        PasswordKeyboardController.setTextIfNotEmpty(keyboardController.subTitleText, subTitle);
        return this;
    }

    public final PasswordInputDialog setPayMoney(String money) {
        PasswordKeyboardController.setTextIfNotEmpty(keyboardController.payMoneyText, money);
        return this;
    }

    public final PasswordInputDialog setCompleteListener(PasswordResultListener completeListener) {
        // Read by the controller once the entry reaches full length; if null, a full entry neither
        // reports nor dismisses.
        keyboardController.completeListener = completeListener;
        return this;
    }
}
