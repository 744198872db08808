// Stand-in for the gesture helper of Fresco's sample code (com.facebook.samples.*), which is not
// published as a library: only the members that the app calls. A tap and a long press on a view.
package com.facebook.samples.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler {

    public interface ClickListener {
        boolean onClick();

        boolean onLongClick();
    }

    private final GestureDetector detector;
    private ClickListener listener;

    public static GestureHandler newInstance(Context context) {
        return new GestureHandler(context);
    }

    private GestureHandler(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongClick();
                }
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
