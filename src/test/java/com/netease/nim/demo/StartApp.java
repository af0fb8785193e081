/*
 * Runs the app once and dumps what it shows, without asserting anything. The order of the steps
 * matters. The ApiServer must be running, the user signed in and the contacts installed before the
 * activity is built, because setup() runs the activity's lifecycle at once and its first queries
 * and requests go out then. After that, the looper is run for a while so replies can arrive, and
 * only then is the window read for text and drawn to a bitmap.
 */
package com.netease.nim.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.ApiServer;
import standin.signin.SignIn;

/**
 * The README's start command (not part of the test run): starts the server stand-in, signs a new
 * user in, launches the activity named by -Dactivity (default: the launcher) with the extras given
 * as -Dextra.NAME=VALUE (VALUE may be int:N, long:N or bool:B; otherwise a string), with the phone
 * contacts given as -Dcontacts=NAME:NUMBER,... (default none), prints the
 * texts on screen and writes a PNG of the window to -Dpng (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        // -Dnickname sets the nickname of the newly signed-in user.
        SignIn.newUser(RuntimeEnvironment.getApplication(), System.getProperty("nickname", "小明"));
        // Each comma-separated entry becomes one contact. Entries without a colon, such as the one
        // left when no contacts are given, are skipped.
        PhoneContacts.install(System.getProperty("contacts", "").split(","));
        String name = System.getProperty("activity", "com.netease.nim.demo.main.activity.MainActivity");
        // Class.forName throws if -Dactivity names no class, so nothing is launched in that case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        // Every system property is scanned, so any -Dextra.* from the command line reaches the
        // intent. For example, -Dextra.type=int:0 puts int extra "type" = 0. -Dextra.title=int
        // puts the string "int", because each prefix includes its colon. A value like int:abc
        // makes parseInt throw.
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            String key = p.getKey().toString(), value = p.getValue().toString();
            if (!key.startsWith("extra.")) continue;
            // Drops the 6-character "extra." prefix, which leaves the extra's name.
            key = key.substring(6);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // window can be read afterwards.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Give the screen's first requests three seconds to come back, running the looper meanwhile.
        long end = System.currentTimeMillis() + 3000;
        // Each pass runs pending looper work through waitFor with a condition that is already
        // true, then sleeps 50 ms. That gives at most about sixty passes in the three seconds.
        while (System.currentTimeMillis() < end) {
            AppTestBase.waitFor(() -> true);
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000);
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(window);
        // Math.max(1, ...) keeps createBitmap from getting a zero width or height, which it
        // rejects, if the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is made absolute so the printed location can be found from any directory. Its
        // parent directory must already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture of the window: " + png);
    }

    /**
     * Walks the view tree depth-first and prints each visible TextView's text on its own line, in
     * layout order. A view that is not VISIBLE hides its whole subtree, children included.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in parentheses, so input fields still show up in
            // the output.
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) shown = "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
