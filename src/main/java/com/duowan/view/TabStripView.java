/*
 * A horizontally scrolling row of TextView tabs. selectedIndex drives the title colours through
 * updateTabs and the strip that onDraw paints under the selected tab's bounds. A tab tap selects
 * the tab and notifies the listener. setSelectedIndex called from code selects and scrolls the tab
 * into the centre but does not notify. The colour setters resolve resources right away and
 * repaint.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles with a strip under the selected one; scrolls when the titles don't fit.
 */
public class TabStripView extends HorizontalScrollView {

    public interface TabSwitchListener {
        void onTabSelected(int index);
    }

    private final LinearLayout tabsLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private TabSwitchListener listener;
    private int selectedIndex;
    /**
     * Default colours as ARGB values: the selected title and the strip share one colour, and other
     * titles use a grey.
     */
    private int selectedTextColor = 0xFFFF8200;
    private int textColor = 0xFF666666;
    private int stripColor = 0xFFFF8200;
    /**
     * The bottom line's height in pixels; 0 means no line is drawn.
     */
    private int gapHeight;
    /**
     * When true, every tab gets weight 1, so the tabs share any spare width.
     */
    private boolean equalWeight = true;

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // fillViewport stretches the tab row to at least the view's width, which lets the weights
        // spread the tabs when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default, and the gap line and the strip are drawn there.
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSwitchListener(TabSwitchListener listener) {
        this.listener = listener;
    }

    /** @param colorResIds the colour resources of the selected tab's title and of the others' */
    public void setTabTextColors(int[] colorResIds) {
        // Index 0 is the selected title's colour and index 1 the others', so the array needs at
        // least two entries.
        selectedTextColor = getResources().getColor(colorResIds[0]);
        textColor = getResources().getColor(colorResIds[1]);
        updateTabs();
    }

    public void setStripColor(int colorResId) {
        stripColor = getResources().getColor(colorResId);
        invalidate();
    }

    /** @param height the height in dp of the line along the bottom of the row */
    public void setGapHeight(int height) {
        // dp are turned into pixels with rounding: 1 dp at density 1.5 gives 2 px.
        gapHeight = (int) (height * density + 0.5f);
        invalidate();
    }

    public void setEqualWeight(boolean equalWeight) {
        this.equalWeight = equalWeight;
        // Existing tabs get new layout params so the new weight takes effect without rebuilding
        // the tabs.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setTabs(String[] titles) {
        tabsLayout.removeAllViews();
        int padding = (int) (12 * density);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
            tabsLayout.addView(tab, tabLayoutParams());
        }
        // The previous selection is kept across setTabs but clamped to the new count; an empty
        // title array gives 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, titles.length - 1));
        updateTabs();
    }

    public int getTabCount() {
        return tabsLayout.getChildCount();
    }

    public void setSelectedIndex(int index) {
        // The index is not clamped. For an index with no tab, no title is highlighted and no strip
        // is drawn, because getChildAt returns null.
        selectedIndex = index;
        updateTabs();
        final View tab = tabsLayout.getChildAt(index);
        if (tab != null) {
            // Posted so the tab's position and width come from a finished layout. For a 400 px
            // wide view and a tab at left 500 that is 100 wide, the target is 500 - 150 = 350.
            // HorizontalScrollView clamps the target to the scroll range.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, equalWeight ? 1f : 0f);
    }

    private void updateTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == selectedIndex ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        if (gapHeight > 0) {
            paint.setColor(0x1F000000);
            // The canvas is in content coordinates, so the line is shifted by scrollX to span the
            // visible width. The strip below uses the tab's own coordinates and scrolls with the
            // tab.
            canvas.drawRect(getScrollX(), bottom - gapHeight, getScrollX() + getWidth(), bottom, paint);
        }
        View tab = tabsLayout.getChildAt(selectedIndex);
        if (tab != null) {
            paint.setColor(stripColor);
            // The strip is 2 dp tall, drawn flush with the bottom edge.
            canvas.drawRect(tab.getLeft(), bottom - 2 * density, tab.getRight(), bottom, paint);
        }
    }
}
