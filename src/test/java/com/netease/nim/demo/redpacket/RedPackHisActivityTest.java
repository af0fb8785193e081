/*
 * Checks the received red packet history screen against 21 claimed packets in the Store. The first
 * load shows 20 rows, and pulling past the list's end asks for the next page. pullUp drives each
 * pull, and the test clears toasts between pulls so that each check reads the toast of one pull
 * only.
 */
package com.netease.nim.demo.redpacket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Store;

public class RedPackHisActivityTest extends RedPacketTestBase {

    /** Scrolls to the end of the list and pulls it up past its end. */
    private static void pullUp(Activity a, ListView list) {
        // Jumping to the last row and waiting until the list cannot scroll further down makes the
        // drag below a pull past the end, not a scroll.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
        View refresh = a.findViewById(R.id.smart_refresh_ly);
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The drag moves up from y 400 to y 100 at x 100, a 300-pixel pull, and all four events
        // share one timestamp.
        for (int i = 0; i < ys.length; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
    }

    @Test
    public void receivedPacketsLoadTwentyAtATimeUntilTheLastPage() {
        Store.Account red = user("小红");
        for (int i = 1; i <= 21; i++) {
            Store.Packet pk = packet(red, 0, me.account, 1, i + ".00", 1);
            Store.Claim c = new Store.Claim();
            c.packageId = pk.id;
            c.userId = me.account;
            c.fromUserId = red.account;
            c.money = pk.money.toPlainString();
            c.intoDate = "2024-02-10 08:00:0" + i % 10;
            pk.claims.add(c);
        }
        Activity a = Robolectric.buildActivity(RedPackHisActivity.class).setup().get();
        ListView list = a.findViewById(R.id.myListMsg);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("领取记录", text(a, R.id.tv_title));
        assertEquals(20, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小红的红包", text(first, R.id.tv_name));
        assertEquals("21.00元", text(first, R.id.tv_amount));

        String token = me.token;
        // With the token broken, the page request fails and shows the same toast as the end of the
        // list. The real token is restored afterwards.
        me.token = "expired";
        pullUp(a, list);
        assertEquals("暂无更多交易记录", waitForToast());
        me.token = token;
        clearToasts();
        pullUp(a, list);
        waitFor(() -> list.getAdapter().getCount() == 21);
        pullUp(a, list);
        // The toast of this pull is awaited and thrown away, so the last assertion reads only the
        // final pull's toast.
        waitForToast();
        clearToasts();
        pullUp(a, list);
        assertEquals("没有更多数据啦", waitForToast());
        assertEquals(21, list.getAdapter().getCount());
    }
}
