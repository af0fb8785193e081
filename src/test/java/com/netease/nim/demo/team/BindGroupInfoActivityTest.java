/*
 * Covers the create-team screen. A gallery picture becomes the avatar, and the typed name enables
 * the create button. Creating uploads the avatar, makes a team in ImCloud owned by me, finishes
 * the screen and opens the team's info screen. A missing avatar or name is refused, and no team is
 * made.
 */
package com.netease.nim.demo.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.im.ImCloud;

public class BindGroupInfoActivityTest extends AppTestBase {

    private BindGroupInfoActivity activity;

    private String tapCreate(String name) {
        ((EditText) activity.findViewById(R.id.edit_login_account)).setText(name);
        clearToasts();
        // Toasts are cleared first, so the returned value is the toast this tap raised, or null if
        // it raised none.
        activity.findViewById(R.id.confirm_bt2).performClick();
        return toastText();
    }

    /** Picks a picture from the gallery, as the user does with the avatar's album button. */
    private void pickAvatar() throws Exception {
        File picture = new File(app.getCacheDir(), "team.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 300 × 200 PNG into the cache directory for the gallery to return.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.to_upload_iv).performClick();
        // Tapping the avatar opens a choice, and its album entry starts the gallery for a result.
        activity.findViewById(R.id.photo_album_tv).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery's answer carries the picture as a file Uri in the intent data.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void theGroupIsCreatedWithItsAvatarAndItsInfoOpens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(BindGroupInfoActivity.class).setup().get();
        pickAvatar();
        tapCreate("周末球队");
        waitFor(activity::isFinishing);
        assertEquals("创建成功", toastText());
        ImCloud.Team team = ImCloud.teamsOf(me.account).get(0);
        assertEquals("周末球队", team.name);
        assertEquals(me.account, team.owner);
        // The part of the icon URL after the image host prefix must name a file the Store
        // received.
        assertTrue(store.files.containsKey(team.icon.substring("http://img.gameservice.example/".length())));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedTeamInfoActivity.class.getName(), info.getComponent().getClassName());
        // Launching the started intent shows the new team's name and its id label.
        Activity infoScreen = Robolectric.buildActivity(AdvancedTeamInfoActivity.class, info).setup().get();
        assertEquals("周末球队", ((TextView) infoScreen.findViewById(R.id.team_name_tv)).getText().toString());
        assertEquals("群号:" + team.id, ((TextView) infoScreen.findViewById(R.id.team_id_tv)).getText().toString());
    }

    @Test
    public void aMissingNameOrAvatarIsRefused() {
        activity = Robolectric.buildActivity(BindGroupInfoActivity.class).setup().get();
        // With an empty name, the create button is disabled.
        assertFalse(activity.findViewById(R.id.confirm_bt2).isEnabled());
        // A name alone enables the button, but creation without an avatar is refused.
        assertEquals("请上传头像", tapCreate("周末球队"));
        ((EditText) activity.findViewById(R.id.edit_login_account)).setText("");
        assertFalse(activity.findViewById(R.id.confirm_bt2).isEnabled());
        // A refused creation leaves me with no team.
        assertEquals(0, ImCloud.teamsOf(me.account).size());
    }
}
