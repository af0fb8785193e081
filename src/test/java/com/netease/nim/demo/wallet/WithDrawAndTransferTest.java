/*
 * Exercises WithDrawActivity, TransferActivity and TransferDetailActivity against server accounts,
 * where `me` pays and `other` receives. Every test starts with both a pay password and an Alipay
 * account set on `me`, so the screens go straight to the amount checks. Amounts are typed, the pay
 * keypad is filled through typePassword, and the outcome is checked both on screen and in the
 * accounts' balances.
 */
package com.netease.nim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.demo.R;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Store;

public class WithDrawAndTransferTest extends WalletTestBase {

    private Store.Account other;

    @Before
    public void payer() {
        // The receiver's mobile reuses mine after its first three characters, prefixed with 138.
        other = store.createAccount("138" + me.mobile.substring(3), "abc12345", "小红");
        me.payPassword = "123456";
        me.alipayAccount = "xm@example.com";
    }

    private Intent transfer() {
        return new Intent(app, TransferActivity.class).putExtra("toId", other.account);
    }

    /** Types the amount, taps the screen's button and gives the toast shown at once. */
    private static String submit(Activity a, String amount) {
        type(a, R.id.pay_money_et, amount);
        tap(a, R.id.to_draw_tv);
        return toastText();
    }

    @Test
    public void withdrawLowersTheBalanceByTheAmount() {
        me.balance = new BigDecimal("100.00");
        // loadUser brings the balance into Preferences before the screen reads it.
        loadUser();
        Events events = new Events();
        EventBus.getDefault().register(events);
        Activity a = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        assertEquals("xm@example.com", text(a, R.id.alipay_account_tv));
        assertEquals("可用余额 ¥100.00", text(a, R.id.balance_tv));
        // The fee rate arrives later than the rest of the screen, hence the wait.
        waitFor(() -> text(a, R.id.percent_tv).equals("提现手续费：1%"));
        submit(a, "10");
        typePassword("123456");
        waitFor(a::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals("提现成功", toastText());
        // The balance falls by exactly the amount, 100.00 − 10 = 90.00, even though a 1% fee is
        // shown.
        assertEquals("90.00", me.balance.toPlainString());
        assertTrue(events.posted.contains("WITH_DRAW_SUCCESS"));
    }

    @Test
    public void transferMovesTheMoneyToTheUser() {
        me.balance = new BigDecimal("50.00");
        loadUser();
        Activity a = Robolectric.buildActivity(TransferActivity.class, transfer()).setup().get();
        type(a, R.id.transfer_msg_et, "饭钱");
        submit(a, "20");
        typePassword("123456");
        waitFor(a::isFinishing);
        assertEquals("成功", toastText());
        assertEquals("30.00", me.balance.toPlainString());
        // The 20.00 leaves the payer, 50.00 − 20 = 30.00, and lands whole on the receiver.
        assertEquals("20.00", other.balance.toPlainString());
    }

    @Test
    public void transferDetailShowsTheSendersAndTheReceiversView() {
        Intent sent = new Intent(app, TransferDetailActivity.class).putExtra("revname", "小红")
                .putExtra("money", "20.00").putExtra("fromId", me.account);
        // A fromId equal to my own account gives the sender's view.
        Activity a = Robolectric.buildActivity(TransferDetailActivity.class, sent).setup().get();
        assertEquals("小红已收钱", text(a, R.id.title_tv));
        assertEquals("￥20.00", text(a, R.id.money_tv));
        assertEquals("已存入对方零钱", text(a, R.id.look_money_tv));

        // A copy of the first intent with another sender and a message gives the receiver's view,
        // whose title is the message and whose button opens the wallet.
        Intent received = new Intent(sent).putExtra("fromId", other.account).putExtra("msg", "饭钱");
        Activity b = Robolectric.buildActivity(TransferDetailActivity.class, received).setup().get();
        assertEquals("饭钱", text(b, R.id.title_tv));
        assertEquals("查看零钱", text(b, R.id.look_money_tv));
        assertEquals(WalletActivity.class.getName(), tap(b, R.id.look_money_tv).getComponent().getClassName());
    }

    /**
     * toasts holds, in order: the empty-amount prompt, the zero-balance refusal, the over-balance
     * refusal and the wrong-password failure.
     */
    private void refusals(Class<? extends Activity> screen, Intent intent, String... toasts) {
        me.balance = new BigDecimal("0.00");
        loadUser();
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(toasts[0], submit(a, ""));
        // With a 0.00 balance, any amount is refused.
        assertEquals(toasts[1], submit(a, "5"));
        me.balance = new BigDecimal("10.00");
        // Refreshing Preferences is enough: the screen that is already open uses the new 10.00
        // balance on its next submit.
        loadUser();
        // A lone dot counts as no amount.
        assertEquals(toasts[0], submit(a, "."));
        assertEquals(toasts[2], submit(a, "20"));
        submit(a, "5");
        // 5 passes every check and opens the keypad; a wrong password keeps the screen open and
        // leaves the balance at 10.00.
        typePassword("111111");
        assertEquals(toasts[3], waitForToast());
        assertFalse(a.isFinishing());
        assertEquals("10.00", me.balance.toPlainString());
    }

    @Test
    public void withdrawAndTransferRefuseBadAmountsAndAWrongPayPassword() {
        refusals(WithDrawActivity.class, null,
                "请输入提现金额", "当前可提现金额为0元", "提现金额不能大于余额", "提现失败:支付密码错误");
        refusals(TransferActivity.class, transfer(),
                "请输入转账金额", "当前可用金额为0元", "转账金额不能大于余额", "失败:支付密码错误");
        // Neither refused transfer reached the receiver.
        assertEquals("0.00", other.balance.toPlainString());
    }
}
