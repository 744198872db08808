/*
 * Sends debug messages to logcat under the fixed "VhuyaPlayer" tag.
 */
package com.duowan.vhuya.util;

import android.util.Log;

public class PlayerLog {

    public static void debug(String info){
        Log.d("VhuyaPlayer", info);
    }
}
