/*
 * Checks the profile screen. It shows the nickname, account, mobile and the IM user's sex, and its
 * rows open the nick, sex, QR code and avatar screens. Its sex choice is saved on the server and
 * the IM user, or the server's refusal is shown. A camera picture is uploaded and becomes the
 * avatar in the server account, the IM user and the preferences. `writePicture` is also used by
 * the avatar viewer's test to make a picture file.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;

public class UserInfoActivityTest extends AppTestBase {

    private UserInfoActivity activity;

    /**
     * Reads a TextView's text from the activity held in the field, so a test must build `activity`
     * first.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null when the click
     * started none.
     */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A camera or gallery picture: a 400x300 JPEG. */
    static File writePicture(File file) throws Exception {
        // Parent folders are created so a nested path such as "gallery/photo.jpg" under the cache
        // folder can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void showsTheProfileWithTheImSexAndOpensItsScreens() {
        // The IM user's gender and avatar are set before the screen is built, so the shown sex and
        // the avatar passed on come from there.
        ImCloud.user(me.account).gender = 2;
        ImCloud.user(me.account).avatar = "http://img.gameservice.example/face.jpg";
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("小明", text(R.id.nick_name_tv));
        assertEquals(me.account, text(R.id.user_id_tv));
        assertEquals(me.mobile, text(R.id.mobile_tv));
        assertEquals("女", text(R.id.user_sex_tv));
        assertEquals(UpdateUserNickActivity.class.getName(), tap(R.id.user_nick_ll).getComponent().getClassName());
        assertEquals(SelectSexActivity.class.getName(), tap(R.id.sex_ll).getComponent().getClassName());
        assertEquals(UserQrCodeActivity.class.getName(), tap(R.id.my_qr_code_ll).getComponent().getClassName());
        Intent avatar = tap(R.id.show_user_avatar_iv);
        assertEquals(LookUserAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        // The avatar viewer receives the current avatar address in its "urlOrPath" extra.
        assertEquals("http://img.gameservice.example/face.jpg", avatar.getStringExtra("urlOrPath"));
    }

    @Test
    public void theChosenSexIsSavedOrTheRefusalShown() {
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The sex choice here is made on the profile itself, with the girl and boy options inside
        // this screen.
        activity.findViewById(R.id.girl_tv).performClick();
        assertEquals("更改成功", waitForToast());
        assertEquals("女", text(R.id.user_sex_tv));
        assertEquals(2, store.account(me.account).sex);
        assertEquals(2, ImCloud.user(me.account).gender);

        clearToasts();
        // After the token is spoiled the boy choice fails on the server, and both the server and
        // IM values keep the earlier choice of 2.
        store.account(me.account).token = "expired";
        activity.findViewById(R.id.boy_tv).performClick();
        assertEquals("设置失败:登录已失效，请重新登录", waitForToast());
        assertEquals(2, store.account(me.account).sex);
        assertEquals(2, ImCloud.user(me.account).gender);
    }

    @Test
    public void aCameraPictureIsUploadedAndBecomesTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.user_avatar_ll).performClick();
        Intent camera = tap(R.id.take_camera_tv);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names where the photo must go; the test writes the picture there
        // itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output path starts with "/cache/", which is cut off and resolved under the cache
        // folder; for example "/cache/p.jpg" becomes cacheDir/p.jpg.
        writePicture(new File(activity.getCacheDir(), output.getPath().substring("/cache/".length())));
        // A camera result carries no data, since the photo is already at the output URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("设置头像成功", waitForToast());
        String face = store.account(me.account).face;
        assertTrue(face, face.startsWith("http://img.gameservice.example/"));
        // The last path part of the avatar address must be a file name held in the store's files,
        // which shows the picture was uploaded.
        assertTrue(store.files.containsKey(face.substring(face.lastIndexOf('/') + 1)));
        assertEquals(face, ImCloud.user(me.account).avatar);
        assertEquals(face, Preferences.getKeyAvatar());
    }
}
