package com.duowan.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

/**
 * An image (or a video's cover) in BBCode text: holds its place in the line, at most maxWidth
 * wide; BBCodeView.BBCodeImageView draws the picture within the bounds where the layout put it.
 */
class BBCodeImageItem extends ReplacementSpan {

    private final String url;
    private final int maxWidth;
    private final int lineSpacing;
    private final boolean autoSize;
    private final boolean video;
    private int width;
    private int height;
    private final Rect drawn = new Rect();
    private final Rect bounds = new Rect();

    /**
     * @param autoSize the given size is a placeholder: the loaded image's own size replaces it
     */
    public BBCodeImageItem(String url, int maxWidth, int lineSpacing, int width, int height, boolean autoSize) {
        this(url, maxWidth, lineSpacing, width, height, autoSize, false);
    }

    public BBCodeImageItem(String url, int maxWidth, int lineSpacing, int width, int height, boolean autoSize, boolean video) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.lineSpacing = lineSpacing;
        this.autoSize = autoSize;
        this.video = video;
        fitSize(width, height);
    }

    private void fitSize(int width, int height) {
        if (width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        this.width = width;
        this.height = height;
    }

    /** Takes the loaded image's size; true when that changes the item's size. */
    public boolean setSize(int width, int height) {
        if (!autoSize) {
            return false;
        }
        int oldWidth = this.width;
        int oldHeight = this.height;
        fitSize(width, height);
        return oldWidth != this.width || oldHeight != this.height;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** Takes the place where the layout last drew the item; true when it moved. */
    public boolean updateBounds() {
        if (bounds.equals(drawn)) {
            return false;
        }
        bounds.set(drawn);
        return true;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -height;
            fm.top = fm.ascent;
            fm.descent = lineSpacing;
            fm.bottom = fm.descent;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawn.set((int) x, y - height, (int) x + width, y);
    }
}
