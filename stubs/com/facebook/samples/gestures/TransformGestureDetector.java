// Stand-in for TransformGestureDetector of Fresco's sample code (not published as a library): only
// what the app and the zoomable view stand-in use. From one touch event to the next it gives the
// move of the pointers' centre and, with two or more pointers, the change of their spread.
package com.facebook.samples.gestures;

import android.view.MotionEvent;

public class TransformGestureDetector {
    private float lastX, lastY, lastSpan;
    private float translationX, translationY, scale = 1f;

    public static TransformGestureDetector newInstance() {
        return new TransformGestureDetector();
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        x /= count;
        y /= count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        span /= count;
        if (action == MotionEvent.ACTION_MOVE) {
            translationX = x - lastX;
            translationY = y - lastY;
            scale = count > 1 && lastSpan > 0 ? span / lastSpan : 1f;
        } else {
            translationX = translationY = 0;
            scale = 1f;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getScale() {
        return scale;
    }

    public float getPivotX() {
        return lastX;
    }

    public float getPivotY() {
        return lastY;
    }
}
