/*
 * Drives InvitePhoneContactListActivity against eleven installed phone contacts. open() installs
 * them before building the activity, so its contacts query sees them, and then waits until the
 * list has rows. The helpers read the ListView's child views, so they see only the rows currently
 * laid out. Each helper first runs the looper so pending list updates land. The tests cover pinyin
 * ordering with letter headers, the index bar, search, selection and the SMS invite intent.
 */
package com.netease.nim.demo.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.PhoneContacts;
import com.netease.nim.demo.R;
import com.sdk.ui.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InvitePhoneContactListActivityTest extends AppTestBase {

    private Activity activity;
    private ListView list;

    @Before
    public void open() {
        // There are eleven entries, including one whose name starts with digits. Clearing the
        // search later expects the adapter count back at eleven, so that entry is listed too.
        PhoneContacts.install("张伟:13800000001", "李娜:13800000002", "Bob:13900000003", "王芳:13800000004",
                "12345热线:12345", "刘洋:13800000005", "陈静:13800000006", "吴磊:13800000007", "徐明:13800000008",
                "杨光:13800000009", "赵敏:13800000010");
        activity = Robolectric.buildActivity(InvitePhoneContactListActivity.class).setup().get();
        list = activity.findViewById(R.id.myListMsg);
        waitFor(() -> list.getChildCount() > 0);
    }

    /** The rows on screen: "[letter header] name number". */
    private List<String> shown() {
        // waitFor with an always-true condition only runs queued work before the rows are read.
        waitFor(() -> true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView letter = row.findViewById(R.id.letter_tv);
            // A header shows only on the first row of each letter. For example, 刘洋 follows 李娜
            // under L with no header of its own.
            rows.add((letter.getVisibility() == View.VISIBLE ? "[" + letter.getText() + "] " : "")
                    + ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_content)).getText());
        }
        return rows;
    }

    private void tap(String name) {
        waitFor(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                // The click goes to the item_ll inside the row, not to the row itself.
                row.findViewById(R.id.item_ll).performClick();
                return;
            }
        }
        // The failure message lists the rows that were on screen, to show why the name was not
        // found.
        throw new AssertionError(name + " not on screen: " + shown());
    }

    /**
     * The title bar's right image opens the search field, and setting its text applies the filter.
     * Nothing waits here, so the shown() or tap() that follows does the waiting.
     */
    private void search(String text) {
        ((CustomTitlebar) activity.findViewById(R.id.activity_ct)).rightImage.performClick();
        ((EditText) activity.findViewById(R.id.sear_input_et)).setText(text);
    }

    /**
     * While contacts are chosen, the bar's number_tv gives how many.
     */
    private String sendBar() {
        return activity.findViewById(R.id.send_msg_ll).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.number_tv)).getText().toString() : "hidden";
    }

    @Test
    public void contactsAreListedByPinyinAndTheChosenOnesGetTheSmsInvite() {
        assertEquals("[B] Bob 13900000003", shown().get(0));
        assertEquals("[C] 陈静 13800000006", shown().get(1));
        assertEquals("[L] 李娜 13800000002", shown().get(2));
        assertEquals("刘洋 13800000005", shown().get(3));

        View bar = activity.findViewById(R.id.slideBar);
        // The bar is read as 27 equal slots. y = 22.5 slots is the middle of slot 22 counting from
        // 0, which with A in slot 0 is W.
        float w = bar.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap. x = 5 only needs to fall inside the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, w * 22.5f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, w * 22.5f, 0));
        // The tap scrolls the W section to the top of the list.
        assertEquals("[W] 王芳 13800000004", shown().get(0));

        tap("吴磊");
        tap("王芳");
        activity.findViewById(R.id.send_msg_ll).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers are joined by ';' in list order, not tap order. 吴磊 was tapped first, but 王芳's
        // number comes first.
        assertEquals("smsto:13800000004;13800000007", sms.getDataString());
        assertEquals("我正在使用聊天，一款为有共同兴趣爱好用户打造的聊天交友工具。http://app.example/ShareTo", sms.getStringExtra("sms_body"));
    }

    @Test
    public void searchFindsNamesPinyinPrefixesAndNumbers() {
        search("liu");
        assertEquals(List.of("[L] 刘洋 13800000005"), shown());
        search("0000004");
        assertEquals(List.of("[W] 王芳 13800000004"), shown());
        search("张");
        assertEquals(List.of("[Z] 张伟 13800000001"), shown());
        search("");
        // Clearing the search brings back all eleven contacts.
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void selectingAndUnselectingUpdateTheCounterAndTheSendBar() {
        assertEquals("hidden", sendBar());
        search("zhao");
        tap("赵敏");
        // Choosing a contact closes the search bar.
        assertEquals(View.GONE, activity.findViewById(R.id.sear_ll).getVisibility());
        tap("Bob");
        tap("陈静");
        assertEquals("3", sendBar());
        // Tapping a chosen contact again unselects it, so the count drops from 3 to 2. The list
        // order is unchanged, and Bob is still first.
        tap("Bob");
        assertEquals("2", sendBar());
        assertEquals("[B] Bob 13900000003", shown().get(0));
        activity.findViewById(R.id.send_msg_ll).performClick();
        // Only the two contacts still chosen go into the SMS.
        assertEquals("smsto:13800000006;13800000010", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("陈静");
        search("zhao");
        tap("赵敏");
        // Unselecting the last two leaves nothing chosen, and the bar hides again.
        assertEquals("hidden", sendBar());
    }
}
