package com.netease.nim.demo.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.nim.demo.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;
import standin.server.Store;
import standin.signin.SignIn;

public class OpenRedPackDialogTest extends RedPacketTestBase {
    private Store.Account sender;
    private Activity chat;

    @Before
    public void host() {
        sender = user("小红");
        // A plain Activity is enough as host, since the dialog starts the detail screen from it.
        chat = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anUnclaimedPacketOpensWithTheAnimationAndLeadsToTheDetail() {
        Store.Packet pk = packet(sender, 0, me.account, 1, "6.66", 1);
        OpenRedPackDialog dialog = open(chat, pk, SessionTypeEnum.P2P);
        // The loading layer is hidden once the packet's state has arrived.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.loading_ll).getVisibility());
        assertEquals("小红", text(dialog.findViewById(R.id.red_ll), R.id.tv_name));
        assertEquals("恭喜发财", text(dialog.findViewById(R.id.red_ll), R.id.tv_tip));
        ImageView openButton = dialog.findViewById(R.id.iv_open_rp);
        assertEquals(View.VISIBLE, openButton.getVisibility());
        // The drawable is taken before the click so the same animation can be checked after it.
        AnimationDrawable animation = (AnimationDrawable) openButton.getDrawable();
        openButton.performClick();
        assertTrue(animation.isRunning());
        // Advances the main looper by one second of fake time so the delayed steps after the
        // animation runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Peeks rather than takes, so the intent is still there to be examined below.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertFalse(animation.isRunning());
        assertFalse(dialog.isShowing());
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(EnvelopeInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pk.id, detail.getStringExtra("rpId"));
        assertEquals("小红", detail.getStringExtra("nickName"));
        // Type 0 goes with the one-to-one session.
        assertEquals(0, detail.getIntExtra("type", -1));
        // The whole 6.66 share is credited to my balance.
        assertEquals(new BigDecimal("6.66"), me.balance);
    }

    @Test
    public void claimedExpiredAndEmptyPacketsCannotBeOpened() {
        Store.Packet claimed = packet(sender, 0, me.account, 1, "1.00", 1);
        claim(claimed, SessionTypeEnum.P2P);
        open(chat, claimed, SessionTypeEnum.P2P);
        assertEquals(claimed.id, shadowOf(chat).getNextStartedActivity().getStringExtra("rpId"));

        Store.Packet expired = packet(sender, 0, me.account, 1, "1.00", 1);
        // Moving sentAt back by one full lifetime makes the packet expire.
        expired.sentAt -= Store.PACKET_LIFETIME_MS;
        View shown = open(chat, expired, SessionTypeEnum.P2P).findViewById(R.id.red_ll);
        assertEquals("这个红包已经过期了", text(shown, R.id.tv_no_rp));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.iv_open_rp).getVisibility());

        ImCloud.Team team = ImCloud.createTeam(sender.account, "家人群");
        Store.Account other = user("小刚");
        ImCloud.addMembers(team.id, Arrays.asList(me.account, other.account));
        Store.Packet empty = packet(sender, 1, team.id, 0, "1.00", 1);
        SignIn.signIn(app, other.mobile, SignIn.PASSWORD);
        // The other member takes the only share, so nothing is left for me.
        claim(empty, SessionTypeEnum.Team);
        SignIn.signIn(app, me.mobile, SignIn.PASSWORD);
        shown = open(chat, empty, SessionTypeEnum.Team).findViewById(R.id.red_ll);
        assertEquals("手慢了，红包派完了", text(shown, R.id.tv_no_rp));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.iv_open_rp).getVisibility());
        // The link to others' records still leads to the detail, with team type 1 and the team id.
        shown.findViewById(R.id.tv_look_others).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("type", -1));
        assertEquals(team.id, detail.getStringExtra("toAccount"));
    }

    @Test
    public void aSecondClaimIsRefused() {
        Store.Packet pk = packet(sender, 0, me.account, 1, "3.00", 1);
        // Both dialogs are opened before either one claims, so both show the open button.
        OpenRedPackDialog first = open(chat, pk, SessionTypeEnum.P2P);
        OpenRedPackDialog second = open(chat, pk, SessionTypeEnum.P2P);
        tapOpen(first);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        tapOpen(second);
        // The server refuses the repeat claim, and the toast shows its reason.
        assertEquals("领取失败:你已经领过这个红包了", waitForToast());
        // The balance and the claim list reflect only the first claim.
        assertEquals(new BigDecimal("3.00"), me.balance);
        assertEquals(1, pk.claims.size());
    }
}
