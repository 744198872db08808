/*
 * Builds a copy of the text in which each of the package's own alignment and leading margin spans
 * is repeated as the platform's standard span over the same range, then lets a StaticLayout break
 * that copy into lines. Each line query that this Layout overrides is forwarded to that
 * StaticLayout, and the base Layout works from those answers and the same text.
 */
package com.duowan.bbcode.layout;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.duowan.bbcode.style.AlignmentSpan;
import com.duowan.bbcode.style.LeadingMarginSpan;

/**
 * Lays BBCode text out in lines, as a StaticLayout does, honouring the alignment and leading
 * margin spans of com.duowan.bbcode.style.
 */
public class BBCodeLayout extends BBCode {

    /**
     * Holds the real line breaking; all overridden queries read from it.
     */
    private final StaticLayout lines;

    /**
     * withPlatformSpans runs as an argument because a this() call has to come first; the private
     * constructor then gives the converted text to both the base Layout and the StaticLayout.
     */
    public BBCodeLayout(Spanned source, TextPaint paint, int width, Alignment align, float spacingMult, float spacingAdd, boolean includePad) {
        this(withPlatformSpans(source), paint, width, align, spacingMult, spacingAdd, includePad);
    }

    private BBCodeLayout(SpannableString text, TextPaint paint, int width, Alignment align, float spacingMult, float spacingAdd, boolean includePad) {
        super(text, paint, width, align, spacingMult, spacingAdd);
        lines = new StaticLayout(text, paint, width, align, spacingMult, spacingAdd, includePad);
    }

    private static SpannableString withPlatformSpans(Spanned source) {
        SpannableString text = new SpannableString(source);
        // The copy keeps the original spans. Each alignment span is added again as
        // AlignmentSpan.Standard with the same start, end and flags.
        for (AlignmentSpan span : source.getSpans(0, source.length(), AlignmentSpan.class)) {
            text.setSpan(new android.text.style.AlignmentSpan.Standard(span.getAlignment()),
                    source.getSpanStart(span), source.getSpanEnd(span), source.getSpanFlags(span));
        }
        for (LeadingMarginSpan span : source.getSpans(0, source.length(), LeadingMarginSpan.class)) {
            // The first-line and other-line margins go into LeadingMarginSpan.Standard in that
            // order.
            text.setSpan(new android.text.style.LeadingMarginSpan.Standard(span.getLeadingMargin(true), span.getLeadingMargin(false)),
                    source.getSpanStart(span), source.getSpanEnd(span), source.getSpanFlags(span));
        }
        return text;
    }

    @Override
    public int getLineCount() {
        return lines.getLineCount();
    }

    @Override
    public int getLineTop(int line) {
        return lines.getLineTop(line);
    }

    @Override
    public int getLineDescent(int line) {
        return lines.getLineDescent(line);
    }

    @Override
    public int getLineStart(int line) {
        return lines.getLineStart(line);
    }

    @Override
    public int getParagraphDirection(int line) {
        return lines.getParagraphDirection(line);
    }

    @Override
    public boolean getLineContainsTab(int line) {
        return lines.getLineContainsTab(line);
    }

    @Override
    public Directions getLineDirections(int line) {
        return lines.getLineDirections(line);
    }

    @Override
    public int getTopPadding() {
        return lines.getTopPadding();
    }

    @Override
    public int getBottomPadding() {
        return lines.getBottomPadding();
    }

    @Override
    public int getEllipsisStart(int line) {
        return lines.getEllipsisStart(line);
    }

    @Override
    public int getEllipsisCount(int line) {
        return lines.getEllipsisCount(line);
    }
}
