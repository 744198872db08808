// Stand-in for ZoomableDraweeView of Fresco's sample code (not published as a library): a Drawee
// view whose picture its zoomable controller lets the user pinch-zoom and drag.
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * Draws under the set controller's transform and hands that controller every touch; without one,
 * touching and drawing are plain DraweeView behavior.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private DefaultZoomableController zoomableController;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public void setZoomableController(DefaultZoomableController controller) {
        zoomableController = controller;
        controller.setView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomableController != null && zoomableController.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        if (zoomableController != null) {
            canvas.concat(zoomableController.getTransform());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
