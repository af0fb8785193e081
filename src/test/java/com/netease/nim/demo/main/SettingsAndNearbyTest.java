/*
 * Opens SettingsActivity and NearPersonActivity on their own and checks each one's title bar text.
 * It also checks that the title bar's back image finishes the screen.
 */
package com.netease.nim.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.main.activity.SettingsActivity;
import com.netease.nim.demo.user.NearPersonActivity;
import com.sdk.ui.CustomTitlebar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNearbyTest {

    /**
     * Works for any screen whose CustomTitlebar has id activity_ct. The title is looked up inside
     * that title bar.
     */
    private static void opensWithTitleAndGoesBack(Class<? extends Activity> screen, String title) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        CustomTitlebar titlebar = a.findViewById(R.id.activity_ct);
        assertEquals(title, ((TextView) titlebar.findViewById(R.id.tv_title)).getText().toString());
        titlebar.leftImage.performClick();
        // isFinishing turns true once the back image has called finish.
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsAndNearbyScreensShowTheirTitleBarsAndGoBack() {
        opensWithTitleAndGoesBack(SettingsActivity.class, "设置");
        opensWithTitleAndGoesBack(NearPersonActivity.class, "附近的人");
    }
}
