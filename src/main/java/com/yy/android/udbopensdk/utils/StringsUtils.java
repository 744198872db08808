/*
 * Small string helpers: a blank check and an array concatenation.
 */
package com.yy.android.udbopensdk.utils;

public class StringsUtils {
    /**
     * Whitespace-only strings count as empty, so "  " returns true.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Returns one input array itself when the other is null or empty. A new combined array is
     * built only when both have elements.
     */
    public static String[] mergeArray(String[] array, String[] array2) {
        String[] result = array;
        if (array == null || array.length <= 0) {
            result = array2;
        }else{
            if (array2 != null && array2.length > 0) {
                result = new String[array.length + array2.length];
                System.arraycopy(array, 0, result, 0, array.length);
                System.arraycopy(array2, 0, result, array.length, array2.length);
            }
        }
        return result;
    }
}
