/*
 * Drives the team red packet screen for a three-member team and a 50.00 balance. The type toggle
 * switches between a random total and a fixed amount for each member. Counts and amounts are
 * checked in order, and the keypad sends the packet and debits the account.
 */
package com.netease.nim.demo.redpacket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.nim.demo.R;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.im.ImCloud;
import standin.server.Store;

public class SendTeamEnvelopeActivityTest extends RedPacketTestBase {
    private ImCloud.Team team;
    private Activity a;

    @Before
    public void open() {
        me.payPassword = "123456";
        me.balance = new BigDecimal("50.00");
        team = ImCloud.createTeam(me.account, "家人群");
        // Me plus two added members gives the member count of three shown on the screen.
        ImCloud.addMembers(team.id, Arrays.asList(user("小红").account, user("小刚").account));
        Intent intent = new Intent(app, SendTeamEnvelopeActivity.class)
                .putExtra("targetAccount", team.id).putExtra("count", 3);
        a = Robolectric.buildActivity(SendTeamEnvelopeActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.balance_tv).equals("当前钱包余额为50.00元，点击充值"));
    }

    private void put(String count, String amount) {
        ((EditText) a.findViewById(R.id.et_peak_num)).setText(count);
        ((EditText) a.findViewById(R.id.et_peak_amount)).setText(amount);
        clearToasts();
        a.findViewById(R.id.btn_putin).performClick();
    }

    @Test
    public void equalPacketsAreSentToTheTeam() {
        assertEquals("本群共3人", text(a, R.id.tv_group_member_num));
        // Tapping the type line turns the default random packet into an equal one, and the amount
        // label becomes the amount for each share.
        a.findViewById(R.id.tv_peak_type).performClick();
        assertEquals("单个金额", text(a, R.id.tv_peak_amount_icon));
        assertEquals("群里每个人收到固定金额，点击改为随机红包", text(a, R.id.tv_peak_type));
        // Three shares of 20 make 60, which is over the 50.00 balance, so the top-up offer shows.
        // Cancel dismisses it.
        put("3", "20");
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_balance_ll).getVisibility());
        a.findViewById(R.id.cancle_bt).performClick();
        put("3", "2");
        // In equal mode the pay dialog shows count times share, 3 × 2 = 6, which leaves 50.00 − 6
        // = 44.00.
        assertEquals("6", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvPayMoney));
        typePayPassword("123456");
        waitFor(a::isFinishing);
        assertEquals("红包发送成功", toastText());
        assertEquals(new BigDecimal("44.00"), me.balance);
        Store.Packet pk = store.packets.values().stream().reduce((x, y) -> y).get();
        assertEquals(team.id, pk.toId);
        assertEquals(1, pk.toType);
        // Equal packets are stored as packageType 0, with money being one share.
        assertEquals(0, pk.packageType);
        assertEquals(3, pk.count);
        // No message was typed, so the default greeting is stored.
        assertEquals("恭喜发财，大吉大利！", pk.msg);
    }

    @Test
    public void luckyIsTheDefaultAndCountsAreChecked() {
        // The count is checked before the amount, and zero is refused just like an empty count.
        put("", "5");
        assertEquals("请输入红包个数", toastText());
        put("0", "5");
        assertEquals("红包个数至少为1", toastText());
        put("2", "");
        assertEquals("请输入金额", toastText());
        put("2", ".");
        assertEquals("请输入金额", toastText());
        assertEquals("总金额", text(a, R.id.tv_peak_amount_icon));
        put("2", "5");
        typePayPassword("123456");
        waitFor(a::isFinishing);
        Store.Packet pk = store.packets.values().stream().reduce((x, y) -> y).get();
        assertEquals(1, pk.packageType);
        // In random mode the typed 5 is the total. It is stored with two decimals, since
        // BigDecimal equals checks scale.
        assertEquals(new BigDecimal("5.00"), pk.total);
        assertEquals(new BigDecimal("45.00"), me.balance);
    }
}
