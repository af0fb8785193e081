/*
 * Checks the top-up screen. Enabled pay channels come from the store's flags. An entered or picked
 * amount creates an order for the user, with pay type "1" when both channels are on and "2" when
 * WeChat is the only channel picked. A zero amount is refused by the order call, and with no
 * channel the top-up is refused before any order. `channels` waits until the channel list has an
 * adapter.
 */
package com.netease.nim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Store;

public class PayCenterActivityTest extends WalletTestBase {

    /**
     * The channel list gets its adapter after the screen loads, so counting before that would read
     * nothing.
     */
    private static ListView channels(Activity a) {
        ListView channels = a.findViewById(R.id.pay_channels_lv);
        waitFor(() -> channels.getAdapter() != null);
        return channels;
    }

    @Test
    public void topUpCreatesAnOrderThatAlipayLeavesUnpaid() {
        Activity a = Robolectric.buildActivity(PayCenterActivity.class).setup().get();
        assertEquals(2, channels(a).getCount());
        // "0" is refused with a message after the "下单失败:" prefix, and it arrives later, so it is
        // awaited.
        type(a, R.id.pay_money_et, "0");
        tap(a, R.id.to_pay_tv);
        assertEquals("下单失败:金额格式错误", waitForToast());

        GridView options = a.findViewById(R.id.pay_options_gv);
        // The amount grid has five options and the third reads "30元"; picking it puts the bare
        // number into the amount field.
        waitFor(() -> options.getChildCount() == 5);
        assertEquals("30元", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(2).performClick();
        assertEquals("30", text(a, R.id.pay_money_et));
        tap(a, R.id.to_pay_tv);
        assertEquals("支付结果:未支付", waitForToast());
        assertFalse(a.isFinishing());
        Store.Order order = store.orders.values().stream().filter(o -> o.userId.equals(me.account)).findFirst().get();
        // The entered 30 is stored with two decimal places as 30.00.
        assertEquals("30.00", order.money.toPlainString());
        assertEquals("1", order.payType);
        assertFalse(order.paid);
    }

    @Test
    public void theOnlyChannelWeChatOrdersWithWeChat() {
        store.aliPay = false;
        try {
            Activity a = Robolectric.buildActivity(PayCenterActivity.class).setup().get();
            ListView channels = channels(a);
            waitFor(() -> channels.getChildCount() == 1);
            // The one channel row is tapped so WeChat is the chosen channel.
            channels.getChildAt(0).findViewById(R.id.pay_method_ll).performClick();
            type(a, R.id.pay_money_et, "10");
            tap(a, R.id.to_pay_tv);
            waitForToast();
            Store.Order order = store.orders.values().stream().filter(o -> o.userId.equals(me.account)).findFirst().get();
            assertEquals("2", order.payType);
        } finally {
            store.aliPay = true;
        }
    }

    @Test
    public void topUpWithoutAChannelIsRefused() {
        store.aliPay = store.weiXinPay = false;
        try {
            Activity a = Robolectric.buildActivity(PayCenterActivity.class).setup().get();
            assertEquals(0, channels(a).getCount());
            type(a, R.id.pay_money_et, "10");
            tap(a, R.id.to_pay_tv);
            // With no channel the refusal is shown at once, with no wait and no order.
            assertEquals("无可用支付方式", toastText());
        } finally {
            store.aliPay = store.weiXinPay = true;
        }
    }
}
