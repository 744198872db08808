/*
 * Extends ViewPager to change pages on a timer: startAutoScroll or resume sets running and posts a
 * delayed message, and on each message PageSwitchHandler calls scrollToNext and posts the next one
 * after interval, so the loop runs until pause removes the pending message. scrollToNext steps by
 * direction and wraps at the ends when cycle is set. onTouchEvent pauses the timer while a finger
 * is down and, at the first or last page, chooses by slideBorderMode whether the parent may take
 * the drag. The scroller is swapped by reflection during construction.
 */
package com.duowan.dwcr.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    /**
     * Delay in milliseconds between automatic page changes, so 5000 is five seconds.
     */
    long interval = 5000;
    /**
     * 0 steps backward; any other value steps forward, as both scrollToNext and getDirection treat
     * it.
     */
    private int direction = 1;

    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * Modes 1 and 2 get border handling in onTouchEvent; any other value, such as the default 0,
     * always keeps the parent from intercepting.
     */
    private int slideBorderMode = 0;

    private boolean borderAnimation = true;
    private boolean running = false;
    /**
     * Set only when a touch down paused a running pager, so touch up resumes only what the touch
     * itself paused.
     */
    private boolean pausedByTouch = false;

    /**
     * downX is the x of the last ACTION_DOWN and touchX the x of the current event; comparing them
     * gives the drag direction.
     */
    private float touchX = 0f, downX = 0f;

    /**
     * Stays null if replaceScroller fails.
     */
    private SpeedScroller scroller = null;
    private Handler handler;

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep the
     * pager reachable; once the pager is collected, messages are dropped.
     */
    private static class PageSwitchHandler extends Handler {

        WeakReference<AutoScrollViewPager> autoScrollViewPagerWeakReference;

        public PageSwitchHandler(final AutoScrollViewPager pager) {
            autoScrollViewPagerWeakReference = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(null == autoScrollViewPagerWeakReference.get()){
                return;
            }

            AutoScrollViewPager viewPager = autoScrollViewPagerWeakReference.get();

            // Each message moves one page and then posts the next, which keeps the loop going;
            // reading interval here means setInterval applies from the next switch on.
            viewPager.scrollToNext();
            viewPager.scheduleNext(viewPager.interval);
        }
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Removing message 0 first keeps at most one switch pending, so repeated start or resume calls
     * do not stack timers.
     */
    private void scheduleNext(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void init() {
        handler= new PageSwitchHandler(this);
        replaceScroller();
    }

    // Swaps ViewPager's private scroller for one whose scroll duration can be scaled.
    private void replaceScroller() {
        try {
            // Fields are looked up by name; if either is absent, the exception is printed, the
            // stock scroller stays and scroller remains null.
            Field scrollerField = ViewPager.class.getDeclaredField("m");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("d");
            interpolatorField.setAccessible(true);

            // get(null) reads a static field, so the new scroller reuses the interpolator
            // ViewPager itself declares.
            scroller = new SpeedScroller(this.getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delay also becomes the new interval, so every later switch uses it.
     */
    public void startAutoScroll(long delay) {
        this.running = true;
        this.interval = delay;
        scheduleNext(delay);
    }



    public int getDirection() {
        // Any value other than 0 is reported as 1, matching how scrollToNext treats it.
        return (direction == 0) ? 0 : 1;
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public boolean isRunning() {
        return running;
    }

    public void resume() {
        this.running = true;
        // Restarts with the full stored interval, so the next page change comes one whole interval
        // after resume rather than after the time that was left.
        startAutoScroll(interval);
    }

    public void pause() {
        if (running) {
            handler.removeMessages(0);
        }
        this.running = false;
    }

    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int i = getCurrentItem();
        int j = 0;
        if (adapter != null)
            j = adapter.getCount();
        // With fewer than two pages, or no adapter, there is nothing to move to.
        if (j <= 1)
            return;
        if (direction == 0)
            i--;
        else
            i++;

        // Example with 5 pages going forward from page 4: i becomes 5, equal to the count, so with
        // cycle it jumps to page 0 using borderAnimation, and without cycle it stays on 4.
        if (i < 0) {
            if (cycle)
                setCurrentItem(j - 1, borderAnimation);
            else
                return;
        }else if (i == j) {
            if (cycle)
                setCurrentItem(0, borderAnimation);
            else
                return;
        }else
            setCurrentItem(i, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The timer is paused only if it was running, and touch up resumes only after such a
        // pause, so a touch never starts a pager that was stopped by code.
        if (stopScrollWhenTouch) {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && running) {
                this.pausedByTouch = true;
                pause();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP && pausedByTouch) {
                this.pausedByTouch = false;
                resume();
            }
        }
        if ((slideBorderMode == 2 || slideBorderMode == 1)) {
            touchX = event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }

            int i = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int j = 0;
            if (adapter != null)
                j = adapter.getCount();
            // The parent is kept out unless the drag pushes past an end. Example with 5 pages at
            // page 4: down at x 300 and now at 200 gives downX > touchX, so the second test fails
            // and the else branch runs; equal x at an end also goes there.
            if (((i != 0) || (downX > touchX)) && ((i != j - 1) || (downX < touchX)))
                getParent().requestDisallowInterceptTouchEvent(true);
            else {
                // Mode 2 lets the parent intercept so an enclosing view can take the drag; mode 1
                // instead jumps to the mirror page.
                if (slideBorderMode == 2) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (j > 1) {
                        // j - i - 1 mirrors the index: from page 0 of 5 it goes to 4, and from
                        // page 4 it goes to 0.
                        setCurrentItem(j - i - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The pager handles every event itself whatever was decided above.
        return super.onTouchEvent(event);
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Takes effect from the next scheduled switch; a message already pending keeps its old delay.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Requires replaceScroller to have succeeded, since otherwise scroller is null here.
     */
    public void setScrollDurationFactor(double factor) {
        scroller.setScrollDurationFactor(factor);
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }
}
