/*
 * Logs through android.util.Log, treating each message as a String.format pattern filled with
 * args. A call writes only when level is at or below that call's priority. Any formatting or
 * logging exception is swallowed, so a call never throws to the caller.
 */
package com.sdk.net;

import android.util.Log;

public final class LogUtil2 {

    public static int level = Log.VERBOSE;

    public static void debug(String tag, String format, Object... args) {
        try {
            if (level <= Log.DEBUG)
                Log.d(tag, String.format(format, args));
        } catch (Exception e) {
        }
    }

    public static void info(String tag, String format, Object... args) {
        try {
            if (level <= Log.INFO)
                Log.i(tag, String.format(format, args));
        } catch (Exception e) {
        }
    }

    public static void error(String tag, String format, Object... args) {
        try {
            if (level <= Log.ERROR)
                Log.e(tag, String.format(format, args));
        } catch (Exception e) {
        }
    }

}
