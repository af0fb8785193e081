/*
 * Exercises MainActivity's two tabs through the views a user taps. AppTestBase supplies the
 * signed-in user me, app, store and waitFor. opens() taps a view and takes the next intent
 * Robolectric recorded, so each check sees exactly one started screen, or null when the tap
 * started nothing. The wallet test is a full round trip: a blocked wallet tap shows a dialog,
 * confirming leads to RealNameAuthActivity, and submitting that form must update the mine tab
 * before the wallet rows open. The friend circle test builds its own activity without the main
 * screen.
 */
package com.netease.nim.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.demo.friendcircle.FriendCircleActivity;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.activity.SettingsActivity;
import com.netease.nim.demo.square.SquareReleaseActivity;
import com.netease.nim.demo.user.NearPersonActivity;
import com.netease.nim.demo.user.RealNameAuthActivity;
import com.netease.nim.demo.user.ScanCodeActivity;
import com.netease.nim.demo.user.UserInfoActivity;
import com.netease.nim.demo.user.UserQrCodeActivity;
import com.netease.nim.demo.wallet.BindAlipayAccountActivity;
import com.netease.nim.demo.wallet.WalletActivity;
import com.sdk.ui.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import standin.im.ImCloud;
import standin.server.ApiServer;

public class MainActivityTest extends AppTestBase {

    private Activity main;

    /**
     * The intent comes from the package manager, so the test also checks that the manifest's
     * launcher entry is MainActivity.
     */
    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void tapTab(String title) {
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Tabs are found by their visible title. A title that matches nothing clicks nothing,
            // and the test then fails only at the next assertion.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) bar.getChildAt(i).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the row and gives the screen it opened (or the action it asked for), or null. */
    private String opens(int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // An intent with no component is implicit, so its action is returned instead. For example,
        // a permission request gives REQUEST_PERMISSIONS. getNextStartedActivity consumes the
        // intent, so each call sees only what its own tap started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void theLauncherShowsTheFindTabAndTheMineTabOnATap() {
        launch();
        // The find tab is the one shown at launch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_tab_fragment).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_tab_fragment).getVisibility());
        tapTab("我的");
        assertEquals(View.GONE, main.findViewById(R.id.find_tab_fragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_tab_fragment).getVisibility());
        assertEquals("小明", text(R.id.nick_name_tv));
        // The user id line shows the signed-in account.
        assertEquals(me.account, text(R.id.user_id_tv));
        assertEquals("当前版本: V1.0.0", text(R.id.versionName_tv));
        tapTab("发现");
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_tab_fragment).getVisibility());
    }

    @Test
    public void findTabRowsOpenTheirScreensAndTheScannerWaitsForTheCamera() {
        launch();
        assertEquals(NearPersonActivity.class.getName(), opens(R.id.near_person_ll));
        assertEquals(FriendCircleActivity.class.getName(), opens(R.id.friend_circle_ll));
        // Without the camera permission, the scanner row only asks for it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", opens(R.id.scanCode_ll));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same row opens the scanner.
        assertEquals(ScanCodeActivity.class.getName(), opens(R.id.scanCode_ll));
        // No WeChat is installed, so the invite goes nowhere and the tab stays.
        assertNull(opens(R.id.invite_wx));
    }

    @Test
    public void mineTabRowsOpenTheirScreensAndTheWalletWaitsForRealNameAuthentication() {
        launch();
        tapTab("我的");
        assertEquals("未认证", text(R.id.is_auth_tip));
        assertEquals(UserInfoActivity.class.getName(), opens(R.id.user_info_ll));
        assertEquals(UserQrCodeActivity.class.getName(), opens(R.id.show_user_qrcode_iv));
        assertEquals(SettingsActivity.class.getName(), opens(R.id.setting_ll));
        // Both wallet rows start nothing while the account is not authenticated.
        assertNull(opens(R.id.money_ll));
        assertNull(opens(R.id.alipay_ll));
        // getLatestDialog returns the dialog from the most recent tap, the alipay row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView confirm = dialog.findViewById(R.id.confirm_bt);
        assertEquals("去认证", confirm.getText().toString());
        // Confirming both closes the dialog and starts the auth screen.
        confirm.performClick();
        assertFalse(dialog.isShowing());
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(RealNameAuthActivity.class.getName(), auth.getComponent().getClassName());

        // The auth screen is built from the recorded intent, so it gets whatever extras
        // MainActivity sent.
        Activity authScreen = Robolectric.buildActivity(RealNameAuthActivity.class, auth).setup().get();
        ((EditText) authScreen.findViewById(R.id.name_et)).setText("张三");
        ((EditText) authScreen.findViewById(R.id.number_et)).setText("11010519491231002X");
        authScreen.findViewById(R.id.confirm_bt).performClick();
        // The mine tab updates on its own after the form is sent, and waitFor runs the looper
        // until the status text changes.
        waitFor(() -> text(R.id.is_auth_tip).equals("已认证"));
        assertEquals(WalletActivity.class.getName(), opens(R.id.money_ll));
        assertEquals(BindAlipayAccountActivity.class.getName(), opens(R.id.alipay_ll));
        // Once authenticated, the status row opens the auth screen again.
        assertEquals(RealNameAuthActivity.class.getName(), opens(R.id.is_auth_ll));
    }

    @Test
    public void theMineTabReloadsTheAvatarWhenItChanges() {
        launch();
        tapTab("我的");
        ImageView avatar = main.findViewById(R.id.user_avatar_iv);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image is stored under the name that the new avatar URL on ApiServer's image host
        // points at.
        store.files.put("new.png", png.toByteArray());
        ImCloud.user(me.account).avatar = "http://" + ApiServer.IMAGE_HOST + "/new.png";
        // The tab reloads the avatar when this EventBus message arrives.
        EventBus.getDefault().post("UPDATE_AVATAR_SUCCESS");
        // Passes once the drawable is a bitmap that was not created from default_avatar, which
        // means the downloaded image is showing.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
    }

    @Test
    public void theFriendCircleOpensAFriendCirclePost() {
        Activity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        ((CustomTitlebar) circle.findViewById(R.id.activity_ct)).rightText.performClick();
        Intent post = shadowOf(circle).getNextStartedActivity();
        assertEquals(SquareReleaseActivity.class.getName(), post.getComponent().getClassName());
        // The default of 1 makes the check fail if the extra is missing, since the expected value
        // is 0.
        assertEquals(0, post.getIntExtra("type", 1));
    }
}
