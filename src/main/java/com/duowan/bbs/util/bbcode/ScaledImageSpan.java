/*
 * Reserves a rectangle in laid-out text for an image identified by a key, without drawing any
 * pixels itself. The size starts from the defaults or, for cacheable spans, from a size cached for
 * the same key; resize stores new dimensions, and every size passes through computeSize to fit the
 * limits. draw only records where the box landed and sets a dirty flag, which stays set until
 * consumeDirty reads it, so other code can place the image at getBounds.
 */
package com.duowan.bbs.util.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.text.style.ReplacementSpan;

class ScaledImageSpan extends ReplacementSpan {

    private final boolean cacheable;
    private final String key;
    private final int maxDimension;
    private final int maxThreshold;
    private final int defaultWidth;
    private final int defaultHeight;
    private int width;
    private int height;
    private Rect bounds = new Rect();
    private boolean dirty;

    /**
     * Static, so it is shared by every span; it holds sizes for up to 256 keys.
     */
    private static LruCache<String, Point> SIZE_CACHE = new LruCache<String, Point>(256);

    public ScaledImageSpan(String key, int maxDimension, int maxThreshold, int defaultWidth, int defaultHeight, boolean cacheable) {
        this.key = key;
        this.maxDimension = maxDimension;
        this.maxThreshold = maxThreshold;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.cacheable = cacheable;

        Point point = SIZE_CACHE.get(key);
        if (point != null && this.cacheable) {
            computeSize(point.x, point.y);
        } else {
            computeSize(defaultWidth, defaultHeight);
        }
    }

    public boolean resize(int width, int height) {
        int oldWidth = this.width;
        int oldHeight = this.height;
        if (cacheable) {
            SIZE_CACHE.put(key, new Point(width, height));
            computeSize(width, height);
        } else {
            // A non-cacheable span ignores the new size and keeps its defaults, so resize then
            // reports no change.
            computeSize(defaultWidth, defaultHeight);
        }
        return oldWidth != this.width || oldHeight != this.height;
    }

    public String getKey() {
        return key;
    }

    public Rect getBounds() {
        return bounds;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -height;
            fm.top = fm.ascent;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // y is the baseline, so the box's top sits one height above it.
        y -= height;

        int left = (int) x;
        int right = left + width;
        int bottom_ = y + height;
        boolean changed = left != bounds.left || y != bounds.top || right != bounds.right || bottom_ != bounds.bottom;
        bounds.left = left;
        bounds.top = y;
        bounds.right = right;
        bounds.bottom = bottom_;
        // OR-ing keeps the flag set across several draws until consumeDirty clears it.
        dirty |= changed;
    }

    public boolean consumeDirty() {
        boolean ret = dirty;
        dirty = false;
        return ret;
    }

    /**
     * Example with maxDimension 1000 and maxThreshold 800: 900x600 reaches the threshold and
     * becomes 1000x666. 300x3000 is below the threshold but taller than 2000, so it becomes
     * 100x1000.
     */
    private void computeSize(int width, int height) {
        if (width >= maxThreshold) {
            height = maxDimension * height / width;
            width = maxDimension;
        }
        if (width > maxDimension || height > maxDimension * 2) {
            if (width > height) {
                height = maxDimension * height / width;
                width = maxDimension;
            } else {
                width = maxDimension * width / height;
                height = maxDimension;
            }
        }
        this.width = width;
        this.height = height;
    }
}
