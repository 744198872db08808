/*
 * An EditText whose right compound drawable acts as a clear button; presses on it go to a
 * ClearTextListener.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    /**
     * Extra pixels added to the icon's hit area on each side.
     */
    private final int touchSlop = 10;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ClearTextListener clearTextListener;

    public void setOnClearTextListener(ClearTextListener listener) {
        clearTextListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        // index 2 is the right compound drawable, used as the clear icon
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()
                && drawables[2] != null
                && clearTextListener != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            final Drawable clearIcon = drawables[2];
            Rect cancelIconBounds = clearIcon.getBounds();

            // Example: width 300, right padding 20 and icon width 40 give a hit range for x of 230
            // to 290; vertically the content area between the paddings, widened by 10 each way.
            if (x >= (getWidth() - getPaddingRight() - cancelIconBounds.width() - touchSlop)
                    && x <= (getWidth() - getPaddingRight() + touchSlop)
                    && y >= (getPaddingTop() - touchSlop)
                    && y <= (getHeight() - getPaddingBottom() + touchSlop)) {
                // The listener's result is returned as is, and the EditText's own handling of this
                // press is skipped.
                return clearTextListener.onClearText(this);
            }

        }
        return super.onTouchEvent(event);
    }


    public interface ClearTextListener {
        public boolean onClearText(View v);
    }
}
