/*
 * Puts text on the system clipboard as a plain-text clip with a null label, replacing the current
 * primary clip; copyToClipboard only forwards to copyText.
 */
package com.duowan.bbs.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static void copyText(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        copyText(context, text);
    }
}
