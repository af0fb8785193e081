/*
 * Checks that the sex picker marks the saved sex and that a new choice is saved on the server and
 * the IM user. The change also reaches a profile screen that is already open.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.im.ImCloud;

public class SelectSexActivityTest extends AppTestBase {

    @Test
    public void theCheckFollowsTheSavedSexAndTheProfileHearsOfIt() {
        // Gender 2 is shown as the girl option, and 1 as the boy option after the click.
        ImCloud.user(me.account).gender = 2;
        // The profile is built before the picker and never rebuilt, so its sex label only changes
        // if it is told of the new choice while open.
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Activity activity = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.boy_check_iv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.girl_check_iv).getVisibility());

        activity.findViewById(R.id.boy_ll).performClick();
        assertEquals("更改成功", waitForToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boy_check_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.girl_check_iv).getVisibility());
        assertEquals(1, store.account(me.account).sex);
        assertEquals(1, ImCloud.user(me.account).gender);
        assertEquals("男", ((TextView) info.findViewById(R.id.user_sex_tv)).getText().toString());
    }
}
