/*
 * Shows items as pages of nine cells scrolled sideways, one page per step, and snaps to the next
 * or previous page when a drag passes a threshold. Pages are SquareGridLayout views inflated into
 * a horizontal container on demand; only the current page and its neighbours are bound to items
 * when the index changes. Cell images start hidden and are shown only for cells whose bounds meet
 * the visible area, rechecked on scroll, reattach and after loading. index, items and the
 * container's children are shared by these paths, with container child i always being page i.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SquareHorizontalGridView extends HorizontalScrollView {

    /**
     * Current page; the scroll target is index * getWidth().
     */
    private int index;

    private LinearLayout container;

    /**
     * Reused on each visibility pass.
     */
    private Rect visibleRect = new Rect();

    private ArrayList<Item> items;

    private OnIndexChangedListener indexListener;

    private OnItemClickListener mItemClickListener;

    /**
     * One listener for all cells; each cell's tag holds its Item, or null for empty cells.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Item item = (Item) v.getTag();
            if (item != null && mItemClickListener != null) {
                mItemClickListener.onItemClick(item);
            }
        }
    };

    /**
     * Added while attached so every scroll rechecks which images to show.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updateImageVisibility();
        }
    };

    public SquareHorizontalGridView(Context context) {
        super(context);
        init();
    }

    public SquareHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The single child a HorizontalScrollView allows; pages are added to it.
        addView(container, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // A drag must move 32 dp to change page.
        final int threshold = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        setOnTouchListener(new View.OnTouchListener() {

            // Integer.MIN_VALUE means no drag start is recorded; the start is taken at the first
            // ACTION_MOVE because ACTION_DOWN is not handled here.
            private int startScrollX = Integer.MIN_VALUE;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (startScrollX == Integer.MIN_VALUE) {
                            startScrollX = getScrollX();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (startScrollX != Integer.MIN_VALUE) {
                            // Example: at density 2 the threshold is 64 px, so a 100 px drag goes
                            // to index + 1 and a 40 px drag snaps back to the current page.
                            final int d = getScrollX() - startScrollX;
                            int index = SquareHorizontalGridView.this.index;
                            if (d > threshold) {
                                index = SquareHorizontalGridView.this.index + 1;
                            } else if (d < -threshold) {
                                index = SquareHorizontalGridView.this.index - 1;
                            }
                            setIndex(index);
                            startScrollX = Integer.MIN_VALUE;
                            // Returning true consumes the release, so the scroll view's own fling
                            // handling does not run and the smooth scroll to the page stands.
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void registerScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnScrollChangedListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each detach path removes the listener that the matching attach path adds.
        unregisterScrollListener();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        unregisterScrollListener();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScrollListener();
        // Rechecks images right away rather than waiting for the next scroll.
        updateImageVisibility();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        registerScrollListener();
        updateImageVisibility();
    }

    public void setOnIndexChangedListener(OnIndexChangedListener indexChangedListener) {
        this.indexListener = indexChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Always scrolls, which also snaps back when the index is unchanged; loading and notifying
     * happen only on a change. No bounds check is made here; loadPages clamps its own range.
     */
    public void setIndex(int index) {
        final int width = getWidth();
        smoothScrollTo(width * index, 0);
        if (index != this.index) {
            this.index = index;
            // Loads the previous, current and next page.
            loadPages(this.index - 1, this.index + 1);
            if (indexListener != null) {
                indexListener.onIndexChanged(this.index);
            }
        }
    }

    /**
     * ArrayList equality compares items with Item.equals, so passing equal content again skips the
     * rebuild.
     */
    public void setData(ArrayList<Item> items) {
        if (!items.equals(this.items)) {
            this.items = items;
            // Loads first because setIndex(0) does nothing more when the index is already 0.
            loadPages(0, 1);
            setIndex(0);
        }
    }

    private void loadPages(int from, int to) {
        // Ceiling division by nine: 10 items give 2 pages, 0 items give 0.
        final int pageCount = (items.size() + 8) / 9;

        from = Math.max(from, 0);
        // Clamped to real pages; an empty list gives to = -1, so nothing is bound, though surplus
        // pages are still removed.
        to = Math.min(to, pageCount - 1);

        final int currentCount = container.getChildCount();
        // Drops pages left over from a longer list.
        if (pageCount < currentCount) {
            container.removeViews(pageCount, currentCount - pageCount);
        }

        if (from <= to) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Starts at 0 so any missing earlier pages are inflated too, keeping child index equal
            // to page index; only from..to are bound.
            for (int i = 0; i <= to; i++) {
                if (i >= currentCount) {
                    View page = inflater.inflate(R.layout.square_group_page, container, false);
                    // Pages take the screen width, while setIndex scrolls by the view width, so
                    // paging lines up when the view spans the screen.
                    page.getLayoutParams().width = width;
                    container.addView(page);
                }

                if (i >= from) {
                    // The page layout must have a SquareGridLayout root with nine cells.
                    bindPage((SquareGridLayout) container.getChildAt(i), i);
                }
            }
            updateImageVisibility();
        }
    }

    private void bindPage(SquareGridLayout page, int pageIndex) {
        for (int i = 0; i < 9; i++) {
            final int itemIndex = pageIndex * 9 + i;
            // Cells past the end of the list get null, which blanks them and makes them
            // unclickable.
            final Item item = itemIndex < items.size() ? items.get(itemIndex) : null;
            final View cell = page.getChildAt(i);
            cell.setTag(item);
            cell.setOnClickListener(clickListener);
            cell.setClickable(item != null);

            SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.square_group_table_cell_image);
            if (item != null) {
                image.setImageURI(item.imageUrl == null ? null : Uri.parse(item.imageUrl));
            }
            // Hidden straight away; updateImageVisibility shows it once its cell is in view.
            image.setVisibility(View.GONE);

            cell.findViewById(R.id.square_group_table_cell_attention).setVisibility(item == null || !item.attention ? View.GONE : View.VISIBLE);

            TextView title = (TextView) cell.findViewById(R.id.square_group_table_cell_title);
            title.setText(item == null ? null : item.title);
        }
    }

    private void updateImageVisibility() {
        final int pageCount = items == null ? 0 : (items.size() + 8) / 9;
        if (pageCount == 0 || !getLocalVisibleRect(visibleRect)) {
            return;
        }

        // Cell positions are read from page 0 for every page, since all pages share one layout.
        SquareGridLayout page = (SquareGridLayout) container.getChildAt(0);
        int pageWidth = page.getWidth();
        // Example: i = 13 is page 1, cell 4, row 1, column 1, so left is pageWidth plus the left
        // of cell 1.
        for (int i = 0; i < Math.min(items.size(), container.getChildCount() * 9); i++) {
            int c = i / 9;
            int j = i % 9;
            int m = j / 3;
            int n = j % 3;

            int left = c * pageWidth + page.getChildAt(n).getLeft();
            int right = c * pageWidth + page.getChildAt(n).getRight();
            int top = page.getChildAt(m * 3).getTop();
            int bottom = page.getChildAt(m * 3).getBottom();
            // Only cells meeting the visible rectangle get their image shown.
            boolean visible = visibleRect.intersects(left, top, right, bottom);

            ((SquareGridLayout) container.getChildAt(c)).getChildAt(j).findViewById(R.id.square_group_table_cell_image)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class Item {

        public int id;

        public String imageUrl;

        public boolean attention;

        public String title;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof Item)) {
                return false;
            }

            Item i = (Item) o;
            return (id == i.id) &&
                    (imageUrl == null ? i.imageUrl == null : imageUrl.equals(i.imageUrl)) &&
                    (title == null ? i.title == null : title.equals(i.title)) &&
                    (attention == i.attention);
        }
    }

    public interface OnIndexChangedListener {
        public void onIndexChanged(int index);
    }

    public interface OnItemClickListener {
        public void onItemClick(Item item);
    }
}
