/*
 * Draws a vertical column of index letters and reports which letter the finger is over while it
 * slides along the column. The area used is the view height minus 150 pixels, split into one equal
 * slot per letter, and touch positions are mapped to slots with the same formula, so drawn letters
 * and hit slots line up. selectedIndex is shared between the two: touch handling sets it and asks
 * for a redraw, and drawing shows that letter in bold. The listener hears only about slot changes,
 * not every move, and the selection is cleared when the finger lifts.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class SectionView extends View {
    public interface OnTouchingLetterChangedListener {
        public void onLetterChanged(String s);
    }

    /**
     * Default labels until setString replaces them; the array length sets the slot count for both
     * drawing and touch mapping.
     */
    String[] letters = {"*","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * -1 means nothing is selected; ACTION_UP returns it to this value.
     */
    int selectedIndex = -1;

    Paint paint = new Paint();

    /**
     * True from ACTION_DOWN to ACTION_UP; while set, onDraw fills the whole view with the mask
     * colour first.
     */
    boolean touching = false;
    TextView tipView;

    OnTouchingLetterChangedListener listener;

    public SectionView(Context context) {
        super(context);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView mTextDialog) {
        this.tipView = mTextDialog;
    }

    /**
     * No invalidate is called here, so new labels appear on the next redraw.
     */
    public void setString(String[] letters) {
        this.letters = letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(touching) {
            canvas.drawColor(getResources().getColor(R.color.mask));
        }
        // The bottom 150 pixels are left out; the same amount is subtracted in dispatchTouchEvent
        // so touch slots match the drawn ones. Example: height 690 gives 540, and 27 letters give
        // 20-pixel slots.
        int height = getHeight()-150;
        int width = getWidth();
        // Integer division, so leftover pixels gather below the last letter.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(15);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#333333"));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#333333"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The text baseline sits at the bottom of slot i, so letter 0 occupies the band from 0
            // to singleHeight.
            float yPos = singleHeight * (i + 1);
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset clears fake bold so it does not carry over to the next letter; every setting
            // is applied again on each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Local value shadows the field until it is accepted. Example: y = 45 with height 690
        // gives 45 / 540 * 27 = 2.25, cast to 2, which is "B". Positions below the letter area
        // give an index of letters.length or more and are rejected by the range check.
        final int selectedIndex = (int) (y / (getHeight() - 150) * letters.length);


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (tipView != null) {
                    tipView.setVisibility(GONE);
                }

                // The listener fires once per slot entered. The field and highlight are only
                // updated when a listener is set.
                if (oldSelectedIndex != selectedIndex) {
                    if (listener != null && selectedIndex >= 0 && selectedIndex < letters.length) {
                        listener.onLetterChanged(letters[selectedIndex]);
                        this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != selectedIndex) {
                    if (listener != null && selectedIndex >= 0 && selectedIndex < letters.length) {
                        listener.onLetterChanged(letters[selectedIndex]);
                        this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tipView != null) {
                    tipView.setVisibility(GONE);
                }
                touching = false;
                // Clearing the selection means the next press on the same letter reports it again.
                this.selectedIndex = -1;
                invalidate();
                break;

        }
        // Every event is consumed here without calling super, so onTouchEvent and any touch
        // listener of this view are never reached.
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

}
