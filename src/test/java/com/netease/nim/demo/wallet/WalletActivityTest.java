/*
 * Drives the wallet screens against the server-side account `me`: WalletActivity's balance and
 * menu rows, the chain of checks before a withdrawal, the paged money-detail list and Alipay
 * binding. Tests change fields on `me` or `store`. They then either call loadUser to copy the
 * account into Preferences, or pause and resume the wallet so it fetches again. Because these
 * fetches are asynchronous, the tests wait for the screen or Preferences to catch up before
 * asserting.
 */
package com.netease.nim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.FindTransPassWordActivity;
import com.netease.nim.demo.user.SetUserTransPasswordActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.Store;

public class WalletActivityTest extends WalletTestBase {

    /**
     * Class name of the screen an intent targets; it throws if tap returned null because nothing
     * was started.
     */
    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void walletShowsTheServerBalanceAndOpensItsScreens() {
        me.balance = new BigDecimal("12.50");
        Activity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance arrives from an asynchronous user fetch, so the test waits for the text
        // instead of reading it straight after setup.
        waitFor(() -> text(a, R.id.balance_tv).equals("12.50"));
        // With no pay password yet, the row offers to set one and the forget-password row stays
        // hidden.
        assertEquals("设置支付密码", text(a, R.id.set_or_update_tv));
        assertEquals(View.GONE, a.findViewById(R.id.is_forget_ll).getVisibility());
        // Setting a first password opens FindTransPassWordActivity with type 0, while the forget
        // row checked below sends type 1.
        Intent setPassword = tap(a, R.id.is_set_ll);
        assertEquals(FindTransPassWordActivity.class.getName(), opened(setPassword));
        assertEquals(0, setPassword.getIntExtra("type", -1));
        assertEquals(PayCenterActivity.class.getName(), opened(tap(a, R.id.pay_ll)));
        assertEquals(MoneyDetailActivity.class.getName(), opened(tap(a, R.id.money_detail_ll)));

        me.payPassword = "123456";
        // loadUser copies the new password flag into Preferences before the second wallet is
        // built, which lets b show the change label at once without any waiting.
        loadUser();
        Activity b = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("修改支付密码", text(b, R.id.set_or_update_tv));
        assertEquals(SetUserTransPasswordActivity.class.getName(), opened(tap(b, R.id.is_set_ll)));
        assertEquals(1, tap(b, R.id.is_forget_ll).getIntExtra("type", -1));
    }

    @Test
    public void withdrawAsksForThePayPasswordThenTheAlipayAccountFirst() {
        ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class).setup();
        // Waiting for a stored balance ensures the first user fetch has finished before the
        // withdraw row is tapped.
        waitFor(() -> !Preferences.getKeyBalance().isEmpty());
        // Withdrawal is gated in order: first a pay password, then a bound Alipay account, and
        // only after both does it open WithDrawActivity.
        Intent setPassword = tap(c.get(), R.id.withDraw_ll);
        assertEquals(FindTransPassWordActivity.class.getName(), opened(setPassword));
        assertEquals(0, setPassword.getIntExtra("type", -1));
        me.payPassword = "123456";
        // Pausing and resuming makes the wallet fetch the user again, which the wait on the
        // Preferences flag then observes.
        c.pause().resume();
        waitFor(Preferences::getKeyIsSetPaypwd);
        assertEquals(BindAlipayAccountActivity.class.getName(), opened(tap(c.get(), R.id.withDraw_ll)));
        me.alipayAccount = "xm@example.com";
        c.pause().resume();
        waitFor(Preferences::getKeyIsBindAlipay);
        assertEquals(WithDrawActivity.class.getName(), opened(tap(c.get(), R.id.withDraw_ll)));
    }

    /**
     * Sends a down at y 400, moves to 300 and then 100, and an up at 100, all at x 100: a
     * 300-pixel upward drag meant to make the refresh layout load the next page.
     */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {400, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All four events share one timestamp; MotionEvent.obtain takes downTime, eventTime,
            // action, x, y and metaState.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void recordsComeTwentyAPage() {
        Robolectric.buildActivity(MoneyDetailActivity.class).setup();
        // With no records at all, the detail screen reports that there are none.
        assertEquals("暂无更多交易记录", waitForToast());

        // Twenty-one paid orders of 1.00 to 21.00, one more than a page holds.
        for (int i = 1; i <= 21; i++) {
            Store.Order o = new Store.Order();
            o.id = me.account + "-" + i;
            o.userId = me.account;
            o.money = new BigDecimal(i + ".00");
            store.orders.put(o.id, o);
            store.payOrder(o.id);
        }
        Activity a = Robolectric.buildActivity(MoneyDetailActivity.class).setup().get();
        ListView list = a.findViewById(R.id.myListMsg);
        // The first page stops at 20 rows.
        waitFor(() -> list.getCount() == 20);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("充值", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The newest order, 21.00, is listed first as a top-up with a plus sign.
        assertEquals("+21.00元", ((TextView) first.findViewById(R.id.tv_amount)).getText().toString());
        // Scrolling to the last row first puts the list at its end before the drag.
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        pullUp(a.findViewById(R.id.smart_refresh_ly));
        // The second page brings only the 21st record.
        waitFor(() -> list.getCount() == 21);
        // Cleared so that the toast awaited below comes from the second drag.
        clearToasts();
        list.setSelection(20);
        waitFor(() -> list.getLastVisiblePosition() == 20);
        pullUp(a.findViewById(R.id.smart_refresh_ly));
        // A pull past the last page shows a no-more-data toast and adds no rows.
        assertEquals("没有更多数据啦", waitForToast());
        assertEquals(21, list.getCount());
    }

    @Test
    public void alipayAccountIsBoundOnceTheServerTakesIt() {
        // isUpdate 1 selects the change-Alipay title.
        Intent intent = new Intent(app, BindAlipayAccountActivity.class).putExtra("isUpdate", 1);
        Activity a = Robolectric.buildActivity(BindAlipayAccountActivity.class, intent).setup().get();
        assertEquals("修改支付宝", text(a, R.id.tv_title));
        // An empty account is refused with a prompt toast shown at once.
        tap(a, R.id.confirm_tv);
        assertEquals("请输入支付宝账号", toastText());
        type(a, R.id.alipay_account_et, "xm@example.com");
        tap(a, R.id.confirm_tv);
        // The server refuses binding until the account has a real name; the failure toast carries
        // its message and the bind flag stays false.
        assertEquals("绑定失败:请先完成实名认证", waitForToast());
        assertFalse(Preferences.getKeyIsBindAlipay());

        me.realName = "张三";
        tap(a, R.id.confirm_tv);
        // Success closes the screen and writes the account both to the server account and to
        // Preferences.
        waitFor(a::isFinishing);
        assertEquals("绑定成功", toastText());
        assertEquals("xm@example.com", me.alipayAccount);
        assertTrue(Preferences.getKeyIsBindAlipay());
        assertEquals("xm@example.com", Preferences.getKeyAlipayAccount());
    }
}
