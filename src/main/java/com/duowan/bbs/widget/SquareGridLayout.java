/*
 * Lays children out as a three-column grid of cells, each a third of the width and a third of the
 * height, with a one-pixel gap left for divider lines that onDraw paints. Cell edges come from
 * differences of cumulative thirds, so rounding is spread across cells rather than piling up in
 * the last. onMeasure and onLayout use the same formulas, so measured and placed sizes agree.
 * Child i goes to row i / 3 and column i % 3; a tenth child would start a fourth row, below the
 * view's bottom.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareGridLayout extends ViewGroup {

    private Paint paint;

    public SquareGridLayout(Context context) {
        super(context);
        initPaint();
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // ViewGroup skips onDraw by default; this turns it on so the lines are drawn.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(0xffdfdfdf);
        final float density = getResources().getDisplayMetrics().density;
        // A stroke of one density-independent pixel.
        paint.setStrokeWidth(density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int rowIndex = i / 3;
            int columnIndex = i % 3;

            // Column width is the gap between boundaries minus one pixel for the line. Example:
            // widthSize 100 gives 32, 32 and 33.
            int width = (columnIndex + 1) * widthSize / 3 - columnIndex * widthSize / 3 - 1;
            // Uses heightSize - 1 so the bottom line fits inside the view. Example: heightSize 301
            // gives row boundaries 0, 100, 200, 300 and cells 99 high.
            int height = (heightSize - 1) * (rowIndex + 1) / 3 - rowIndex * (heightSize - 1) / 3 - 1;

            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }

        // The view takes the offered size whatever the measure mode is.
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int rowIndex = i / 3;
            int columnIndex = i % 3;

            int x = width * columnIndex / 3;
            // Cells start one pixel below each horizontal line; each column's vertical line is the
            // pixel just left of the next column's x.
            int y = (height - 1) * rowIndex / 3 + 1;
            int w = (columnIndex + 1) * width / 3 - columnIndex * width / 3 - 1;
            int h = (height - 1) * (rowIndex + 1) / 3 - rowIndex * (height - 1) / 3 - 1;

            getChildAt(i).layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Four horizontal lines, top edge through bottom; the last lands at height - 1.
        for (int i = 0; i <= 3; i++) {
            final int y = (height - 1) * i / 3;
            canvas.drawLine(0, y, width, y, paint);
        }

        // Three vertical lines on the right edge of each column; no line is drawn on the left
        // edge.
        for (int i = 1; i <= 3; i++) {
            final int x = width * i / 3 - 1;
            canvas.drawLine(x, 0, x, height, paint);
        }
    }
}
