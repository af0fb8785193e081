/*
 * Checks the login-password screen. The right old password and a matching new pair change the
 * password, so signing in with the new one works. `submit` fills the three fields, clicks confirm
 * and returns the toast, and each refusal leaves the old password in force.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.signin.SignIn;

public class SetUserPasswordActivityTest extends AppTestBase {

    /**
     * Static so both tests share it; toasts are cleared first so the returned text belongs to this
     * click alone.
     */
    private static String submit(Activity a, String old, String password, String confirm) {
        ((EditText) a.findViewById(R.id.ori_pass_et)).setText(old);
        ((EditText) a.findViewById(R.id.new_pass_et)).setText(password);
        ((EditText) a.findViewById(R.id.confirm_pass_et)).setText(confirm);
        clearToasts();
        a.findViewById(R.id.confirm_bt).performClick();
        return toastText();
    }

    @Test
    public void loginPasswordIsChangedWithTheRightOldOne() {
        Activity a = Robolectric.buildActivity(SetUserPasswordActivity.class).setup().get();
        submit(a, SignIn.PASSWORD, "newpass2", "newpass2");
        waitFor(a::isFinishing);
        assertEquals("修改成功", toastText());
        assertTrue(SignIn.signIn(app, me.mobile, "newpass2"));
    }

    @Test
    public void emptyDifferingOrWrongPasswordsAreRefused() {
        Activity a = Robolectric.buildActivity(SetUserPasswordActivity.class).setup().get();
        // The empty-field checks run in a fixed order: old, new, confirm, then mismatch. Each case
        // fills the fields before the one under test, so only that rule can fire.
        assertEquals("请输入原密码", submit(a, "", "", ""));
        assertEquals("请输入新密码", submit(a, "x", "", ""));
        assertEquals("请再次输入新密码", submit(a, "x", "newpass2", ""));
        assertEquals("再次输入的新密码与新密码不一致", submit(a, "x", "newpass2", "newpass3"));
        submit(a, "wrongold", "newpass2", "newpass2");
        assertEquals("修改失败原密码错误", waitForToast());
        assertFalse(a.isFinishing());
        // Signing in with the original password proves the refused change left the account
        // untouched.
        assertTrue(SignIn.signIn(app, me.mobile, SignIn.PASSWORD));
    }
}
