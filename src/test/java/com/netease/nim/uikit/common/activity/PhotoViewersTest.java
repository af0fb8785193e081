/*
 * Checks that both photo viewers, LookUserAvatarActivity and LookPhotoActivity, load an image and
 * save it into the public Pictures directory, counting files there before and after. Storage is
 * mounted before each test, and one test unmounts it again to reach the failure path. The avatar
 * test walks through the runtime permission request before the save happens.
 */
package com.netease.nim.uikit.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.uikit.R;
import com.sdk.ui.CustomTitlebar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class PhotoViewersTest extends AppTestBase {

    /**
     * Image address that both viewers load; the tests only wait for some drawable to appear.
     */
    private static final String PHOTO = "http://api.example/QrCode?text=photo";

    @Before
    public void phoneStorageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static int savedPictures() {
        String[] names = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        // The Pictures directory may not exist yet, in which case list() gives null and the count
        // is 0.
        return names == null ? 0 : names.length;
    }

    @Test
    public void theAvatarIsSavedOnceStorageIsGranted() {
        // type 1 makes the avatar viewer hide its take-photo option.
        Intent start = new Intent(app, LookUserAvatarActivity.class).putExtra("urlOrPath", PHOTO).putExtra("type", 1);
        Activity activity = Robolectric.buildActivity(LookUserAvatarActivity.class, start).setup().get();
        waitFor(() -> ((ImageView) activity.findViewById(R.id.showImage_iv)).getDrawable() != null);
        ((CustomTitlebar) activity.findViewById(R.id.activity_ct)).rightImage.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.take_camera_tv).getVisibility());
        int before = savedPictures();
        activity.findViewById(R.id.save_to_phone_ll).performClick();
        // Without the permission, the click only asks for it: no toast and no file.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertNull(toastText());
        assertEquals(before, savedPictures());

        shadowOf(app).grantPermissions(asked);
        // After granting, the result is delivered by hand with code 1, and the save then
        // completes.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("图片已保存，可以去分享了", toastText());
        assertEquals(before + 1, savedPictures());
    }

    @Test
    public void aPhotoIsSavedFromItsLongPressSheet() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, LookPhotoActivity.class).putExtra("urlOrPath", PHOTO);
        Activity activity = Robolectric.buildActivity(LookPhotoActivity.class, start).setup().get();
        waitFor(() -> ((ImageView) activity.findViewById(R.id.showImage_iv)).getDrawable() != null);
        // A long press opens the action sheet that holds the save row.
        activity.findViewById(R.id.showImage_iv).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_selete_ll).getVisibility());
        int before = savedPictures();
        activity.findViewById(R.id.save_to_phone_ll).performClick();
        assertEquals("图片已保存，可以去分享了", toastText());
        assertEquals(before + 1, savedPictures());
    }

    @Test
    public void withoutMountedStorageBothViewersSayTheSaveFailed() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Both viewers are checked in turn, with toasts cleared each time so the text read belongs
        // to the current one.
        for (Class<? extends Activity> viewer : java.util.Arrays.asList(LookPhotoActivity.class, LookUserAvatarActivity.class)) {
            clearToasts();
            Activity activity = Robolectric.buildActivity(viewer, new Intent(app, viewer).putExtra("urlOrPath", PHOTO)).setup().get();
            waitFor(() -> ((ImageView) activity.findViewById(R.id.showImage_iv)).getDrawable() != null);
            // The save row is clicked directly, without opening its sheet first.
            activity.findViewById(R.id.save_to_phone_ll).performClick();
            assertEquals("图片保存失败", toastText());
        }
    }
}
