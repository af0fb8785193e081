/*
 * Tests sending a user card to a team. open() starts SelectTeamToShareActivity with the card's
 * account as the sentId extra, then runs the looper so the team list loads. Teams are created in
 * ImCloud before or after opening. The outcome is read back from ImCloud's messages, from toasts
 * and from whether the activity finishes.
 */
package com.netease.nim.demo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;

public class SelectTeamToShareActivityTest extends AppTestBase {

    private SelectTeamToShareActivity activity;

    private ListView open(String sentId) {
        Intent intent = new Intent(app, SelectTeamToShareActivity.class).putExtra("sentId", sentId);
        activity = Robolectric.buildActivity(SelectTeamToShareActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity.findViewById(R.id.group_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myCardIsSentToTheTappedTeam() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        ListView list = open(me.account);
        assertEquals("周末球队", text(list.getChildAt(0), R.id.contact_team_name_tv));
        // The row after the teams is a count row, not a team, and it is disabled.
        assertEquals("1个群聊", text(list.getChildAt(1), R.id.letter_tv));
        assertFalse(list.getAdapter().isEnabled(1));

        shadowOf(list).performItemClick(0);
        // The activity finishes only after the send succeeds.
        waitFor(activity::isFinishing);
        assertEquals("发送成功", toastText());
        ImCloud.Message card = ImCloud.messages(team.id).get(0);
        assertEquals("card", card.type);
        // The card message carries the sent account in its content.
        assertTrue(card.content.contains(me.account));
    }

    @Test
    public void withoutTeamsTheEmptyViewAndItsToastShowUntilATeamIsMade() {
        ListView list = open(me.account);
        assertEquals("您还没有加入任何群", toastText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata_layout_ll).getVisibility());
        // With no teams the list is empty, with not even the count row.
        assertEquals(0, list.getCount());
        ImCloud.createTeam(me.account, "读书会");
        // The screen picks up a team made after it opened. A count of 2 means the team row plus
        // the count row.
        waitFor(() -> list.getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.nodata_layout_ll).getVisibility());
    }

    @Test
    public void aFailedSendShowsTheServersMessage() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        // An account that does not exist makes the send fail.
        ListView list = open("nobody");
        shadowOf(list).performItemClick(0);
        assertEquals("失败名片用户不存在", waitForToast());
        assertFalse(activity.isFinishing());
        // On failure, nothing is stored in the team's messages.
        assertEquals(0, ImCloud.messages(team.id).size());
    }
}
