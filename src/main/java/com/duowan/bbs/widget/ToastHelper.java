/*
 * Builds Toasts for the forum; it does not show them, so callers must call show(). Every overload
 * ends in the four-argument CharSequence version, and makeToast is an alias for it. That version
 * keeps the system toast view when iconRes is 0. Otherwise it swaps in its own TextView with the
 * icon drawn left of the text.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.util.DensityUtil;

/**
 * Toasts of the forum, optionally with an icon left of the text.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, 0, duration);
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        return makeText(context, context.getText(textRes), 0, duration);
    }

    public static Toast makeText(Context context, int textRes, int iconRes, int duration) {
        return makeText(context, context.getText(textRes), iconRes, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int iconRes, int duration) {
        // The toast and its view are built from the application context rather than from the
        // passed context.
        Context appContext = context.getApplicationContext();
        Toast toast = Toast.makeText(appContext, text, duration);
        // An iconRes of 0 means no icon and the standard toast look.
        if (iconRes != 0) {
            TextView view = new TextView(appContext);
            // Horizontal padding is 12 dp; the vertical padding and the icon gap are half of that.
            // At density 2 this gives 24 px on the sides and 12 px top and bottom.
            int padding = DensityUtil.dpToPx(appContext, 12);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setGravity(Gravity.CENTER_VERTICAL);
            // A dark grey background, partly transparent through the 0xCC alpha.
            view.setBackgroundColor(0xCC333333);
            view.setTextColor(Color.WHITE);
            view.setText(text);
            view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            view.setCompoundDrawablePadding(padding / 2);
            toast.setView(view);
        }
        return toast;
    }

    public static Toast makeToast(Context context, CharSequence text, int iconRes, int duration) {
        return makeText(context, text, iconRes, duration);
    }
}
