/*
 * ViewPager that catches the IllegalArgumentException its touch interception can throw, prints it
 * and returns false, so the gesture goes to the children instead of crashing.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageGalleryViewPager extends ViewPager {

	public ImageGalleryViewPager(Context context) {
		super(context);
	}

	public ImageGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// swallow the IllegalArgumentException thrown while intercepting touches
			e.printStackTrace();
			return false;
		}
	}
}
