/*
 * Checks the wallet's bank cards. A card is added by number: the bank name is looked up from the
 * number and the card is saved. It then shows in the list with a masked number and that bank's
 * background, and a long press and confirm remove it. An unsupported number is refused. The picker
 * list marks the card whose id it was given, shows only the last four digits, and posts the card
 * that is tapped.
 */
package com.netease.nim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.BankCard;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import standin.server.Store;

public class BankCardTest extends WalletTestBase {

    /**
     * Reads a TextView inside one row of the list; rows are counted among the children the list
     * has laid out.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void cardIsRecognisedAddedListedAndRemoved() {
        me.realName = "张三";
        Activity cards = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
        ListView list = cards.findViewById(R.id.myListMsg);
        // The list fills in later, and its one starting row opens the add-card screen when
        // clicked.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals(AddCardActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

        Activity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // Tapping the bank name field looks up the bank for the typed number and fills it in when
        // found.
        type(add, R.id.number_tv, "6225880000000001");
        tap(add, R.id.bank_name_tv);
        waitFor(() -> text(add, R.id.bank_name_tv).equals("招商银行"));
        tap(add, R.id.confirm_tv);
        waitFor(add::isFinishing);
        assertEquals("添加卡成功", toastText());
        assertEquals("6225880000000001", me.cards.get(0).bankCode);

        // The list refreshes by itself; the new card takes row 0 and the starting row moves below
        // it.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("招商银行", rowText(list, 0, R.id.bank_name_tv));
        // Only the first and last four digits of the 16 are shown and the middle eight are
        // starred.
        assertEquals("6225********0001", rowText(list, 0, R.id.bank_num_tv));
        View card = list.getChildAt(0).findViewById(R.id.bank_ll);
        assertEquals(R.drawable.zs_bg, shadowOf(card.getBackground()).getCreatedFromResId());
        // A long press opens the delete confirmation, whose text names the bank and the masked
        // number.
        card.performLongClick();
        assertEquals("确定删除招商银行（6225********0001）这张卡么？", text(cards, R.id.desc_tv));
        tap(cards, R.id.confirm_delete_tv);
        assertEquals("删除成功", waitForToast());
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(me.cards.isEmpty());
    }

    @Test
    public void unknownCardNumberIsRefused() {
        Activity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // Refusals come in order: no number, a number no bank is found for, then no bank name,
        // because the failed lookup leaves the name empty.
        tap(add, R.id.confirm_tv);
        assertEquals("请输入银行卡号", toastText());
        type(add, R.id.number_tv, "9999990000000001");
        tap(add, R.id.bank_name_tv);
        assertEquals("暂不支持该银行卡", waitForToast());
        tap(add, R.id.confirm_tv);
        assertEquals("请输入银行名称", toastText());
        assertTrue(me.cards.isEmpty());
    }

    /**
     * Puts a card straight into the account's card list, so the picker test needs no add-card
     * screen.
     */
    private Store.Card card(long id, String bank, String number) {
        Store.Card c = new Store.Card();
        c.id = id;
        c.bank = bank;
        c.bankCode = number;
        c.cardType = "储蓄卡";
        me.cards.add(c);
        return c;
    }

    @Test
    public void pickingACardPostsIt() {
        card(901, "招商银行", "6225880000000001");
        card(902, "工商银行", "6222020000000002");
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The picker gets the id of the selected card, 901, as a long, so the first row starts
        // checked.
        Intent intent = new Intent(app, SelectCardListActivity.class).putExtra("selectCardId", 901L);
        Activity a = Robolectric.buildActivity(SelectCardListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.myListMsg);
        waitFor(() -> list.getChildCount() == 2);
        // Picker rows show "尾号" plus the last four digits and the card type, so 6222020000000002
        // shows as 0002.
        assertEquals("尾号0002储蓄卡", rowText(list, 1, R.id.bank_num_tv));
        // The full number of the second card must never be written to this activity's log tag.
        assertFalse(ShadowLog.getLogsForTag("SelectCardListActivity").stream().anyMatch(l -> l.msg.contains("6222020000000002")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.select_iv).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.select_iv).getVisibility());

        // Tapping the second card posts it right away and moves the check mark to it.
        list.getChildAt(1).findViewById(R.id.bank_ll).performClick();
        EventBus.getDefault().unregister(events);
        assertEquals(902, ((BankCard) events.posted.get(0)).getId());
        waitFor(() -> list.getChildAt(1).findViewById(R.id.select_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.select_iv).getVisibility());
    }
}
