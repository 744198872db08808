/*
 * Defines a paragraph style that carries a BBCode alignment, plus a Standard span that holds one
 * fixed alignment and can write itself to a Parcel under type id 1.
 */
package com.duowan.bbcode.style;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ParagraphStyle;

import com.duowan.bbcode.layout.BBCode;

public interface AlignmentSpan extends ParagraphStyle {
    BBCode.Alignment getAlignment();

    public static class Standard implements ParcelableSpan, AlignmentSpan {
        private final BBCode.Alignment alignment;

        @Override
        public int getSpanTypeId() {
            // Delegates to the public internal method, so the id that Android sees and the one
            // other code can read stay the same.
            return getSpanTypeIdInternal();
        }

        // Span type id reported for this span.
        public int getSpanTypeIdInternal() {
            return 1;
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
            // Writes only the constant's name as a string; the alignment must be non-null here,
            // since calling name() on null throws.
            dest.writeString(alignment.name());
        }

        public Standard(BBCode.Alignment alignment) {
            this.alignment = alignment;
        }

        @Override
        public BBCode.Alignment getAlignment() {
            return alignment;
        }
    }
}
