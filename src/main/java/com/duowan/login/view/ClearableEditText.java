/*
 * An EditText whose right-hand compound drawable acts as a tap target handed to a registered
 * listener. onTouchEvent reacts only to ACTION_DOWN, and only when the view is enabled, a right
 * drawable exists and a listener is set. The hit box is the drawable's width to the left of the
 * right padding, widened by touchPadding pixels on every side. Every other touch goes to the
 * normal EditText handling.
 */
package com.duowan.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    /**
     * Extra pixels added on each side of the drawable's hit box, so a slightly missed tap still
     * counts.
     */
    private final int touchPadding = 10;

    private OnClearTextListener clearListener;

    public interface OnClearTextListener {
        boolean onClear(View editText);
    }

    public void setOnClearTextListener(OnClearTextListener listener) {
        this.clearListener = listener;
    }

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Drawable[] drawables = this.getCompoundDrawables();

        // Index 2 of getCompoundDrawables is the right-hand drawable.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.isEnabled() && drawables[2] != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (null != clearListener) {
                Rect drawableBoundsRight = drawables[2].getBounds();
                // Example: width 300, paddingRight 8 and a 40-pixel-wide drawable give an x range
                // of 242 to 302.
                if (x >= getWidth() - getPaddingRight() - drawableBoundsRight.width() - touchPadding
                        && x <= getWidth() - getPaddingRight() + touchPadding
                        && y >= getPaddingTop() - touchPadding
                        && y <= getHeight() - getPaddingBottom() + touchPadding) {
                    // The listener's result becomes the touch result and super is skipped, so a
                    // false return leaves the tap unconsumed.
                    return clearListener.onClear(this);
                }
            }
        }

        return super.onTouchEvent(event);

    }
}
