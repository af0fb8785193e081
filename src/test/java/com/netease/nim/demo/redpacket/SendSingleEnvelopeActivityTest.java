/*
 * Drives the one-to-one red packet screen for an account with a pay password and a 100.00 balance.
 * The amount is checked while typing and on tap. A balance short of the amount offers a top-up. A
 * correct keypad password sends the packet, finishes the screen and debits the Store account.
 */
package com.netease.nim.demo.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.nim.demo.R;
import com.netease.nim.demo.wallet.PayCenterActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Store;

public class SendSingleEnvelopeActivityTest extends RedPacketTestBase {
    private Store.Account friend;
    private Activity a;

    @Before
    public void open() {
        me.payPassword = "123456";
        me.balance = new BigDecimal("100.00");
        friend = user("小红");
        Intent intent = new Intent(app, SendSingleEnvelopeActivity.class).putExtra("targetAccount", friend.account);
        a = Robolectric.buildActivity(SendSingleEnvelopeActivity.class, intent).setup().get();
        // Waiting for the balance line makes sure the balance request has returned before any test
        // taps.
        waitFor(() -> text(a, R.id.balance_tv).equals("当前钱包余额为100.00元，点击充值"));
    }

    private void put(String amount) {
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
        // Clearing toasts first means toastText afterwards reads only the toast this tap raised.
        clearToasts();
        a.findViewById(R.id.btn_putin).performClick();
    }

    @Test
    public void aRedPacketIsSentToTheUserWithThePayPassword() {
        ((EditText) a.findViewById(R.id.et_amount)).setText("100001");
        // The limit message shows while the amount is being typed, without tapping send.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pop_message).getVisibility());
        assertEquals("单个金额不能超过100000", text(a, R.id.pop_message));
        ((EditText) a.findViewById(R.id.et_message)).setText("新年快乐");
        put("8.88");
        assertEquals(View.GONE, a.findViewById(R.id.pop_message).getVisibility());
        assertEquals("8.88", text(a, R.id.tv_amount));
        typePayPassword("123456");
        waitFor(a::isFinishing);
        assertEquals("红包发送成功", toastText());
        // 100.00 − 8.88 = 91.12. BigDecimal equals also compares scale, so the balance must keep
        // two decimals.
        assertEquals(new BigDecimal("91.12"), me.balance);
        // Takes the last packet in the map's iteration order as the one just sent.
        Store.Packet pk = store.packets.values().stream().reduce((x, y) -> y).get();
        assertEquals(friend.account, pk.toId);
        assertEquals("新年快乐", pk.msg);
        // A single packet is stored as packageType 1 with one share and toType 0.
        assertEquals(1, pk.packageType);
        assertEquals(1, pk.count);
        assertEquals(0, pk.toType);
    }

    @Test
    public void emptyAmountTooLittleBalanceAndWrongPasswordSendNothing() {
        put("");
        assertEquals("请输入金额", toastText());
        // A lone dot counts as no amount.
        put(".");
        assertEquals("请输入金额", toastText());
        // 150 is more than the 100.00 balance, so the top-up offer shows instead of the keypad.
        put("150");
        View offer = a.findViewById(R.id.show_balance_ll);
        assertEquals(View.VISIBLE, offer.getVisibility());
        a.findViewById(R.id.confirm_bt).performClick();
        assertEquals(View.GONE, offer.getVisibility());
        Intent topUp = shadowOf(a).getNextStartedActivity();
        assertEquals(PayCenterActivity.class.getName(), topUp.getComponent().getClassName());
        // The top-up screen receives the amount exactly as it was typed.
        assertEquals("150", topUp.getStringExtra("amount"));

        put("10");
        typePayPassword("111111");
        assertEquals("红包发送失败支付密码错误", waitForToast());
        assertFalse(a.isFinishing());
        // A wrong password leaves the balance and the packets untouched, and the screen stays
        // open.
        assertEquals(new BigDecimal("100.00"), me.balance);
        assertFalse(store.packets.values().stream().anyMatch(pk -> pk.toId.equals(friend.account)));
    }
}
