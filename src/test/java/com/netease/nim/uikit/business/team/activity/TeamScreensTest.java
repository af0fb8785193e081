/*
 * Each test creates a team on ImCloud owned by `me` and opens one screen with the extras it reads.
 * It then drives the screen through its views and checks the toast, the result or started intent,
 * and the team's state. Requests from these screens complete asynchronously, so outcomes that
 * depend on them are awaited with waitFor or waitForToast. Checks made before any request read the
 * toast at once.
 */
package com.netease.nim.uikit.business.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.uikit.R;
import com.sdk.ui.CustomTitlebar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.im.ImCloud;
import standin.server.Store;
import standin.signin.SignIn;

/** The team screens the chat screens open: announcement, introduction, member search, QR card. */
public class TeamScreensTest extends AppTestBase {

    /**
     * Sets the screen class on the given intent, which keeps its extras, and returns the created,
     * started and resumed activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Clears old toasts first so the returned text, or null, comes only from this click and only
     * if it was shown at once.
     */
    private static String tap(Activity activity, int id) {
        clearToasts();
        activity.findViewById(id).performClick();
        return toastText();
    }

    @Test
    public void theAnnouncementIsSavedToTheTeam() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        // content prefills the editor with the current announcement; EXTRA_TID names the team to
        // update.
        Activity a = open(NewAdvancedTeamCreateAnnounceActivity.class, new Intent().putExtra("EXTRA_TID", team.id).putExtra("content", "旧公告"));
        assertEquals("旧公告", ((EditText) a.findViewById(R.id.team_announce_content)).getText().toString());
        ((EditText) a.findViewById(R.id.team_announce_content)).setText("周六早上九点集合");
        tap(a, R.id.action_bar_right_clickable_textview);
        // Saving updates the team, then finishes with RESULT_OK and a success toast.
        waitFor(a::isFinishing);
        assertEquals("更新成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("周六早上九点集合", team.announcement);
    }

    @Test
    public void anEmptyAnnouncementCannotBeSaved() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        Activity a = open(NewAdvancedTeamCreateAnnounceActivity.class, new Intent().putExtra("EXTRA_TID", team.id).putExtra("content", "旧公告"));
        ((EditText) a.findViewById(R.id.team_announce_content)).setText("");
        // Emptying the text disables the save button rather than showing a toast.
        assertFalse(a.findViewById(R.id.action_bar_right_clickable_textview).isEnabled());
    }

    @Test
    public void theIntroductionViewerShowsTheAnnouncement() {
        // type 1 shows the content under the announcement title.
        Activity a = open(LookTeamIntroductActivity.class, new Intent().putExtra("type", 1).putExtra("content", "周六早上九点集合"));
        assertEquals("群公告", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("周六早上九点集合", ((TextView) a.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aMemberFoundByIdOpensTheMembersCard() {
        Store.Account friend = SignIn.newUser(app, "小红");
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        // The friend must be a member for the search to find them.
        ImCloud.addMembers(team.id, java.util.Collections.singletonList(friend.account));
        Activity a = open(TeamMemberSearchActivity.class, new Intent().putExtra("teamId", team.id));
        ((EditText) a.findViewById(R.id.team_search_edittext)).setText(friend.account);
        tap(a, R.id.action_bar_right_clickable_textview);
        // The member lookup is asynchronous; peek waits without consuming the intent, which the
        // next line takes.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent card = shadowOf(a).getNextStartedActivity();
        // The started intent is replayed to open the member card, showing that it carries the
        // account.
        Activity member = Robolectric.buildActivity(AdvancedTeamMemberInfoActivity.class, card).setup().get();
        assertEquals(friend.account, ((TextView) member.findViewById(R.id.member_account_tv)).getText().toString());
    }

    @Test
    public void anEmptyIdOrSomeoneOutsideTheTeamIsNotFound() {
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        Activity a = open(TeamMemberSearchActivity.class, new Intent().putExtra("teamId", team.id));
        // An empty ID is refused at once with a toast.
        assertEquals("群成员ID号不能为空哦", tap(a, R.id.action_bar_right_clickable_textview));
        ((EditText) a.findViewById(R.id.team_search_edittext)).setText(SignIn.newUser(app, "小红").account);
        // A real account outside the team is refused only after the lookup, so its toast is
        // awaited, and no screen is started.
        tap(a, R.id.action_bar_right_clickable_textview);
        assertEquals("群成员不存在", waitForToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theQrCardShowsTheTeamAndIsSavedToThePhone() {
        // Saving needs the storage permission and mounted external storage; both are set up so
        // that only the save itself is tested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        // An empty icon string is passed, and the card still shows the name and the number.
        Activity a = open(TeamQrCodeActivity.class, new Intent().putExtra("teamId", team.id).putExtra("name", team.name).putExtra("icon", ""));
        assertEquals("周末球队", ((TextView) a.findViewById(R.id.my_nickname_tv)).getText().toString());
        assertEquals("群号:" + team.id, ((TextView) a.findViewById(R.id.my_number_tv)).getText().toString());
        ImageView qr = a.findViewById(R.id.qr_code_iv);
        // The code image is drawn asynchronously as a 240-pixel-wide bitmap.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240);

        ((CustomTitlebar) a.findViewById(R.id.activity_ct)).rightImage.performClick();
        // The title bar's right image opens the save sheet.
        assertEquals(View.VISIBLE, a.findViewById(R.id.save_to_phone_ll).getVisibility());
        assertEquals("图片已保存，可以去分享了", tap(a, R.id.save_to_phone_tv));
        // Saving closes the sheet again.
        assertEquals(View.GONE, a.findViewById(R.id.save_to_phone_ll).getVisibility());
        // The card is written as a non-empty PNG in the root of external storage.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertTrue(saved.length > 0 && saved[0].length() > 0);
    }

    @Test
    public void theQrCardSaveSaysItFailedWithoutMountedStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Same flow with storage unmounted: the save fails with a toast shown at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ImCloud.Team team = ImCloud.createTeam(me.account, "周末球队");
        Activity a = open(TeamQrCodeActivity.class, new Intent().putExtra("teamId", team.id).putExtra("name", team.name).putExtra("icon", ""));
        ((CustomTitlebar) a.findViewById(R.id.activity_ct)).rightImage.performClick();
        assertEquals("图片保存失败", tap(a, R.id.save_to_phone_tv));
    }
}
