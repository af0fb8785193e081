/*
 * Shared helpers for the wallet tests: loading the user into Preferences through the app's own
 * request, reading and filling views, tapping and capturing the started screen, and typing on the
 * pay-password keypad dialog.
 */
package com.netease.nim.demo.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.CommonHttp;
import com.netease.nim.demo.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the wallet screen tests. */
public abstract class WalletTestBase extends AppTestBase {

    /** Fetches the user from the server into Preferences, as the wallet does on resume. */
    static void loadUser() {
        // A temporary subscriber records every event, since the fetch reports completion only
        // through the EventBus; it is unregistered afterwards so later posts don't pile up in it.
        Events events = new Events();
        EventBus.getDefault().register(events);
        CommonHttp.doGetUserInfo();
        waitFor(() -> events.posted.contains("GET_USER_INFO_SUCCESS"));
        EventBus.getDefault().unregister(events);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view and gives the screen it opened (null: none). */
    static Intent tap(Activity a, int id) {
        // Toasts are cleared first so that a toast read after the tap belongs to this click.
        clearToasts();
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a following tap sees only the
        // screen it opened itself.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the digits on the keypad dialog's keys (1-9 at 0-8, 0 at 10). */
    static void typePassword(String digits) {
        GridView keys = ShadowDialog.getLatestDialog().findViewById(R.id.KeyBordView);
        // Example: "102" taps positions 0, 10 and 1.
        for (char c : digits.toCharArray()) keys.performItemClick(null, c == '0' ? 10 : c - '1', 0);
    }

    /** Collects what is posted on the EventBus. */
    public static class Events {
        final List<Object> posted = new ArrayList<>();

        /**
         * Subscribing to Object receives every posted event regardless of its type.
         */
        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }
    }
}
