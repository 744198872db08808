/*
 * Places children left to right and wraps to a new line when the next child, margins included,
 * would go past the available width, then places the whole block and each line according to
 * gravity. onMeasure and layoutChildren use the same wrap rule. Measuring adds up the line heights
 * and keeps the widest line. Layout recomputes the lines from the measured sizes and records each
 * line's width, height and first child index before placing the children. The layout-params
 * overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.duowan.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 流式布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Holds a single attribute, so its styled index is 0, which case 0 below matches.
     */
    private static final int[] ATTRS = new int[] {android.R.attr.gravity};

    private int gravity = Gravity.TOP | Gravity.START;

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);

        // Only attributes that are present are visited, so without a gravity attribute the default
        // stays.
        for (int index = 0; index < typedArray.getIndexCount(); ++index) {
            final int attr = typedArray.getIndex(index);
            switch (attr) {
                case 0:
                    setGravity(typedArray.getInt(attr, -1));
                    break;
            }
        }

        typedArray.recycle();
    }

    /**
     * Supported modes are {@link Gravity#LEFT}, {@link Gravity#RIGHT}, {@link Gravity#TOP},
     * {@link Gravity#BOTTOM}, and {@link Gravity#CENTER_HORIZONTAL}, {@link Gravity#CENTER_VERTICAL},
     * {@link Gravity#START}, {@link Gravity#END}
     */
    public void setGravity(int gravity) {
        // Fills in START when no horizontal gravity is given and TOP when no vertical gravity is
        // given; for example CENTER_HORIZONTAL alone becomes CENTER_HORIZONTAL | TOP.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return this.gravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();

        // With no children the size comes only from the suggested minimums.
        if (childCount == 0) {
            setMeasuredDimension(
                    resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, 0),
                    resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec, 0));
            return;
        }

        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // When the width is unspecified, lines never wrap and all children share one line.
        int widthSize = (widthMode == MeasureSpec.UNSPECIFIED) ? 0
                : (MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal);

        int lineWidth = 0;
        int lineHeight = 0;
        int lineItemCount = 0;

        int width = 0;
        int height = 0;

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Each child is measured against the full width spec with nothing counted as used.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // A line wraps only if it already holds a child, so a child wider than the row gets a
            // line of its own instead of leaving an empty line before it. Example: with widthSize
            // 100 and children 40, 40 and 30, the third wraps (80 + 30 > 100), giving lines of 80
            // and 30 and a width of 80.
            if (widthMode != MeasureSpec.UNSPECIFIED && lineItemCount > 0 && lineWidth + childWidth > widthSize) {
                width = Math.max(width, lineWidth);
                lineWidth = 0;

                height += lineHeight;
                lineHeight = 0;

                lineItemCount = 0;
            }

            lineWidth += childWidth;

            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            lineHeight = Math.max(lineHeight, childHeight);

            lineItemCount++;
        }

        if (lineItemCount > 0) {
            width = Math.max(width, lineWidth);
            height += lineHeight;
        }

        // Padding is added back, the minimum size is applied, and resolveSizeAndState fits the
        // result to the spec.
        width = Math.max(width + paddingHorizontal, getMinimumWidth());
        height = Math.max(height + paddingVertical, getMinimumHeight());

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(left, top, right, bottom);

    }

    /**
     * Width comes from the final bounds, not from the measure pass.
     */
    void layoutChildren(int left, int top, int right, int bottom) {
        int count = getChildCount();

        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingBottom() - getPaddingTop();

        int lineWidth = 0;
        int lineHeight = 0;
        int lineItemCount = 0;

        int lineTop = 0;

        ArrayList<Integer> lineWidths = new ArrayList<Integer>();
        ArrayList<Integer> lineHeights = new ArrayList<Integer>();
        // Starts with 0, gains the index of each new line's first child, and ends with count, so
        // line i covers indices from get(i) up to but not including get(i + 1); gone children
        // inside a range are skipped when placing.
        ArrayList<Integer> lineHeaderIndex = new ArrayList<Integer>();

        lineHeaderIndex.add(0);

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            if (lineItemCount > 0 && lineWidth + childWidth > width) {
                lineTop += lineHeight;

                lineWidths.add(lineWidth);
                lineHeights.add(lineHeight);
                lineHeaderIndex.add(i);

                lineWidth = 0;
                lineHeight = 0;
                lineItemCount = 0;
            }

            lineWidth += childWidth;

            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            lineHeight = Math.max(lineHeight, childHeight);

            lineItemCount++;
        }

        int totalHeight = 0;

        // The closing entry is added only when a line holds children; if every child is gone the
        // list holds only 0 and nothing is placed.
        if (lineItemCount > 0) {
            totalHeight = lineTop + lineHeight;

            lineWidths.add(lineWidth);
            lineHeights.add(lineHeight);
            lineHeaderIndex.add(count);
        }

        int childTop = getPaddingTop();

        // Moves the whole block down. Example: with height 200 and totalHeight 120, centering adds
        // 40 and bottom adds 80; when the content is taller than the view, the offset is negative.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            childTop += (height - totalHeight) / 2;

        } else if (((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)) {
            childTop += height - totalHeight;
        }

        for (int i = 0; i < lineHeaderIndex.size() - 1; ++i) {

            int childLeft = getPaddingLeft();

            // Masking with HORIZONTAL_GRAVITY_MASK drops the relative flag, so START aligns as
            // LEFT and END as RIGHT; the offset is worked out for each line from that line's own
            // width.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                childLeft += (width - lineWidths.get(i)) / 2;
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                childLeft += width - lineWidths.get(i);
            }

            for (int j = lineHeaderIndex.get(i); j < lineHeaderIndex.get(i + 1); ++j) {
                View child = getChildAt(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int viewLeft = childLeft + lp.leftMargin;
                int viewTop = childTop + lp.topMargin;
                child.layout(viewLeft, viewTop, viewLeft + child.getMeasuredWidth(), viewTop + child.getMeasuredHeight());

                // Moves past the child and both of its margins, matching how the line width was
                // added up.
                childLeft += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            childTop += lineHeights.get(i);
        }
    }

    /**
     * Children declared in XML get their margin attributes read.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Any other params fail this check and are converted through generateLayoutParams(p), so the
     * MarginLayoutParams casts hold.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
