/*
 * Checks the update screen, which is built from an "updateInfo" JSON extra holding the APK
 * address, notes, version and a forced flag. Tapping update downloads the APK with a progress bar
 * that is hidden when done. It then asks for leave to install unknown apps, and after that starts
 * an APK install through the app's file provider and finishes. If the screen is closed
 * mid-download, the download still ends but shows no toast and starts nothing. A forced update
 * hides exit and ignores back.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.UpdateInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.server.ApiServer;

public class VersionUpdateActivityTest extends AppTestBase {

    private ActivityController<VersionUpdateActivity> controller;
    private boolean downloaded;

    /**
     * The `isUpdate` value goes into the JSON unquoted: 1 builds a forced update and 0 an optional
     * one. The controller is kept so a test can drive the later lifecycle steps.
     */
    private Activity open(int isUpdate) {
        Intent intent = new Intent(app, VersionUpdateActivity.class).putExtra("updateInfo", "{\"apkUrl\":\"" + ApiServer.APK_URL
                + "\",\"content\":\"修复已知问题\",\"version\":\"1.1.0\",\"isUpdate\":" + isUpdate + "}");
        controller = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Progress is posted on the default EventBus, and the flag turns true once the downloaded byte
     * count equals the total; it is the only sign the download ended after the screen is gone.
     */
    @Subscribe
    public void onProgress(UpdateInfo info) {
        downloaded = info.getDownlaodedBytes() == info.getTotalBytes();
    }

    /**
     * A down and an up event are both sent to the decor view, since back handling acts on a full
     * key press.
     */
    private static void pressBack(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theApkIsDownloadedWithProgressThenInstalled() throws Exception {
        Activity activity = open(0);
        assertEquals("版本号：V1.1.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("修复已知问题", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        activity.findViewById(R.id.tv_update).performClick();
        assertEquals("下载成功", waitForToast());
        assertTrue(((SeekBar) activity.findViewById(R.id.progresss)).getProgress() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_seekbar).getVisibility());

        // The manifest must ask for the install permission; without it the unknown-sources
        // settings screen could not grant installs.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        // Installing is not yet allowed, so the first intent after the download goes to the
        // settings screen for unknown app sources.
        Intent allow = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Installs are allowed before the result comes back, so the screen goes on to start the
        // install intent.
        shadowOf(activity).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.netease.nim.demo.fileProvider", install.getData().getAuthority());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadEndingAfterTheScreenClosedNeitherToastsNorInstalls() {
        EventBus.getDefault().register(this);
        Activity activity = open(0);
        activity.findViewById(R.id.tv_update).performClick();
        activity.findViewById(R.id.tv_exit).performClick();
        // The screen is closed and destroyed while the download is still running, so the download
        // ends after the activity is gone.
        controller.pause().stop().destroy();
        waitFor(() -> downloaded);
        assertNull(toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aForcedUpdateHidesExitAndKeepsBackFromLeaving() {
        // The forced screen must survive a back press while the optional one finishes on it.
        Activity forced = open(1);
        assertEquals(View.GONE, forced.findViewById(R.id.tv_exit).getVisibility());
        pressBack(forced);
        assertFalse(forced.isFinishing());
        Activity optional = open(0);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tv_exit).getVisibility());
        pressBack(optional);
        assertTrue(optional.isFinishing());
    }
}
