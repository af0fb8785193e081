/*
 * Shared red packet fixtures: accounts, packets written straight into the Store, and steps that
 * drive the UI. open shows the open dialog for a packet and waits for one of its three outcomes.
 * tapOpen taps and lets the animation time pass. claim runs both on a bare host activity and hands
 * back the intent of the screen that opens.
 */
package com.netease.nim.demo.redpacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.math.BigDecimal;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;
import standin.signin.SignIn;

/** Red packet tests: packets as the server keeps them, the pay keypad, the open dialog. */
public abstract class RedPacketTestBase extends AppTestBase {
    /**
     * It is static, so packet ids rp1, rp2 and so on stay unique across every test in one run.
     */
    private static int nextPacket = 1;

    protected Store.Account user(String nickName) {
        // The mobile number is "137" followed by the low eight digits of the nano clock, and every
        // account gets SignIn.PASSWORD.
        return store.createAccount("137" + System.nanoTime() % 100000000, SignIn.PASSWORD, nickName);
    }

    /** A packet as Pay/SentMoneyPackage stores it (money is each share for packageType 0, the total for 1). */
    protected Store.Packet packet(Store.Account from, int toType, String toId, int packageType, String money, int count) {
        Store.Packet pk = new Store.Packet();
        pk.id = "rp" + nextPacket++;
        pk.from = from.account;
        pk.toType = toType;
        pk.toId = toId;
        pk.packageType = packageType;
        pk.count = count;
        pk.msg = "恭喜发财";
        pk.money = new BigDecimal(money);
        // For packageType 0, money is one share, so money "2" with count 3 gives a total of 6. For
        // packageType 1, money is already the total. Nothing has been claimed yet, so remain
        // starts equal to total.
        pk.total = packageType == 0 ? pk.money.multiply(BigDecimal.valueOf(count)) : pk.money;
        pk.remain = pk.total;
        pk.sentAt = System.currentTimeMillis();
        store.packets.put(pk.id, pk);
        return pk;
    }

    /** Taps the digits on the pay password keypad that is showing. */
    protected static void typePayPassword(String digits) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridView keys = ShadowDialog.getLatestDialog().findViewById(R.id.KeyBordView);
        for (char c : digits.toCharArray()) {
            // Keys '1' to '9' sit at grid positions 0 to 8 and '0' sits at 10, so "105" taps
            // positions 0, 10 and 4.
            int position = c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getChildAt(position), position, position);
        }
    }

    /** The open dialog as a chat screen builds it for a packet message, shown on a host activity. */
    protected OpenRedPackDialog open(Activity host, Store.Packet pk, SessionTypeEnum session) {
        OpenRedPackDialog dialog = new OpenRedPackDialog(host, pk.id, pk.msg, session, pk.from, pk.toId, pk.packageType);
        dialog.show();
        // Opening ends in one of three ways: the packet panel shows, another screen starts, or a
        // toast appears. Waiting for any of them lets one helper serve every case.
        waitFor(() -> dialog.findViewById(R.id.red_ll).getVisibility() == View.VISIBLE
                || shadowOf(host).peekNextStartedActivity() != null || toastText() != null);
        return dialog;
    }

    /** Taps "open"; the claim goes out after the one-second animation. */
    protected static void tapOpen(Dialog dialog) {
        dialog.findViewById(R.id.iv_open_rp).performClick();
        // Advancing the main looper by one second runs the delayed claim.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens and claims the packet as the signed-in user; gives the detail screen's intent. */
    protected Intent claim(Store.Packet pk, SessionTypeEnum session) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        tapOpen(open(host, pk, session));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike the peek used while waiting.
        return shadowOf(host).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
