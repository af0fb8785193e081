/*
 * Thin wrappers that pass info and error messages with their tag to android.util.Log.
 */
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

/**
 * The UI kit's log helper.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
