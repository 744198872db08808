/*
 * EditText that passes a press on its right compound drawable to an OnClearTextListener and does
 * not change the text itself.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

	/**
	 * The return value becomes the result of onTouchEvent, so returning true consumes the press.
	 */
	public interface OnClearTextListener {
        public boolean onClearIconClick(View view);
    }
	
	public ClearableEditText(Context context) {
	    super(context);
	}
	
	public ClearableEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	/**
	 * Extra raw pixels, not scaled by density, added around the icon's hit area.
	 */
	private final int touchSlop = 10;
	
	private OnClearTextListener clearListener;
    public void setOnClearTextListener(OnClearTextListener listener) {
    	clearListener = listener;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable[] drawables = getCompoundDrawables();
		// Only a down event counts, and only when the view is enabled, the right drawable (index 2
		// of left, top, right, bottom) exists and a listener is set.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled() && drawables[2] != null && clearListener != null) {
            boolean touchable = false;
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect btnBounds = drawables[2].getBounds();
            // Example: with width 300, paddingRight 20 and an icon 40 wide, x must be from 230 to
            // 290. Vertically the area covers the whole height between the paddings, widened by
            // the slop.
            if (x >= (getWidth() - getPaddingRight() - btnBounds.width() - touchSlop) && x <= (getWidth() - getPaddingRight() + touchSlop)
                    && y >= (getPaddingTop() - touchSlop) && y <= (getHeight() - getPaddingBottom() + touchSlop)) {
                touchable = true;
            }
            if (touchable) {
            	return clearListener.onClearIconClick(this);
            }
        }
		return super.onTouchEvent(event);
	}
	
	
}
