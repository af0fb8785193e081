/*
 * Stand-in for the app helpers of com.hys.utils, which no registry serves.
 */
package com.hys.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    private AppUtils() {
    }

    /** The running app's information (package name and so on). */
    public static ApplicationInfo getAppInfo(Context context) {
        return context.getApplicationInfo();
    }
}
