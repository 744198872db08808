/*
 * Converts dip to pixels, rounding by adding 0.5 before truncating: 10 dip at density 1.5 gives
 * 15.
 */
package com.duowan.vhuya.util;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
