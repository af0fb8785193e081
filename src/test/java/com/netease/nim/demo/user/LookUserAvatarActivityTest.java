/*
 * Checks that choosing an album picture on the avatar viewer uploads it and makes it the new
 * avatar. The test taps the title bar's right image to open the picture choice, then the album
 * option, and checks that a get-content intent goes out. It writes a picture to disk and returns
 * it as that intent's result. The uploaded address must then be the same on the server account and
 * on the IM user.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.sdk.ui.CustomTitlebar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;

public class LookUserAvatarActivityTest extends AppTestBase {

    @Test
    public void anAlbumPictureReplacesTheAvatar() throws Exception {
        // Storage permission is granted before launch so the album option goes ahead instead of
        // stopping to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, LookUserAvatarActivity.class).putExtra("urlOrPath", "");
        Activity activity = Robolectric.buildActivity(LookUserAvatarActivity.class, start).setup().get();
        ((CustomTitlebar) activity.findViewById(R.id.activity_ct)).rightImage.performClick();
        activity.findViewById(R.id.photo_album_tv).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = UserInfoActivityTest.writePicture(new File(app.getCacheDir(), "gallery/photo.jpg"));
        // The gallery result carries the picture as a file URI in its data, the way a picker
        // returns a chosen image; upload starts from this result.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("设置头像成功", waitForToast());
        String face = store.account(me.account).face;
        assertTrue(face, face.startsWith("http://img.gameservice.example/"));
        assertEquals(face, ImCloud.user(me.account).avatar);
    }
}
