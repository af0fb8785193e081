/*
 * Checks EnvelopeInfoActivity, the detail screen shown after claiming a packet, using
 * RedPacketTestBase's packet, claim, user and text helpers. claim takes a share as the signed-in
 * user and returns the intent for this screen. So when a test needs another user to claim, it
 * signs that user in, claims, and signs me back in before making its own claim.
 */
package com.netease.nim.demo.redpacket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.nim.demo.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;
import standin.server.Store;
import standin.signin.SignIn;

public class EnvelopeInfoActivityTest extends RedPacketTestBase {

    /**
     * The summary line fills in once the packet's records arrive, so non-empty text means the
     * screen has loaded.
     */
    private static Activity show(Intent intent) {
        Activity a = Robolectric.buildActivity(EnvelopeInfoActivity.class, intent).setup().get();
        waitFor(() -> !text(a, R.id.tv_rp_num).isEmpty());
        return a;
    }

    private static String row(Activity a, int position) {
        ListView list = a.findViewById(R.id.record_list_nlv);
        // Rows are built from the adapter rather than read from laid-out children, so positions
        // that are off screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_name) + " " + text(row, R.id.tv_amount);
    }

    @Test
    public void theDetailShowsTheTotalTheRecordsAndMyShare() {
        Store.Packet pk = packet(user("小红"), 0, me.account, 1, "8.88", 1);
        Activity a = show(claim(pk, SessionTypeEnum.P2P));
        assertEquals("小红", text(a, R.id.tv_username));
        assertEquals("恭喜发财", text(a, R.id.tv_bless));
        assertEquals("1个红包，共8.88元", text(a, R.id.tv_rp_num));
        assertEquals("8.88元", text(a, R.id.tv_rec_amount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_rec_amount).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tip_ll).getVisibility());
        assertEquals(1, ((ListView) a.findViewById(R.id.record_list_nlv)).getAdapter().getCount());
        // In a one-to-one packet my record shows a fixed label, while the team test shows the
        // nickname instead.
        assertEquals("我 8.88元", row(a, 0));
    }

    @Test
    public void aTeamPacketsRecordsGoByTeamDisplayNames() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "家人群");
        Store.Account red = user("小红");
        ImCloud.addMembers(team.id, Arrays.asList(red.account, user("小刚").account));
        // Gives the second user a team display name, which the record row must use instead of
        // their nickname.
        team.members.put(red.account, "红红");
        Store.Packet pk = packet(me, 1, team.id, 1, "1.00", 3);
        // The second user claims first, so their record is row 0 and mine is row 1.
        SignIn.signIn(app, red.mobile, SignIn.PASSWORD);
        claim(pk, SessionTypeEnum.Team);
        SignIn.signIn(app, me.mobile, SignIn.PASSWORD);
        Activity a = show(claim(pk, SessionTypeEnum.Team));

        String redShare = pk.claims.get(0).money, myShare = pk.claims.get(1).money;
        // Shares are random, so the only check is that the remainder plus both shares adds back to
        // 1.00.
        assertEquals(new BigDecimal("1.00"), pk.remain.add(new BigDecimal(redShare)).add(new BigDecimal(myShare)));
        // Two of the three shares are taken, and the remainder comes from the packet.
        assertEquals("2/3个红包被领取,共1.00元，还剩" + pk.remain + "元未被领取", text(a, R.id.tv_rp_num));
        assertEquals("红红 " + redShare + "元", row(a, 0));
        assertEquals("小明 " + myShare + "元", row(a, 1));
        assertEquals(myShare + "元", text(a, R.id.tv_rec_amount));
    }
}
