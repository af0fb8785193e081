/*
 * Checks the pay-password screen in its two modes. With no pay password, the title reads as
 * setting one and the old-password row is hidden. Once one exists, the title reads as changing it,
 * the row is shown and the old password must be given and match. `open` builds a fresh screen each
 * time, so its mode is read from the current account state when it starts.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetUserTransPasswordActivityTest extends AppTestBase {

    private static Activity open() {
        return Robolectric.buildActivity(SetUserTransPasswordActivity.class).setup().get();
    }

    private static String submit(Activity a, String old, String password, String confirm) {
        ((EditText) a.findViewById(R.id.ori_pass_et)).setText(old);
        ((EditText) a.findViewById(R.id.new_pass_et)).setText(password);
        ((EditText) a.findViewById(R.id.confirm_pass_et)).setText(confirm);
        clearToasts();
        a.findViewById(R.id.confirm_bt).performClick();
        return toastText();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void payPasswordIsSetThenChanged() {
        Activity a = open();
        assertEquals("设置支付密码", title(a));
        // In first-set mode the old-password row is hidden, so an empty old value is submitted and
        // accepted.
        assertEquals(View.GONE, a.findViewById(R.id.ori_ll).getVisibility());
        submit(a, "", "123456", "123456");
        waitFor(a::isFinishing);
        assertEquals("123456", me.payPassword);

        a = open();
        assertEquals("修改支付密码", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ori_ll).getVisibility());
        // The second screen opens after the first set, so the same empty old value is now refused
        // before anything is sent.
        assertEquals("请输入原密码", submit(a, "", "654321", "654321"));
        submit(a, "123456", "654321", "654321");
        waitFor(a::isFinishing);
        assertEquals("修改成功", toastText());
        assertEquals("654321", me.payPassword);
    }

    @Test
    public void wrongOldOrDifferingPasswordsAreRefused() {
        // The stored pay password and the set-pay-password preference are both put in place before
        // opening, so the screen starts out changing a password instead of setting one.
        me.payPassword = "123456";
        Preferences.setKeyIsSetPaypwd(true);
        Activity a = open();
        assertEquals("再次输入的新密码与新密码不一致", submit(a, "123456", "654321", "654320"));
        submit(a, "111111", "654321", "654321");
        assertEquals("修改失败原支付密码错误", waitForToast());
        assertFalse(a.isFinishing());
        // Neither refusal may touch the stored value.
        assertEquals("123456", me.payPassword);
    }
}
