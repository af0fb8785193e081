/*
 * Formats bank card data for display and picks drawables for a bank by its name. hideCardNo masks
 * the middle of a number, and hideBankLastFour keeps only its tail. getBankIv and getBankBg test
 * the name for keywords in a fixed order, so the first keyword found wins. No method holds state,
 * so they can be called in any order.
 */
package com.netease.nim.demo.common.util;

import android.text.TextUtils;

import com.netease.nim.demo.R;
import com.netease.nim.uikit.common.util.string.StringUtil;

public class HideDataUtil {


    /**
     * Every character whose index is below 4 or at least len - 4 is kept, and the rest become "*".
     * For example, "6222021234567890" (16 chars) keeps indices 0-3 and 12-15, giving
     * "6222********7890". At 8 characters or fewer every index meets one test, so nothing is
     * masked. Input that StringUtil.isEmpty reports empty is returned unchanged.
     */
    public static String hideCardNo(String text) {
        if (!StringUtil.isEmpty(text)) {
            int mLen = 4;//首尾各保留的位数
            int len = text.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                if (i < mLen || i >= len - mLen) {
                    sb.append(text.charAt(i));
                } else {
                    sb.append("*");
                }
            }
            text = sb.toString();
        }
        return text;

    }


    /**
     * The checks run top to bottom, and a name that contains several keywords gets the drawable of
     * the first one tested. A name with no match falls back to other_bg. A null name throws on the
     * first contains call.
     */
    public static int getBankIv(String bankName) {
        if (bankName.contains("招商"))
            return R.drawable.zs;
        if (bankName.contains("交通"))
            return R.drawable.jt;
        if (bankName.contains("浦东") || bankName.contains("浦发"))
            return R.drawable.pf;
        if (bankName.contains("建设"))
            return R.drawable.js;
        if (bankName.contains("中国银行"))
            return R.drawable.zg;
        if (bankName.contains("民生"))
            return R.drawable.ms;
        if (bankName.contains("农业"))
            return R.drawable.ny;
        if (bankName.contains("中信"))
            return R.drawable.zx;
        if (bankName.contains("兴业"))
            return R.drawable.xy;
        if (bankName.contains("邮政"))
            return R.drawable.yz;
        if (bankName.contains("农商"))
            return R.drawable.ns;
        if (bankName.contains("工商"))
            return R.drawable.gs;
        if (bankName.contains("海峡"))
            return R.drawable.hx;

        return R.drawable.other_bg;
    }

    /**
     * Tests the same keywords in the same order as getBankIv, so a bank's icon and its background
     * come from the same match. A name with no match gets other_bg, the same fallback getBankIv
     * uses.
     */
    public static int getBankBg(String bankName) {
        if (bankName.contains("招商"))
            return R.drawable.zs_bg;
        if (bankName.contains("交通"))
            return R.drawable.jt_bg;
        if (bankName.contains("浦东") || bankName.contains("浦发"))
            return R.drawable.pf_bg;
        if (bankName.contains("建设"))
            return R.drawable.js_bg;
        if (bankName.contains("中国银行"))
            return R.drawable.zg_bg;
        if (bankName.contains("民生"))
            return R.drawable.ms_bg;
        if (bankName.contains("农业"))
            return R.drawable.ny_bg;
        if (bankName.contains("中信"))
            return R.drawable.zx_bg;
        if (bankName.contains("兴业"))
            return R.drawable.xy_bg;
        if (bankName.contains("邮政"))
            return R.drawable.yz_bg;
        if (bankName.contains("农商"))
            return R.drawable.ns_bg;
        if (bankName.contains("邮政"))
            return R.drawable.yz_bg;
        if (bankName.contains("工商"))
            return R.drawable.gs_bg;
        if (bankName.contains("海峡"))
            return R.drawable.hx_bg;
        return R.drawable.other_bg;
    }

    /**
     * Returns the last four characters, so "62220212" gives "0212". Null or empty input returns
     * "". A non-empty value shorter than four characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String hideBankLastFour(String bankCardNo) {
        return TextUtils.isEmpty(bankCardNo) ? "" : bankCardNo.substring(bankCardNo.length() - 4);
    }
}
