/*
 * Draws a drawable resource in place of text, at the drawable's intrinsic size and with its bottom
 * on the text baseline. getSize and draw both go through loadDrawable, which keeps the drawable
 * only through a weak reference and reloads it from resources once it has been collected. getSize
 * makes the line tall enough by setting the ascent to minus the drawable height, and its return
 * value reserves the width.
 */
package com.duowan.bbs.util.bbcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

class DrawableResourceSpan extends ReplacementSpan {

    private final int resId;
    private final Context context;
    private WeakReference<Drawable> cachedDrawable;

    public DrawableResourceSpan(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable draw = loadDrawable();
        Rect bounds = draw.getBounds();

        if (fm != null) {
            fm.ascent = -bounds.bottom;
            fm.top = fm.ascent;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = loadDrawable();
        Rect bounds = drawable.getBounds();
        canvas.save();

        // y is the baseline, so shifting up by the height puts the drawable's bottom edge on it.
        int translateY = y - bounds.bottom;
        canvas.translate(x, translateY);
        drawable.draw(canvas);

        canvas.restore();
    }

    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            cachedDrawable = new WeakReference<Drawable>(drawable);
        }

        return drawable;
    }

}
