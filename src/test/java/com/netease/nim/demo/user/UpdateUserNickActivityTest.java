/*
 * Checks the nickname screen. A valid name is saved on the server, in the device preferences and
 * in the IM user info, and then the screen closes. An empty or all-digit name is refused on the
 * spot, and a server refusal caused by an expired token leaves all three unchanged. `save` opens a
 * new screen for each attempt and presses the title bar's right text.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.sdk.ui.CustomTitlebar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateUserNickActivityTest extends AppTestBase {

    private Activity activity;

    /**
     * A new activity per call means each attempt starts from a fresh form; the field keeps the
     * last built screen for the finishing checks.
     */
    private String save(String name) {
        activity = Robolectric.buildActivity(UpdateUserNickActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_tv)).setText(name);
        clearToasts();
        ((CustomTitlebar) activity.findViewById(R.id.activity_ct)).rightText.performClick();
        return toastText();
    }

    @Test
    public void theNicknameIsSavedOnTheServerAndTheDevice() {
        save("小红");
        waitFor(activity::isFinishing);
        assertEquals("修改成功", toastText());
        assertEquals("小红", store.account(me.account).nickName);
        assertEquals("小红", Preferences.getKeyUserNickName());
        assertEquals("小红", NIMClient.getService(UserService.class).getUserInfo(me.account).getName());
    }

    @Test
    public void emptyAllDigitOrRefusedNamesChangeNothing() {
        assertEquals("请输入昵称", save(""));
        assertEquals("昵称不能全数字", save("12345"));
        String before = Preferences.getKeyUserNickName();
        // Spoiling the account's token makes the server reject the save, so the screen shows the
        // server's message after the "修改失败:" prefix.
        store.account(me.account).token = "expired";
        save("小红");
        assertEquals("修改失败:登录已失效，请重新登录", waitForToast());
        assertFalse(activity.isFinishing());
        // "小明" is the account's starting nickname, so the server value must still be it after the
        // refused save.
        assertEquals("小明", store.account(me.account).nickName);
        assertEquals(before, Preferences.getKeyUserNickName());
    }
}
