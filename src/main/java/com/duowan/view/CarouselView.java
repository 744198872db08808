/*
 * Shows a horizontally swiping banner of items from a CarouselItemProvider, with a strip at the
 * bottom that holds a one-line title and a row of dots over a gradient that fades upward from
 * translucent black. setData stores the list, creates or refreshes the pager adapter, rebuilds the
 * dots and moves to the start page. The page-change listener then keeps the title, the selected
 * dot, currentPosition and selectedIndicator in step with the pager. In cycle mode the adapter
 * adds a copy page at each end, and the listener jumps from a copy to its real page without
 * animation once scrolling stops. Auto-advance is a Handler message that reposts itself; touch,
 * drag, attach and detach start or stop it.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CarouselView<T> extends FrameLayout {

    /**
     * Pixels per dp, used to turn the dp sizes below into pixels.
     */
    private float density;
    private ViewPager viewPager;
    private CarouselPagerAdapter adapter;
    private LinearLayout indicatorLayout;
    private TextView titleView;
    private ArrayList<T> items;
    private CarouselItemProvider<T> itemProvider;
    /**
     * Item index to start on when setData runs; in cycle mode it is shifted by one to skip the
     * leading copy page.
     */
    private int defaultPosition = 0;
    /**
     * Last pager position reported as selected, which in cycle mode counts the leading copy page;
     * the auto-advance handler and the idle wrap logic both compare against it.
     */
    private int currentPosition = 0;
    /**
     * Item index of the dot that is currently selected, used in cycle mode to clear the old dot.
     */
    private int selectedIndicator = 0;
    private boolean hasIndication = true;
    private boolean cycle;
    private boolean autoCarousel;
    /**
     * Milliseconds between auto-advances, and also the delay before the first advance after any
     * restart.
     */
    private int interval = 5000;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoCarousel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCarousel) {
            startAutoCarousel();
        }
    }

    /**
     * Any touch action other than up or cancel pauses auto-advance, and up or cancel restarts it
     * with a full interval, so the page does not move under a finger; the event is always passed
     * on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoCarousel) {
                startAutoCarousel();
            }
        } else {
            if (autoCarousel) {
                stopAutoCarousel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the children in code: a pager filling the view, and an overlay strip in which the
     * title takes the remaining width (width 0, weight 1) and the dot row sits to its right.
     */
    private void initViews() {
        density = getContext().getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(getContext());
        viewPager.addOnPageChangeListener(pageChangeListener);
        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // At density 2 this gives 30 px horizontal and 20 px vertical padding.
        int paddingH = (int) (15 * density);
        int paddingV = (int) (10 * density);
        titleLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
        titleLayout.setBackgroundDrawable(createBackgroundDrawable(Color.parseColor("#99000000"), Color.TRANSPARENT));
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(getContext().getResources().getColor(android.R.color.white));
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        indicatorParams.leftMargin = (int) (15 * density);
        titleLayout.addView(indicatorLayout, indicatorParams);

        // The pager is added first so that the title strip draws on top of it.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(titleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Rebuilds one dot per item. The row is hidden when indicators are off or there are no items.
     * Because old dots are removed, their selection is lost and the caller must select a dot
     * again.
     */
    private void updateIndicators() {
        indicatorLayout.removeAllViews();
        if (!hasIndication || items == null) {
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
        int margin = (int) (3 * density);
        int indicatorSize = (int) (5 * density);
        for (int i = 0; i < items.size(); i++) {
            ImageView indicatorView = new ImageView(getContext());
            indicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            indicatorView.setImageDrawable(createIndicatorDrawable(Color.LTGRAY, Color.WHITE, margin, indicatorSize));
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            indicatorParams.leftMargin = margin;
            indicatorLayout.addView(indicatorView, indicatorParams);
        }
        // With a single item the dot is still created, so getChildAt(0) keeps working, but the row
        // is hidden.
        if (items.size() <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The selected dot is drawn white at size; the normal dot is drawn gray and uses margin as its
     * size, so at the sizes used it is 3 dp against 5 dp. The selected state must be added before
     * the empty state set, because the empty set matches every state.
     */
    private Drawable createIndicatorDrawable(int normalColor, int selectedColor, int margin, int size) {
        GradientDrawable normalDot = new GradientDrawable();
        normalDot.setColor(normalColor);
        normalDot.setShape(GradientDrawable.OVAL);
        normalDot.setSize(margin, margin);

        GradientDrawable selectedDot = new GradientDrawable();
        selectedDot.setColor(selectedColor);
        selectedDot.setShape(GradientDrawable.OVAL);
        selectedDot.setSize(size, size);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDot);
        drawable.addState(new int[]{}, normalDot);

        return drawable;
    }

    /**
     * Draws bottomColor at the bottom fading to topColor at the top.
     */
    private Drawable createBackgroundDrawable(int bottomColor, int topColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bottomColor, topColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    /**
     * A null or empty list hides the view only while no adapter exists; once an adapter has been
     * set, the method goes on with the new list.
     */
    public void setData(ArrayList<T> items, CarouselItemProvider<T> itemProvider) {
        if (items == null || items.size() == 0) {
            if (adapter == null) {
                setVisibility(View.GONE);
                return;
            }
        }

        setVisibility(View.VISIBLE);
        this.items = items;
        this.itemProvider = itemProvider;
        updateIndicators();
        if (adapter == null) {
            adapter = new CarouselPagerAdapter();
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // In cycle mode the first real page sits at pager position 1
        int startPosition = defaultPosition;
        if (cycle) {
            startPosition = defaultPosition + 1;
        }
        // Storing the position before setCurrentItem lets onPageSelected, outside cycle mode,
        // treat it as the dot to clear.
        currentPosition = startPosition;
        // Example: in cycle mode with defaultPosition 2, the pager opens at position 3, which
        // shows item 2.
        viewPager.setCurrentItem(startPosition);
        // When the start position is 0 the pager may already be there and report no selection, so
        // the title and the first dot are set by hand.
        if (startPosition == 0 && this.items.size() > 0) {
            titleView.setText(this.itemProvider.getText(0, this.items.get(0)));
            if (hasIndication) {
                indicatorLayout.getChildAt(0).setSelected(true);
            }
        }

        // Restarts the timer, so the first advance on new data waits a full interval.
        if (autoCarousel) {
            startAutoCarousel();
        } else {
            stopAutoCarousel();
        }
    }

    /**
     * Takes effect only on the next setData.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void setHasIndication(boolean hasIndication) {
        this.hasIndication = hasIndication;
        updateIndicators();
    }

    /**
     * The page count depends on cycle (size or size + 2), so the adapter is notified; the current
     * position is not adjusted until the next setData.
     */
    public void setIsCycle(boolean cycle) {
        this.cycle = cycle;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starting has no effect until an adapter exists; setData or attaching to a window starts the
     * timer later.
     */
    public void setIsAutoCarousel(boolean autoCarousel) {
        this.autoCarousel = autoCarousel;
        if (autoCarousel) {
            startAutoCarousel();
        } else {
            stopAutoCarousel();
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Each message moves one page forward and posts the next one, so a single pending message
     * keeps the loop going until removeCallbacksAndMessages clears it.
     */
    private Handler carouselHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
             if (autoCarousel && viewPager != null) {
                 // In cycle mode it always moves forward, because landing on the trailing copy is
                 // rewrapped when scrolling goes idle.
                 if (cycle) {
                     viewPager.setCurrentItem(currentPosition + 1);
                 } else {
                     // Example: with 3 items and currentPosition 2, 2 + 1 >= 3, so the pager jumps
                     // back to 0 without animation.
                     if (currentPosition + 1 >= items.size()) {
                         viewPager.setCurrentItem(0, false);
                     } else {
                         viewPager.setCurrentItem(currentPosition + 1);
                     }
                 }
                 carouselHandler.sendEmptyMessageDelayed(0, interval);
             }
            return true;
        }
    });

    private void startAutoCarousel() {
        if (viewPager == null || adapter == null) {
            return;
        }
        // Clearing pending messages before posting keeps just one timer running, so repeated
        // starts from touch events do not speed it up.
        carouselHandler.removeCallbacksAndMessages(null);
        carouselHandler.sendEmptyMessageDelayed(0, interval);
    }

    private void stopAutoCarousel() {
        carouselHandler.removeCallbacksAndMessages(null);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Turns a pager position into an item index. In cycle mode with 3 items (5 pages),
            // position 0 maps to 3 and then to item 2, position 4 maps to 1 and then to item 0,
            // and position 2 maps to item 1. Outside cycle mode the two are the same.
            int adapterPosition = position;
            int oldSelectedIndicator = currentPosition;
            if (cycle) {
                // Pager positions 0 and size + 1 are copies of the last and first items
                if (position == 0) {
                    adapterPosition = items.size();
                } else if (position == items.size() + 1) {
                    adapterPosition = 1;
                } else {
                    adapterPosition = position;
                }
                adapterPosition = adapterPosition - 1;
                // In cycle mode currentPosition holds a pager position, not a dot index, so the
                // stored dot index is used to clear the old dot.
                oldSelectedIndicator = selectedIndicator;
            }

            T data = items.get(adapterPosition);
            titleView.setText( itemProvider.getText(adapterPosition, data));
            if (hasIndication) {
                indicatorLayout.getChildAt(oldSelectedIndicator).setSelected(false);
                indicatorLayout.getChildAt(adapterPosition).setSelected(true);
            }

            selectedIndicator = adapterPosition;
            // The pager position is kept, because the handler and the idle logic work in pager
            // positions.
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling goes idle in cycle mode on a copy page, the pager jumps without
            // animation to the real page it copies. With 3 items, position 4 goes to 1 and
            // position 0 goes to 5 - 1 - 1 = 3. The copy shows the same item, so the jump cannot
            // be seen.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (cycle) {
                        if (currentPosition == viewPager.getAdapter().getCount() - 1) {
                            viewPager.setCurrentItem(cycle ? 1 : 0, false);
                        } else if (currentPosition == 0) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - (cycle ? 1 : 0) - 1, false);
                        }
                    }
                    break;
                // A drag pauses auto-advance and settling restarts it.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    stopAutoCarousel();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    if (autoCarousel) {
                        startAutoCarousel();
                    }
                    break;
            }
        }
    };


    /**
     * Builds pages through the provider. In cycle mode it uses the same mapping as onPageSelected:
     * with 3 items, page 0 shows item 2, page 4 shows item 0, and any other page shows position -
     * 1.
     */
    class CarouselPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (cycle) {
                if (position == 0) {
                    position = items.size() - 1;
                } else if (position > items.size()) {
                    position = 0;
                } else {
                    position = position - 1;
                }
            }
            final int adapterPosition = position;
            View view = itemProvider.createView(adapterPosition, items.get(adapterPosition));
            // When createView returns null, the page falls back to a center-cropped ImageView with
            // the bitmap from createBitmap.
            if (view == null) {
                ImageView imageView = new ImageView(getContext());
                view = imageView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(itemProvider.createBitmap(adapterPosition, items.get(adapterPosition)));
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Clicks report the item index, so a copy page reports the same item as its real page.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemProvider.onItemClick(adapterPosition, v, items.get(adapterPosition));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, which is also why isViewFromObject compares by
            // identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size() + (cycle ? 2 : 0);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Base provider whose methods all do nothing and return null; override createView for a custom
     * page or createBitmap for a plain image, getText for the title and onItemClick for taps.
     */
    public static class CarouselItemProvider<T> {
        public View createView(int position, T data) {
            return null;
        }

        public Bitmap createBitmap(int position, T data) {
            return null;
        }

        public String getText(int position, T data) {
            return null;
        }

        public void onItemClick(int position, View view, T data) { }
    }
}
