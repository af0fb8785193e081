/*
 * Sorts contacts into the same order as the SideBar index: the letter groups first and the "#"
 * group last.
 */
package com.netease.nim.demo.contact.helper;

import com.netease.nim.demo.common.bean.CommentBean;
import com.netease.nim.demo.common.util.Tool;

import java.util.Comparator;

/**
 * Orders contacts by the pinyin of their names, A to Z, with "#" (names starting with no letter) last.
 */
public class PinYinComparator implements Comparator<CommentBean> {

    @Override
    public int compare(CommentBean o1, CommentBean o2) {
        boolean other1 = "#".equals(o1.getFirstPinYin());
        boolean other2 = "#".equals(o2.getFirstPinYin());
        if (other1 != other2) {
            // Example: a "#" contact compared with a "B" contact returns 1, placing the "#" one
            // after it.
            return other1 ? 1 : -1;
        }
        // Within a group the full upper-case pinyin decides; a null name counts as "" and so comes
        // first.
        return pinYin(o1).compareTo(pinYin(o2));
    }

    private static String pinYin(CommentBean bean) {
        return bean.getPhoneName() == null ? "" : Tool.getPinYin(bean.getPhoneName()).toUpperCase();
    }
}
