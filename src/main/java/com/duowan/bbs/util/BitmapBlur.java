package com.duowan.bbs.util;

import android.graphics.Bitmap;

public class BitmapBlur {

    /**
     * Blurs the bitmap with a triangle (stack) kernel of the given radius, one row pass and one
     * column pass. The source is blurred in place when it may be reused and is mutable.
     */
    public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blur(pixels, temp, w, h, 1, w, radius);
        blur(temp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // blurs `lines` lines of `length` pixels: pixel k of line l is at l * lineStep + k * step
    private static void blur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int k = 0; k < length; k++) {
                long a = 0, r = 0, g = 0, b = 0, sum = 0;
                for (int d = -radius; d <= radius; d++) {
                    int p = in[base + Math.min(length - 1, Math.max(0, k + d)) * step];
                    int weight = radius + 1 - Math.abs(d);
                    a += (p >>> 24) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                    sum += weight;
                }
                out[base + k * step] = (int) (a / sum) << 24 | (int) (r / sum) << 16 | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
    }
}
