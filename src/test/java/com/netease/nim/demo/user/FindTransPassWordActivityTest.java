/*
 * Covers the pay password screen opened with a "type" extra: 1 to recover the password and 0 to
 * set one, each with its own title. A correct SMS code saves the password to the Store account and
 * sets the local flag saying a pay password exists. A wrong code shows the server's message and
 * changes neither.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FindTransPassWordActivityTest extends AppTestBase {

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private Activity open(int type) {
        Intent intent = new Intent(app, FindTransPassWordActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(FindTransPassWordActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills every field, typing the same password twice so the match check passes.
     */
    private void fill(Activity a, String code, String password) {
        type(a, R.id.phone_et, me.mobile);
        type(a, R.id.vericode_et, code);
        type(a, R.id.pwd_et, password);
        type(a, R.id.pwd_confirm_et, password);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void payPasswordIsResetWithTheSmsCode() {
        Activity a = open(1);
        assertEquals("找回支付密码", title(a));
        type(a, R.id.phone_et, me.mobile);
        a.findViewById(R.id.getCode_bt).performClick();
        assertEquals("发送短信成功", waitForToast());

        fill(a, store.smsCodes.get(me.mobile), "1234567");
        // The password field keeps only six characters, so "1234567" becomes "123456".
        assertEquals("123456", ((EditText) a.findViewById(R.id.pwd_et)).getText().toString());
        clearToasts();
        a.findViewById(R.id.confirm_update_bt).performClick();
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", toastText());
        assertEquals("123456", me.payPassword);
        // Success also records locally that a pay password is set.
        assertTrue(Preferences.getKeyIsSetPaypwd());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        Activity a = open(0);
        assertEquals("设置支付密码", title(a));
        fill(a, "999999x", "123456");
        a.findViewById(R.id.confirm_update_bt).performClick();
        assertEquals("验证码错误", waitForToast());
        assertFalse(a.isFinishing());
        // A wrong code leaves the pay password as it was and the flag unset.
        assertEquals("", me.payPassword);
        assertFalse(Preferences.getKeyIsSetPaypwd());
    }
}
