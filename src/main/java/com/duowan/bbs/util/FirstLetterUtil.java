package com.duowan.bbs.util;

import java.io.UnsupportedEncodingException;

/**
 * The initial (pinyin) letters of a name: Latin letters as they are (upper case), the common Chinese
 * characters (GB2312 level 1, which is ordered by pinyin) by their initial, anything else as '#'.
 */
public class FirstLetterUtil {
    // GB2312 area/position codes where each initial starts (no words start with i, u or v)
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    public static String getFirstLetters(String text) {
        StringBuilder letters = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            letters.append(getFirstLetter(text.charAt(i)));
        }
        return letters.toString();
    }

    private static char getFirstLetter(char c) {
        if (c < 128) {
            return Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : '#';
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
                for (int i = 0; i < LETTERS.length; i++) {
                    if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return '#';
    }
}
