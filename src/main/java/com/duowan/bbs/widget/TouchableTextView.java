/*
 * Sends taps on ClickableSpans to those spans and lets other taps fall through to TextView's own
 * click handling. onTouchEvent records the span under the finger on ACTION_DOWN. On ACTION_UP it
 * fires that span only if the finger lifts over the same span. SpanClickListener receives the span
 * in that case, or this view for a tap elsewhere.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A text view whose clickable spans (users) take the taps on them; a tap elsewhere clicks the view.
 * Both reach the {@link SpanClickListener}: with the span, or with this view.
 */
public class TouchableTextView extends TextView {
    /**
     * The span under the current press. It is null when the press began outside every span, and
     * after an up or a cancel.
     */
    private ClickableSpan pressedSpan;

    public TouchableTextView(Context context) {
        super(context);
    }

    public TouchableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps a SpanClickListener as the view's click listener, passing this view as the argument.
     */
    public void setOnClickListener(final SpanClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpanClick(TouchableTextView.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(event);
        } else if (action == MotionEvent.ACTION_UP && pressedSpan != null) {
            ClickableSpan span = pressedSpan;
            // Cleared before the comparison so that no span carries over into the next gesture,
            // whether or not it fires.
            pressedSpan = null;
            if (span == spanAt(event)) {
                span.onClick(this);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressedSpan = null;
        }
        // While a span is pressed, the event is consumed and super is not called, so a tap on a
        // span never also clicks the view.
        return pressedSpan != null || super.onTouchEvent(event);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return null;
        }
        // Turns the touch point into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch in the empty space right of a short line returns no span. Without this check,
        // getOffsetForHorizontal would snap to the line's last character and hit its span.
        if (x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        // When spans overlap at the offset, only the first one found is used.
        return spans.length > 0 ? spans[0] : null;
    }

    public static abstract class SpanClickListener {
        /** @param o the span that was tapped, or the view when the tap was elsewhere */
        public abstract void onSpanClick(Object o);
    }

    /**
     * A clickable user name. It keeps the user id and forwards itself to its listener on a click.
     * A null listener makes the click do nothing.
     */
    public static class UserSpan extends ClickableSpan {
        private final int userId;
        private final SpanClickListener listener;

        public UserSpan(int userId, SpanClickListener listener) {
            this.userId = userId;
            this.listener = listener;
        }

        public int getUserId() {
            return userId;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onSpanClick(this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawn in a fixed blue with no underline, whatever the view's text colour is.
            ds.setColor(Color.rgb(0x3a, 0x7b, 0xd5));
            ds.setUnderlineText(false);
        }
    }
}
