// Stand-in for DefaultZoomableController of Fresco's sample code (not published as a library): only
// what the app and the zoomable view stand-in use. Turns pinches and drags into a transform of the
// view's content, between 1x and 4x, kept inside the view.
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.samples.gestures.TransformGestureDetector;

public class DefaultZoomableController {
    private static final float MAX_SCALE = 4f;
    private final TransformGestureDetector detector;
    private final Matrix transform = new Matrix();
    private final float[] values = new float[9];
    private View view;

    public DefaultZoomableController(TransformGestureDetector detector) {
        this.detector = detector;
    }

    void setView(View view) {
        this.view = view;
    }

    Matrix getTransform() {
        return transform;
    }

    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            transform.getValues(values);
            float scale = Math.max(1f / values[Matrix.MSCALE_X], Math.min(detector.getScale(), MAX_SCALE / values[Matrix.MSCALE_X]));
            transform.postScale(scale, scale, detector.getPivotX(), detector.getPivotY());
            transform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
            if (view != null) {
                transform.getValues(values);
                float minX = view.getWidth() * (1 - values[Matrix.MSCALE_X]);
                float minY = view.getHeight() * (1 - values[Matrix.MSCALE_Y]);
                transform.postTranslate(Math.max(minX, Math.min(0, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X],
                        Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y]);
                view.invalidate();
            }
        }
        return true;
    }
}
