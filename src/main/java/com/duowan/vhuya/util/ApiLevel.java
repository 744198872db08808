/*
 * Reports whether the device runs Ice Cream Sandwich or a later API level.
 */
package com.duowan.vhuya.util;

import android.os.Build;

public class ApiLevel {

    public static boolean isIcsSupported(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
