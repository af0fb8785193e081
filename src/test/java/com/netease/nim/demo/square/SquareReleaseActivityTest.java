/*
 * Tests the post composer for the two kinds it takes through the "type" extra. With 0 it shows
 * chosen pictures in a grid with an add tile; with 1 it sends text alone. Pictures come back from
 * the picker's result and are compressed into luban_disk_cache, then uploaded to the Store on
 * release. The post is then saved, and the screen posts a success string on EventBus, which this
 * test records. Picture counts are read from the grid adapter, which holds the pictures plus the
 * add tile.
 */
package com.netease.nim.demo.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.sdk.ui.CustomTitlebar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Store;

public class SquareReleaseActivityTest extends AppTestBase {

    private Activity activity;
    private RecyclerView grid;
    /**
     * Holds the last string posted on EventBus, which is the screen's release announcement.
     */
    private String released;

    @Subscribe
    public void onRelease(String event) {
        released = event;
    }

    @Before
    public void listen() {
        // Each test instance subscribes before its test and unsubscribes after, so an old instance
        // never receives a later test's event.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private void open(int type) {
        activity = Robolectric.buildActivity(SquareReleaseActivity.class, new Intent().putExtra("type", type)).setup().get();
        grid = activity.findViewById(R.id.rcv_img);
        // Once built, the grid shows at least the add tile.
        waitFor(() -> grid.getChildCount() > 0);
    }

    private void tapTile(int index) {
        waitFor(() -> grid.getChildCount() > index);
        // A second tap comes later than the double-tap timeout of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = grid.getChildAt(index);
        // Aims at the middle of the tile, using its position inside the grid.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up with the same timestamp make an instant tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the "add" tile and picks two pictures of the phone in the picker, after the given files. */
    private void pickTwoPhotos(String... before) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tile 0 is the add tile while no picture is chosen.
        tapTile(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));
        // The given paths go first, then two solid 60 × 40 JPEGs, one red and one blue. The picker
        // therefore returns the given paths plus two more.
        ArrayList<String> paths = new ArrayList<>(List.of(before));
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = new File(app.getFilesDir(), "DCIM_" + color + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Three adapter items mean two pictures plus the add tile. A path that cannot be read is
        // dropped, so the same wait also holds when a missing file was passed.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    /**
     * Types the text and taps the title bar's right text, which releases the post.
     */
    private void release(String text) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        clearToasts();
        ((CustomTitlebar) activity.findViewById(R.id.activity_ct)).rightText.performClick();
    }

    private List<Store.Post> myPosts() {
        return store.posts.stream().filter(p -> p.userId.equals(me.account)).collect(Collectors.toList());
    }

    /** The image URLs a post's content lists. */
    private static List<String> images(Store.Post post) {
        // post.content is JSON whose imageList holds the uploaded image URLs.
        return JSON.parseArray(JSON.parseObject(post.content).getString("imageList"), String.class);
    }

    @Test
    public void aFriendCirclePostWithTwoPhotosIsUploadedAndReleased() throws Exception {
        open(0);
        pickTwoPhotos();
        release("周末爬山");
        waitFor(activity::isFinishing);
        assertEquals("发布成功", toastText());
        assertEquals("RELEASE_FRIEND_CIRCLE_SUCCESS", released);
        Store.Post post = myPosts().get(0);
        // Type 0 saves range "0" and contentType "1", with the text as the title.
        assertEquals("0", post.range);
        assertEquals("1", post.contentType);
        assertEquals("周末爬山", post.title);
        List<String> urls = images(post);
        assertEquals(2, urls.size());
        // The last path segment of each URL must name a file the Store received.
        for (String url : urls) assertTrue(store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void aPictureThatCannotBeCompressedIsLeftOutAndTheOthersShown() throws Exception {
        open(0);
        // a picture deleted from the phone after it was picked
        pickTwoPhotos(new File(app.getFilesDir(), "DCIM_gone.jpg").getPath());
        // A file that cannot be compressed must not leave the progress dialog showing.
        assertFalse(DialogMaker.isShowing());
    }

    @Test
    public void aTextOnlyPostIsAnArticle() {
        open(1);
        release("只有文字");
        waitFor(activity::isFinishing);
        Store.Post post = myPosts().get(0);
        assertEquals("1", post.range);
        assertEquals("0", post.contentType);
        // With no pictures, the content is empty rather than JSON.
        assertEquals("", post.content);
        assertEquals("RELEASE_ARTICLE_SUCCESS", released);
    }

    @Test
    public void aFailedUploadStopsThePost() throws Exception {
        open(0);
        pickTwoPhotos();
        // Removing the compressed files before release makes the upload fail.
        for (File f : new File(app.getCacheDir(), "luban_disk_cache").listFiles()) f.delete();
        release("发不出去");
        assertEquals("上传失败", waitForToast());
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        // A failed upload keeps the screen open and saves no post.
        assertTrue(myPosts().isEmpty());
    }

    @Test
    public void aDeletedPhotoLeavesTheGrid() throws Exception {
        open(0);
        pickTwoPhotos();
        // Tapping the tile at index 1 starts the preview for position 1.
        tapTile(1);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("position", -1));
        // The preview's delete button finishes it, and the grid drops to one picture plus the add
        // tile.
        Activity photo = Robolectric.buildActivity(SquarePhotoDeleteActivity.class, preview).setup().get();
        ((CustomTitlebar) photo.findViewById(R.id.activity_ct)).rightText.performClick();
        assertTrue(photo.isFinishing());
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Empty text still releases, and the post carries only the remaining picture.
        release("");
        waitFor(activity::isFinishing);
        assertEquals(1, images(myPosts().get(0)).size());
    }

    @Test
    public void withoutTheReadPermissionThePickerDoesNotOpen() {
        open(0);
        tapTile(0);
        assertEquals("没有读取相册的权限", toastText());
        // Without the permission, the toast shows and no picker starts.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
