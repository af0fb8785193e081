/*
 * Covers resetting the login password by SMS. The get-code button sends a code and starts a
 * countdown. Confirming with the code the Store issued sets the new password: signing in with it
 * works, and with the old one fails. Fields are checked in a fixed order, and server refusals show
 * as toasts. Without the phone state permission, the confirm tap requests it instead.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.signin.SignIn;

public class FindPassWordActivityTest extends AppTestBase {

    private Activity open() {
        return Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String tap(Activity a, int id) {
        // Clearing toasts first makes the returned value the toast this tap raised, or null when
        // it raised none.
        clearToasts();
        a.findViewById(id).performClick();
        return toastText();
    }

    @Test
    public void codeArrivesCountdownRunsAndTheNewPasswordSignsIn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity a = open();
        type(a, R.id.phone_et, me.mobile);
        tap(a, R.id.getCode_bt);
        assertEquals("发送短信成功", waitForToast());
        TextView getCode = a.findViewById(R.id.getCode_bt);
        // The button stays disabled while the countdown runs.
        assertFalse(getCode.isEnabled());
        // A seconds value in the fifties shows that the countdown is ticking.
        waitFor(() -> getCode.getText().toString().matches("重新获取5\\ds"));

        // Types the code the Store issued for this number.
        type(a, R.id.vericode_et, store.smsCodes.get(me.mobile));
        type(a, R.id.pwd_et, "newpass1");
        type(a, R.id.pwd_confirm_et, "newpass1");
        tap(a, R.id.confirm_update_bt);
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", toastText());
        assertTrue(SignIn.signIn(app, me.mobile, "newpass1"));
        // The old shared password no longer signs in.
        assertFalse(SignIn.signIn(app, me.mobile, SignIn.PASSWORD));
    }

    @Test
    public void emptyOrDifferingFieldsAreRefusedInOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity a = open();
        // Asking for a code with no number is refused with its own toast.
        assertEquals("请输入手机号!", tap(a, R.id.getCode_bt));
        assertEquals("手机号不能为空", tap(a, R.id.confirm_update_bt));
        type(a, R.id.phone_et, me.mobile);
        assertEquals("密码不能为空", tap(a, R.id.confirm_update_bt));
        type(a, R.id.pwd_et, "newpass1");
        assertEquals("请输入确认密码", tap(a, R.id.confirm_update_bt));
        // A trailing space makes the confirmation differ, so the fields are not trimmed before
        // they are compared.
        type(a, R.id.pwd_confirm_et, "newpass1 ");
        assertEquals("两次输入密码不一致", tap(a, R.id.confirm_update_bt));
        type(a, R.id.pwd_confirm_et, "newpass1");
        // The SMS code is checked last, once both passwords match.
        assertEquals("请输入短信验证码", tap(a, R.id.confirm_update_bt));
    }

    @Test
    public void serverRefusalsAreShown() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity a = open();
        type(a, R.id.phone_et, "13000000000");
        tap(a, R.id.getCode_bt);
        // The server's refusal text follows the local failure prefix.
        assertEquals("发送短信失败:该手机号未注册", waitForToast());

        type(a, R.id.phone_et, me.mobile);
        // A code the server never issued fails on the server side.
        type(a, R.id.vericode_et, "000000x");
        type(a, R.id.pwd_et, "newpass1");
        type(a, R.id.pwd_confirm_et, "newpass1");
        tap(a, R.id.confirm_update_bt);
        assertEquals("密码修改失败", waitForToast());
        assertFalse(a.isFinishing());
        // After the failure, the original password still signs in.
        assertTrue(SignIn.signIn(app, me.mobile, SignIn.PASSWORD));
    }

    @Test
    public void asksForThePhoneStatePermissionBeforeSending() {
        Activity a = open();
        type(a, R.id.phone_et, me.mobile);
        type(a, R.id.vericode_et, "123456");
        type(a, R.id.pwd_et, "newpass1");
        type(a, R.id.pwd_confirm_et, "newpass1");
        // Without the permission, the tap raises no toast and requests READ_PHONE_STATE instead.
        assertNull(tap(a, R.id.confirm_update_bt));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }
}
