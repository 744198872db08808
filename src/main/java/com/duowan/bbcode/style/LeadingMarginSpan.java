package com.duowan.bbcode.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ParagraphStyle;
import android.text.style.WrapTogetherSpan;

import com.duowan.bbcode.layout.BBCode;

public interface LeadingMarginSpan extends ParagraphStyle {

    /**
     * Returns the leading margin.
     *
     * @param first true if the request is for the first line of a paragraph,
     *              false for subsequent lines
     * @return the offset for the margin.
     */
    int getLeadingMargin(boolean first);

    /**
     * Renders the leading margin.
     */
    void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                           int top, int baseline, int bottom,
                           CharSequence text, int start, int end,
                           boolean first, BBCode layout);

    static class Standard implements ParcelableSpan, LeadingMarginSpan {
        private final int firstMargin;
        private final int restMargin;

        public Standard(int first, int rest) {
            firstMargin = first;
            restMargin = rest;
        }

        /**
         * Constructor using the same indent for the first and subsequent
         * lines.
         *
         * @param every the indent for all lines
         */
        public Standard(int every) {
            this(every, every);
        }

        @Override
        public int getSpanTypeId() {
            return getSpanTypeIdInternal();
        }

        // Span type id reported for this span.
        public int getSpanTypeIdInternal() {
            return 10;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeToParcelInternal(dest, flags);
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
            dest.writeInt(firstMargin);
            dest.writeInt(restMargin);
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return first ? firstMargin : restMargin;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom,
                                      CharSequence text, int start, int end,
                                      boolean first, BBCode layout) {
        }
    }

    interface WrappedLeadingMarginSpan extends WrapTogetherSpan, LeadingMarginSpan {
        int getMarginLineCount();
    }
}
