/*
 * Base class for Robolectric screen tests. Before each test it resets EventBus's default instance,
 * takes the test application and the server's store, and signs in a new user. After each test it
 * waits until HttpHelper's executor is idle. waitFor drives the main looper while polling a
 * condition. The toast helpers read the latest toast's text from Robolectric's shadow.
 */
package com.netease.nim.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.net.HttpHelper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.ApiServer;
import standin.server.Store;
import standin.signin.SignIn;

/**
 * Base of the screen tests: the server stand-in runs, and a new user is signed in before each
 * test, as a device that signed in before the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected Store store;
    protected Store.Account me;

    @Before
    public void signIn() {
        // A fresh EventBus: the old one's main-thread poster hangs when a post was still queued as the last test ended.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        store = ApiServer.store();
        // The new account that each test acts as.
        me = SignIn.newUser(app, "小明");
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive meanwhile. Fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling the main looper runs the work that background threads have posted, such as
            // HTTP callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Parking 2 ms between rounds gives background threads time to post, without a busy
            // spin.
            java.util.concurrent.locks.LockSupport.parkNanos(2_000_000);
        }
    }

    /** Waits for a toast and gives its text (plain or with the app's own toast view). */
    public static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return toastText();
    }

    /** The latest toast's text, or null when none was shown. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // Toasts with a custom view have no plain text, so the first TextView inside that view is
        // used.
        return text != null && !text.isEmpty() ? text : firstText(toast.getView());
    }

    private static String firstText(View view) {
        // Depth-first in child order: the first TextView found wins, and a view tree without one
        // gives null.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** Forgets the toasts shown so far. */
    public static void clearToasts() {
        // Call this before an action whose toast the test waits for, so that waitForToast does not
        // return an earlier toast.
        ShadowToast.reset();
    }

    /** Lets the HTTP calls that the test started end, so that none writes into the next test's preferences. */
    @After
    public void finishHttpCalls() {
        // Read by reflection from HttpHelper's static field named executor, so renaming that field
        // breaks this hook.
        ThreadPoolExecutor http = ReflectionHelpers.getStaticField(HttpHelper.class, "executor");
        // getActiveCount counts only running tasks and is approximate, so calls still queued but
        // not yet started are not waited for.
        waitFor(() -> http.getActiveCount() == 0);
    }
}
