/*
 * Checks the real-name screen: a name and an accepted ID number are saved on the server, set the
 * real-name preference and post a success event before the screen closes. Blank fields and a
 * malformed number are refused, and the screen stays open. The test registers itself on the
 * default EventBus only around the success path, and `submit` fills both fields and clicks
 * confirm.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class RealNameAuthActivityTest extends AppTestBase {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * Collects every String the default EventBus delivers while this test is registered, so the
     * success event can be looked for afterwards.
     */
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    private String submit(String name, String number) {
        ((EditText) activity.findViewById(R.id.name_et)).setText(name);
        ((EditText) activity.findViewById(R.id.number_et)).setText(number);
        // Toasts are cleared before each click so `toastText` reports only the reply to this
        // submit and not one left over from an earlier call.
        clearToasts();
        activity.findViewById(R.id.confirm_bt).performClick();
        return toastText();
    }

    @Test
    public void nameAndIdNumberAreStoredAndTheFlagSet() {
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        submit("张三", "11010519491231002X");
        // The success path is asynchronous, so the test waits for the screen to finish before it
        // unregisters and checks.
        waitFor(activity::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals("认证成功", toastText());
        assertEquals("张三", store.account(me.account).realName);
        assertTrue(Preferences.getKeyIsRealName());
        assertTrue(events.contains("AUTH_NAME_SUCCESS"));
    }

    @Test
    public void emptyFieldsAndAWrongNumberAreRefused() {
        activity = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        assertEquals("请输入姓名", submit("", "11010519491231002X"));
        assertEquals("请输入身份证号", submit("张三", ""));
        // Blank fields are refused at once, but the bad number's refusal arrives later, so its
        // toast is awaited instead of read straight after the click.
        submit("张三", "1234");
        assertEquals("身份证号格式错误", waitForToast());
        assertFalse(activity.isFinishing());
        assertFalse(Preferences.getKeyIsRealName());
    }
}
