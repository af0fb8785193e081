/*
 * String checks built on TextUtils.isEmpty, where null and zero-length strings both count as
 * empty.
 */
package com.netease.nim.uikit.common.util.string;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String input) {
        return TextUtils.isEmpty(input);
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }
}
