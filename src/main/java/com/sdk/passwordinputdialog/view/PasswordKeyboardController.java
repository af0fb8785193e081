/*
 * Connects the keypad grid, the dot view and the text views inside the dialog layout. Each grid
 * tap appends a digit, removes the last one, or is ignored. The digits live in inputList, and
 * their count is copied into PassWordView, which is then redrawn. When the count reaches
 * passwordLength, the view's listener joins the digits, passes them with the amount text to
 * completeListener and closes the dialog shortly after.
 */
package com.sdk.passwordinputdialog.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.passwordinputdialog.KeyboardAdapter;
import com.sdk.passwordinputdialog.PasswordInputDialog;
import com.sdk.passwordinputdialog.listener.InputFinishedListener;
import com.sdk.passwordinputdialog.listener.PasswordResultListener;
import com.yx.app.chat.R;

import java.util.LinkedList;

public final class PasswordKeyboardController {

    private Context context;
    PasswordInputDialog dialog;

    private GridView keyboardGrid;

    PassWordView passWordView;
    public TextView titleText;
    public TextView subTitleText;
    public TextView payMoneyText;

    private LinearLayout closeButton;

    /**
     * Index matches grid position: 9 is the blank cell and 11 the delete cell, both with empty
     * labels, and 10 is the zero key.
     */
    String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    /**
     * 密码缓存列表
     */
    LinkedList<String> inputList;

    /**
     * Set through the dialog's setter; while it is null, a full entry does nothing.
     */
    public PasswordResultListener completeListener;

    public PasswordKeyboardController(Context context, View inputView, PasswordInputDialog dialog) {
        this.context = context;
        this.dialog = dialog;

        keyboardGrid = (GridView) inputView.findViewById(R.id.KeyBordView);
        passWordView = (PassWordView) inputView.findViewById(R.id.PwdView);

        titleText = (TextView) inputView.findViewById(R.id.tvTitle);
        subTitleText = (TextView) inputView.findViewById(R.id.tvSubTitle);
        payMoneyText = (TextView) inputView.findViewById(R.id.tvPayMoney);

        closeButton = (LinearLayout) inputView.findViewById(R.id.ivDialogClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the typed digits in place; show() clears them on the next open.
                dialog.dismiss();
            }
        });

        keyboardGrid.setAdapter(new KeyboardAdapter(this.context, keys));

        inputList = new LinkedList<>();
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 9是空白按钮，不处理
                if (position != 9) {
                    // 11就是回退按钮
                    if (position == 11) {
                        // Delete on an empty entry returns early, so no redraw happens and the
                        // count never goes below zero.
                        if (inputList.size() == 0) {
                            return;
                        }
                        inputList.removeLast();
                    } else {// 点击0~9按钮
                        // A digit past passwordLength is ignored, like delete on an empty entry.
                        if (inputList.size() == passWordView.passwordLength) {
                            return;
                        }
                        // The label comes from this controller's key array, since the adapter
                        // returns no item objects.
                        inputList.add(keys[position]);
                    }

                    // 输入的限制
                    int inuputCount = inputList.size();
                    // inputCount must always equal inputList.size(), which is why clearInput
                    // resets both.
                    passWordView.inputCount = inuputCount;
                    passWordView.invalidate();// 重新绘制
                    // Delete only lowers the count, so completion fires when a digit fills the
                    // last box.
                    if (inuputCount == passWordView.passwordLength && passWordView.listener != null) {
                        passWordView.listener.onFinished();
                    }
                }
            }
        });

        passWordView.listener = new InputFinishedListener() {

            @Override
            public final void onFinished() {
                if (completeListener != null) {

                    PasswordResultListener listener = completeListener;

                    // The amount is read from the text view at completion time, so it reflects the
                    // latest setPayMoney value or the layout's default text.
                    String amount = payMoneyText.getText().toString();

                    LinkedList<String> arrays = inputList;
                    StringBuilder builder = new StringBuilder();
                    if (arrays != null) {
                        for (String current : arrays) {
                            builder.append(current);
                        }
                    }

                    // Digits are joined in entry order; taps on 1, 2, 3, 4, 5, 6 give the password
                    // "123456".
                    listener.dialogCompleteListener(amount, builder.toString());
                    Handler handler = new Handler();
                    // The dialog closes 100 ms after the callback returns, not at once; until then
                    // further digit taps are ignored because the entry is full.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // 延时关闭对话框
                            dialog.dismiss();
                        }
                    }, 100);
                }
            }
        };
    }

    /**
     * Empties the entry, so a dialog shown again starts with no digits.
     */
    public void clearInput() {
        // Called by show() before each display.
        inputList.clear();
        passWordView.inputCount = 0;
        passWordView.invalidate();
    }

    public static void setTextIfNotEmpty(TextView textView, String string) {
        // TextUtils.isEmpty treats null and "" alike, so neither one overwrites the existing text.
        if (!TextUtils.isEmpty(string)) {
            textView.setText(string);
        }
    }

}
