/*
 * A frame that calls its listener when the user swipes right quickly enough. onInterceptTouchEvent
 * watches each gesture and takes it over once the drag moves right past twice the touch slop and
 * more than twice its vertical distance; onTouchEvent then tracks velocity and fires on release. A
 * gesture is blocked, and ignored, when a child under the press point is scrolled sideways or a
 * child asks not to be intercepted; blocked stays set until the gesture ends. With no listener
 * nothing is intercepted or consumed.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackView extends FrameLayout {

    public SwipeBackView(Context context) {
        super(context);
        initConfig();
    }

    public SwipeBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    private void initConfig() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Filled from ViewConfiguration by initConfig in each constructor.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    private OnSwipeBackListener listener;

    private boolean swiping;

    private float downX;
    private float downY;

    /**
     * True while the current gesture belongs to a child; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean blocked;

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        // End of gesture, a blocked gesture or no listener: stop tracking and never intercept.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || blocked || listener == null) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                blocked = false;
            }
            swiping = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                swiping = false;
                downX = x;
                downY = y;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                // OR keeps a block already set by a child's request.
                blocked |= canScrollAt((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (!swiping) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Example: touch slop 8 needs dx over 16 and more than twice the vertical
                    // distance; only rightward drags count.
                    if (dx > touchSlop * 2 && dx >  Math.abs(dy) * 2) {
                        swiping = true;
                        // Intercepting sends ACTION_CANCEL to the child and routes later events to
                        // onTouchEvent.
                        return true;
                    }
                }
                break;
        }

        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Also reached when no child took ACTION_DOWN, so the press is recorded here as in
        // interception.
        if (!blocked && listener != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    swiping = false;
                    downX = x;
                    downY = y;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    blocked |= canScrollAt((int) x, (int) y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    if (!swiping) {
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        if (dx > touchSlop * 2 && dx >  Math.abs(dy) * 2) {
                            swiping = true;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (velocityTracker != null) {
                        // Units of pixels per second, the same units as the fling limits.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        float yVelocity = velocityTracker.getYVelocity();
                        // Fires only if the drag already qualified as a swipe and the release
                        // speed lies between the fling limits.
                        if (xVelocity > minFlingVelocity && xVelocity < maxFlingVelocity && xVelocity > yVelocity * 2) {
                            if (swiping && listener != null) {
                                listener.onSwipeBack();
                            }
                        }
                    }
                    // fall through to reset the gesture state
                case MotionEvent.ACTION_CANCEL:
                    swiping = false;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    // Gesture over, so later gestures are no longer blocked.
                    blocked = false;

                    break;
            }
        } else {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                blocked = false;
            }
            swiping = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            // Returning false for ACTION_DOWN means the rest of this gesture is not delivered
            // here.
            return false;
        }

        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Stores the child's request so interception stops too, then passes it up the tree.
        blocked = disallowIntercept;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Searches from the last child down, so the topmost visible child containing the point wins; x
     * and y are in the group's coordinates.
     */
    private View findChildAt(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft()
                    && x < child.getRight()
                    && y >= child.getTop()
                    && y < child.getBottom()) {
                return child;
            }
        }

        return null;
    }

    /**
     * Walks from this view down to the deepest child under the point, converting to each child's
     * coordinates, and returns true if any view on the way is scrolled right, so content there can
     * still move under a rightward drag.
     */
    public boolean canScrollAt(int x, int y) {
        View view = findChildAt(this, x, y);
        while (view != null) {
            if (view.getScrollX() > 0) {
                return true;
            }

            if (view instanceof ViewGroup) {
                x -= view.getLeft();
                y -= view.getTop();
                view = findChildAt((ViewGroup) view, x, y);
            } else {
                return false;
            }
        }
        return false;
    }

    public interface OnSwipeBackListener {
        public void onSwipeBack();
    }
}
