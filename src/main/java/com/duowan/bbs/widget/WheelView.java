/*
 * A ScrollView over a vertical LinearLayout of fixed-height TextViews. OFFSET blank rows sit above
 * and below the items, so the first and last items can reach the middle row. Item i is in the
 * middle exactly when scrollY equals i * itemHeight. When a touch ends, scrollEndCheck polls the
 * scroll position every 50 ms until it stops. It then snaps to the nearest row, selects that row
 * and reports it through OnWheelViewListener. highlight colours the selected row black and every
 * other row light grey.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a vertical list of items, three in sight, that snaps to the middle one when
 * scrolling stops; the middle one is the selection.
 */
public class WheelView extends ScrollView {
    /**
     * The number of blank rows on each side; 2 * OFFSET + 1 rows are in sight.
     */
    private static final int OFFSET = 1;
    private final LinearLayout itemsLayout;
    private final int itemHeight;
    private final List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private OnWheelViewListener listener;

    private final Runnable scrollEndCheck = new Runnable() {
        // Starts at -1 so the first run never matches and always schedules at least one more
        // check.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // Scrolling counts as stopped only when two readings 50 ms apart are equal.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // With itemHeight 80 and y 130, 1.625 rounds to 2, so the wheel snaps to 160.
            int index = Math.round((float) y / itemHeight);
            smoothScrollTo(0, index * itemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = DensityUtil.dpToPx(context, 40);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all items, adding suffix to each label. Selection returns to 0 with no scrolling
     * and no listener call.
     */
    public void setItems(List<String> list, String suffix) {
        items.clear();
        for (String item : list) {
            items.add(item + suffix);
        }
        itemsLayout.removeAllViews();
        // Builds items.size() + 2 * OFFSET rows. Three items give the rows "", a, b, c, "".
        for (int i = 0; i < items.size() + OFFSET * 2; i++) {
            TextView view = new TextView(getContext());
            int index = i - OFFSET;
            view.setText(index >= 0 && index < items.size() ? items.get(index) : "");
            view.setGravity(Gravity.CENTER);
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // The height of three rows is set only once layout params exist, meaning after the view
        // has been attached to a parent.
        if (getLayoutParams() != null) {
            getLayoutParams().height = itemHeight * (OFFSET * 2 + 1);
            requestLayout();
        }
        selectedIndex = 0;
        highlight();
    }

    /** Items 1 .. count (pages). */
    public void setItemsCount(int count) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }
        setItems(list, "");
    }

    public void setSeletion(final int index) {
        // The index is clamped to the item range; with no items it becomes 0. The listener is not
        // called.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        highlight();
        // The scroll is posted so that it runs after the pending layout gives the rows their
        // positions.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing any pending check first keeps a single polling chain per release.
            removeCallbacks(scrollEndCheck);
            post(scrollEndCheck);
        }
        return super.onTouchEvent(ev);
    }

    private void select(int index) {
        // An empty wheel reports nothing.
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        highlight();
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void highlight() {
        // Child i shows item i - OFFSET, so the padding rows never match selectedIndex.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ((TextView) itemsLayout.getChildAt(i)).setTextColor(i - OFFSET == selectedIndex ? Color.BLACK : Color.LTGRAY);
        }
    }

    public static abstract class OnWheelViewListener {
        public abstract void onSelected(int selectedIndex, String item);
    }
}
