/*
 * Drives PasswordInputDialog's keypad grid by item position: 0 to 8 type 1 to 9, 10 types 0, 9
 * does nothing and 11 deletes. Each test shows a fresh dialog for ¥8.00 whose listener records the
 * amount and the six-digit password.
 */
package com.sdk.passwordinputdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.yx.app.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputDialogTest {

    private String money;
    private String password;
    private Dialog shown;
    private GridView keys;
    private PasswordInputDialog dialog;

    @Before
    public void showDialog() {
        // A bare Activity is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new PasswordInputDialog(activity).setPayMoney("¥8.00")
                .setCompleteListener((m, p) -> { money = m; password = p; });
        dialog.show();
        shown = ShadowDialog.getLatestDialog();
        keys = shown.findViewById(R.id.KeyBordView);
    }

    private void tap(int... positions) {
        for (int position : positions) {
            keys.performItemClick(null, position, 0);
        }
    }

    @Test
    public void sixDigitsHandAmountAndPasswordToTheListenerAndClose() {
        tap(0, 1, 2, 3, 4);
        assertNull(password);
        // The sixth digit completes the entry: the listener gets the amount and 123450, while the
        // dialog stays visible and closes only once the main looper has run 100 ms later.
        tap(10);
        assertEquals("¥8.00", money);
        assertEquals("123450", password);
        assertTrue(shown.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shown.isShowing());
    }

    @Test
    public void deleteRemovesTheLastDigitAndBlankAndEmptyDeleteDoNothing() {
        // Delete on an empty entry and the blank key are ignored; the second delete removes the 2,
        // leaving 1, 3, 4, 5, 6, 7.
        tap(11, 0, 1, 9, 11, 2, 3, 4, 5, 6);
        assertEquals("134567", password);
    }

    @Test
    public void theDialogShownAgainStartsWithAnEmptyEntry() {
        tap(0, 1, 2, 3, 4, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Showing the dialog again after completion clears the previous digits, so six new taps
        // give a full new password.
        dialog.show();
        tap(5, 4, 3, 2, 1, 0);
        assertEquals("654321", password);
    }
}
