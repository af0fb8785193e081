/*
 * Base activity for the kit's screens. findView casts findViewById to the caller's view type.
 * setToolBar binds a Toolbar whose title then follows the activity title through onTitleChanged.
 * showKeyboard shows or hides the soft keyboard. setToolBar must run after setContentView, since
 * it looks the tool bar up in the layout.
 */
package com.netease.nim.uikit.common.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toolbar;

/**
 * Base activity of the UI kit's screens: typed view lookup, the tool bar and the soft keyboard.
 */
public class UI extends Activity {

    /**
     * Stays null until setToolBar runs, which is why onTitleChanged checks it.
     */
    private Toolbar toolbar;

    /**
     * Binds the layout's tool bar: its title follows {@link #setTitle}, its navigation icon goes back.
     */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        toolbar = findView(toolBarId);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A title resource goes through setTitle, whose onTitleChanged call updates the tool bar.
        // Otherwise the current activity title is copied once.
        if (options.titleId != 0) {
            setTitle(options.titleId);
        } else {
            toolbar.setTitle(getTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // Unchecked cast: a wrong T fails with a ClassCastException at the caller's assignment,
        // not here.
        return (T) findViewById(resId);
    }

    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // With no focused view there is nothing to send input to, so the keyboard is toggled
            // in forced mode. Hiding needs a focused view's window token and does nothing without
            // one.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
