/*
 * Draws an icon inside a line of text, centred on the middle of the font's ascent-to-descent band
 * rather than sitting on the baseline. getSize stretches the line's font metrics so that a tall
 * icon is not clipped, and draw places the icon on that same centre.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An icon in a line of text, centred on the line.
 */
public class IconSpan extends ImageSpan {

    public IconSpan(Context context, int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            // Ascent is negative and descent is positive, both relative to the baseline. With
            // ascent -30, descent 10 and a 40 px icon, center is -10 and half is 20, so the icon
            // spans -30..10 and the metrics stay unchanged; a taller icon pushes them outward.
            int center = (font.descent + font.ascent) / 2;
            int half = drawable.getBounds().height() / 2;
            fm.ascent = fm.top = Math.min(font.ascent, center - half);
            fm.descent = fm.bottom = Math.max(font.descent, center + half);
        }
        // The advance width is the right edge of the drawable's bounds.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // This is the icon's top edge: the baseline plus the font's centre offset, minus half the
        // icon height, so the icon's middle sits on that centre.
        int transY = y + (font.descent + font.ascent) / 2 - drawable.getBounds().height() / 2;
        // Save and restore keep the translation from leaking into whatever the canvas draws next.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
