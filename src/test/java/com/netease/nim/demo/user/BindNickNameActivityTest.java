/*
 * Covers the profile step after registration. An avatar chosen in the multi-image picker and a
 * nickname are saved to the account in the Store. Then the main screen opens and this one
 * finishes. The nickname is checked before the avatar.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class BindNickNameActivityTest extends AppTestBase {

    private Activity activity;

    private void open() {
        // Opens the screen as it is reached right after registration.
        activity = Robolectric.buildActivity(BindNickNameActivity.class,
                new Intent().putExtra("isFromRegister", true)).setup().get();
    }

    private String confirm(String nickname) {
        ((EditText) activity.findViewById(R.id.edit_login_account)).setText(nickname);
        // Clearing toasts first makes the returned toast the one this tap raised.
        clearToasts();
        activity.findViewById(R.id.confirm_bt2).performClick();
        return toastText();
    }

    @Test
    public void theAvatarAndNicknameAreSavedThenTheMainScreenOpens() throws Exception {
        open();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.to_upload_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(app.getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 × 300 JPEG is written and returned as the picker's only selection.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

        confirm("小红");
        waitFor(activity::isFinishing);
        assertEquals("完善成功", toastText());
        assertEquals("小红", store.account(me.account).nickName);
        // The uploaded avatar leaves a non-empty face on the account.
        assertFalse(store.account(me.account).face.isEmpty());
        // Success starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingNicknameOrAvatarIsRefused() {
        open();
        // An empty nickname is refused first, then a nickname without an avatar.
        assertEquals("请输入昵称", confirm(""));
        assertEquals("请上传头像", confirm("小红"));
        // Neither refusal finishes the screen.
        assertFalse(activity.isFinishing());
    }
}
