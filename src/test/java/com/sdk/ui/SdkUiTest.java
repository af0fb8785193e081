/*
 * Robolectric tests for the app's UI widgets, each run against a fresh plain Activity built in
 * setUp. They check that the title bar turns its XML attributes into shown or hidden views. They
 * check that the loading dialogs show a single dialog with their message and can be dismissed.
 * They also check that the loading layout's text ends in dots, and that the no-scroll grid
 * measures tall enough for every row.
 */
package com.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.MyProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkUiTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so dialogs shown
        // on it have a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void titlebarShowsWhatItsAttributesGive() {
        // Only a left image and a right text are given, so the left text view and the right image
        // view are expected to stay gone.
        CustomTitlebar bar = new CustomTitlebar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "钱包")
                .addAttribute(R.attr.left_button_image, "@drawable/zs")
                .addAttribute(R.attr.right_button_text, "明细")
                .build());
        TextView title = bar.findViewById(R.id.tv_title);
        assertEquals("钱包", title.getText().toString());
        assertEquals(View.VISIBLE, bar.leftImage.getVisibility());
        assertEquals(View.GONE, bar.leftText.getVisibility());
        assertEquals("明细", bar.rightText.getText().toString());
        assertEquals(View.GONE, bar.rightImage.getVisibility());

        // With no attributes at all, the title, the left image and the right text are all expected
        // to be gone.
        CustomTitlebar bare = new CustomTitlebar(activity);
        assertEquals(View.GONE, bare.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, bare.leftImage.getVisibility());
        assertEquals(View.GONE, bare.rightText.getVisibility());
    }

    @Test
    public void loadingDialogShowsItsMessageOnceAndDismisses() {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.showDialog("提交中");
        // ShadowDialog.getLatestDialog returns the last dialog Robolectric saw shown, which lets
        // the test reach the dialog's views.
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("提交中", ((TextView) first.findViewById(R.id.waiting_dialog_tv)).getText().toString());
        loading.showDialog("再次");
        // A second showDialog while one is showing must reuse it, so the latest dialog is still
        // the first one and the new message does not open another.
        assertEquals(first, ShadowDialog.getLatestDialog());
        loading.dismissDialog();
        assertFalse(loading.isShowing());

        MyProgressDialog progress = new MyProgressDialog(activity);
        progress.initDialog();
        assertTrue(progress.isShowing());
        // initDialog takes no message, so the dialog is expected to show the default loading text.
        assertEquals("加载中...", ((TextView) progress.getDialog().findViewById(R.id.waiting_dialog_tv)).getText().toString());
        progress.colseDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void loadingLayoutAppendsJumpingDots() {
        MyLoadingLayout layout = new MyLoadingLayout(activity);
        TextView text = layout.findViewById(R.id.loading_tv);
        // Only checks that the text ends in three dots right after construction, not how the dots
        // change later.
        assertTrue(text.getText().toString().endsWith("..."));
    }

    @Test
    public void noScrollGridTakesTheHeightOfAllItsRows() {
        NoScrollGridView grid = new NoScrollGridView(activity);
        grid.setNumColumns(1);
        String[] items = new String[30];
        java.util.Arrays.fill(items, "行");
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // The AT_MOST limit of 100 px is far below 30 rows, so a pass shows that the grid ignores
        // the limit and asks for its full content height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // One row measured at the same 400 px width gives the row height that the grid's total
        // must cover 30 times.
        View row = grid.getAdapter().getView(0, null, grid);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(grid.getMeasuredHeight() >= 30 * row.getMeasuredHeight());
    }
}
