package com.duowan.bbs.util.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Fills the whole width of each line of a block (quote, code, warning, notice) with a colour.
 */
public class BlockBackgroundSpan implements LineBackgroundSpan {
    private final int color;

    public BlockBackgroundSpan(int color) {
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(oldColor);
    }
}
