/*
 * Rewrites font metrics in place for each line the span covers, choosing one of three behaviours
 * by mode. The modes are: blank single-newline lines across the text, lines inside a boxed block,
 * and the line after such a block.
 */
package com.duowan.bbcode;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

class SpacingLineHeightSpan implements LineHeightSpan {

	static final int MODE_TOP_PADDING = 1;
	static final int MODE_BOX = 2;
	static final int MODE_BOTTOM_PADDING = 3;

	private int height;
	private int padding;
	private int mode;
	private int extraSpacing;
	private float scale;

	public SpacingLineHeightSpan(int height, int padding, int mode) {
		this(height, padding, mode, 0, 1.0f);
	}

	public SpacingLineHeightSpan(int height, int padding, int mode, int extraSpacing, float scale) {
		this.height = height;
		this.padding = padding;
		this.mode = mode;
		this.extraSpacing = extraSpacing;
		this.scale = scale;
	}

	@Override
	public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
			Paint.FontMetricsInt fm) {
		// A line holding only '\n' gets height h - 2p - descent. With h=30, p=2 and descent 5,
		// ascent becomes -16 and the line is 21 tall.
		if (mode == MODE_TOP_PADDING) {
			if (start + 1 == end && text.charAt(start) == '\n') {
				fm.ascent = -height + padding * 2 + fm.descent * 2;
				fm.top = fm.ascent;
				fm.bottom = fm.descent;
			}
		} else if (mode == MODE_BOX) {
			if (start + 1 == end && text.charAt(start) == '\n') {
				fm.ascent = (int) (-height * scale + padding * 2 + fm.descent);
				fm.descent = 0;
				fm.top = fm.ascent;
				fm.bottom = fm.descent;
			}

			// spanstartv equals v only on the block's first line, which gets extraSpacing more
			// room above. The last line's descent becomes extraSpacing, reduced by padding when
			// more text follows.
			if (spanstartv == v) {
				fm.ascent -= extraSpacing;
				fm.top = fm.ascent;
			}
			if (end == ((Spanned)text).getSpanEnd(this)) {
				fm.descent = extraSpacing;
				if (end < text.length()) {
					fm.descent -= padding;
				}
				fm.bottom = fm.descent;
			}
		} else if (mode == MODE_BOTTOM_PADDING) {
			fm.ascent = -height + padding;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
	}
}
