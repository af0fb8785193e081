/*
 * One contact row for the invitation list: a name and number, a selection flag, a stored position,
 * and the index letter the row is grouped under.
 */
package com.netease.nim.demo.common.bean;

import com.netease.nim.demo.common.util.Tool;

/**
 * A phone contact offered for an invitation.
 */
public class CommentBean {
    private String phoneName;
    private String mobile;
    /**
     * Stays "#" until setPhoneName runs, so a bean whose name was never set falls into the "#"
     * group.
     */
    private String firstPinYin = "#";
    private int oriPosition;
    private boolean select;

    public String getPhoneName() {
        return phoneName;
    }

    /**
     * Also takes the name's first pinyin letter, upper case, or "#" when the name starts with no letter.
     */
    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
        String pinYin = phoneName == null ? "" : Tool.getPinYin(phoneName).toUpperCase();
        // Only an ASCII capital counts. A pinyin of "ZHANGSAN" gives "Z", while an empty pinyin or
        // one starting with a digit gives "#".
        firstPinYin = pinYin.length() > 0 && pinYin.charAt(0) >= 'A' && pinYin.charAt(0) <= 'Z' ? pinYin.substring(0, 1) : "#";
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public int getOriPosition() {
        return oriPosition;
    }

    public void setOriPosition(int oriPosition) {
        this.oriPosition = oriPosition;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
