/*
 * Converts a string to pinyin one character at a time. Characters with codes up to 128 are kept,
 * and each other character is replaced by its first lowercase, toneless reading from pinyin4j.
 */
package com.netease.nim.demo.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Tool {


    public static String getPinYin(String per){


        StringBuffer sb=new StringBuffer();

        sb.setLength(0);
        /**
         * 将字符串中的中文转化为拼音,其他字符不变
         */
        char[] cl_chars=per.toCharArray();

        HanyuPinyinOutputFormat hanYuPinOutputFormat=new HanyuPinyinOutputFormat();

        hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);


        for(int i=0;i<cl_chars.length;i++){
            // When the lookup or cc[0] throws, the stack trace is printed and that character is
            // left out of the result.
            if (cl_chars[i] > 128) {

                try {

                    String[] cc=PinyinHelper.toHanyuPinyinStringArray(cl_chars[i], hanYuPinOutputFormat);

                    sb.append(cc[0]);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            } else {

                sb.append(cl_chars[i]);

            }
        }


        return sb.toString();
    }
}
