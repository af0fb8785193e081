/*
 * Checks the helpers HideDataUtil, RelativeDateFormat and Tool by their returned values.
 * Robolectric runs the test so the R drawable ids that the bank lookups return are available.
 */
package com.netease.nim.demo.common.util;

import static org.junit.Assert.assertEquals;

import com.netease.nim.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void cardNumbersAreMaskedBetweenTheirFirstAndLastFour() {
        assertEquals("6222***********0123", HideDataUtil.hideCardNo("6222021234567890123"));
        // An eight-character number comes back unchanged, with nothing masked.
        assertEquals("12345678", HideDataUtil.hideCardNo("12345678"));
        assertEquals("0123", HideDataUtil.hideBankLastFour("6222021234567890123"));
        assertEquals("", HideDataUtil.hideBankLastFour(""));
    }

    @Test
    public void bankIconsFollowTheKeywordOrder() {
        assertEquals(R.drawable.zs, HideDataUtil.getBankIv("招商银行"));
        // "中国银行" is checked before "农业", so this name gets the Bank of China icon.
        assertEquals(R.drawable.zg, HideDataUtil.getBankIv("中国银行农业分理处"));
        assertEquals(R.drawable.gs_bg, HideDataUtil.getBankBg("中国工商银行"));
        assertEquals(R.drawable.other_bg, HideDataUtil.getBankIv("花旗银行"));
    }

    /**
     * Formats the moment millis before now as a "yyyy-MM-dd HH:mm:ss" string and hands it to
     * RelativeDateFormat. A negative millis gives a time in the future.
     */
    private static String ago(long millis) {
        return RelativeDateFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - millis)));
    }

    @Test
    public void relativeDatesCoverEachRange() {
        long minute = 60000L, hour = 60 * minute, day = 24 * hour;
        // A time one hour in the future still reads as one second ago.
        assertEquals("1秒前", ago(-hour));
        // The extra half-minute or half-hour in these offsets keeps each case away from the edge
        // of its unit. For example, 10 min 30 s reads as 10 minutes.
        assertEquals("10分钟前", ago(10 * minute + 30000));
        assertEquals("5小时前", ago(5 * hour + 30 * minute));
        assertEquals("昨天", ago(30 * hour));
        assertEquals("10天前", ago(10 * day + hour));
        assertEquals("2月前", ago(65 * day));
        assertEquals("2年前", ago(800 * day));
        // Text that does not parse as a date gives an empty result rather than an exception.
        assertEquals("", RelativeDateFormat.format("昨天下午"));
    }

    @Test
    public void pinyinOfChineseKeepsAscii() {
        // Chinese characters become lower-case pinyin with no separators, while ASCII letters and
        // digits pass through unchanged.
        assertEquals("zhangsanA1", Tool.getPinYin("张三A1"));
    }
}
