/*
 * Checks what the scanner does with a decoded code, by calling its success callback directly with
 * a text. An invite link carrying `user=<account>` opens that user's profile and closes the
 * scanner. The profile then shows the name and "ID:" plus the account. Any other text opens
 * nothing and leaves the scanner recognising codes. The "my code" link opens the user's own QR
 * screen.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.contact.activity.OtherUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.server.Store;

public class ScanCodeActivityTest extends AppTestBase {

    private ScanCodeActivity open() {
        return Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
    }

    @Test
    public void aScannedInviteCodeOpensThatUsersPage() {
        Store.Account other = store.createAccount("13700000001", "abc12345", "小红");
        ScanCodeActivity scanner = open();
        // The link ends in `user=` plus the new account's id, which is the part that selects whose
        // page opens.
        scanner.onScanQRCodeSuccess("http://app.example/shareto?user=" + other.account);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        // The intent the scanner started is replayed into a real activity, to show that it carries
        // enough for the profile to load the right user.
        Activity activity = Robolectric.buildActivity(OtherUserInfoActivity.class, page).setup().get();
        assertEquals("小红", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("ID:" + other.account, ((TextView) activity.findViewById(R.id.user_id_tv)).getText().toString());
    }

    @Test
    public void otherCodesOpenNothingAndMyCodeOpensMine() {
        ScanCodeActivity scanner = open();
        // A link without the invite form must be ignored rather than refused: no screen starts and
        // the scanner does not close.
        scanner.onScanQRCodeSuccess("http://app.example/download");
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
        // the scanner goes on recognising codes
        assertTrue(ReflectionHelpers.getField(scanner.findViewById(R.id.zxingview), "spotting"));
        scanner.findViewById(R.id.my_code_tv).performClick();
        assertEquals(UserQrCodeActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
