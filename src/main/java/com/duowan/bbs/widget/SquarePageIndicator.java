/*
 * Draws a centred row of dots, one per page, with the current page's dot in an accent colour and
 * the rest grey. count and index are set from outside and each change triggers a redraw.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SquarePageIndicator extends View {

    /**
     * Three dots until setCount changes it.
     */
    private int count = 3;

    private int index;

    private Paint paint;

    public SquarePageIndicator(Context context) {
        super(context);
        initPaint();
    }

    public SquarePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Redraws only when the value changes; setIndex below does the same.
     */
    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            invalidate();
        }
    }

    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            int width = getWidth();
            int y = getHeight() / 2;

            float density = getResources().getDisplayMetrics().density;
            // Dot centres are 12 dp apart and the radius is 3 dp. Example: density 2, count 3,
            // width 200 gives t = 24, r = 6 and centres at 76, 100 and 124.
            int t = (int) (4 * 3f * density);
            float r = 3 * density;

            int x = (width - t * (count - 1)) / 2;
            for (int i = 0; i < count; i++) {
                // An index outside 0 to count - 1 leaves every dot grey.
                paint.setColor(i == index ? 0xffeb1a5b : 0xffdddddd);
                canvas.drawCircle(x, y, r, paint);
                x += t;
            }
        }
    }
}
