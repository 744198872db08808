/*
 * Turns a BBCode string into styled Android text by scanning for bracketed tags with one regex and
 * copying the text between them into a SpannableStringBuilder. Each opening tag either adds
 * paragraph breaks or leaves a zero-width marker span at the current end of the output. The marker
 * is one of the small tag classes at the bottom of the class. The matching closing tag finds the
 * last marker of its class, removes it, and then styles, replaces or deletes the text appended
 * since it was placed. Images, smileys, attachments and media become single U+FFFC characters
 * carrying image, link and alignment spans. Unrecognised tags are copied as literal text.
 */
package com.duowan.bbcode;

import com.duowan.bbs.util.bbcode.BlockBackgroundSpan;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DrawableMarginSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.duowan.bbcode.BbcodeUtils.AttachmentInfo;
import com.duowan.bbcode.BbcodeUtils.OnLinkClickListener;
import com.duowan.bbcode.BbcodeUtils.UrlSpan;
import com.duowan.bbcode.layout.BBCode;
import com.duowan.bbcode.style.AlignmentSpan;
import com.duowan.bbcode.style.LeadingMarginSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BbcodeParser {

	/**
	 * Matches one bracketed tag with no nested brackets, such as "[b]" or "[color=red]". At least
	 * one character must sit between the brackets, so charAt(1) in build always exists.
	 */
	private final static Pattern sTagPattern = Pattern.compile("\\[[^\\[\\]]+\\]");
	private final Context context;
	/**
	 * Source BBCode; every start and end offset passed to the handlers indexes into this string,
	 * not into result.
	 */
	private final String str;
	private final HashMap<String, AttachmentInfo> attachments;
	private final float density;
	/**
	 * Maximum width in pixels, converted from dp and capped in the constructor.
	 */
	private final int maxWidth;
	private final int lineSpacing;
	private final int lineSpacingWithMultiplier;
	private final int lineSpacingExtra;
	private final int videoResId;
	/**
	 * Output being built; open tags live in it as zero-width marker spans until their close tag
	 * arrives.
	 */
	private SpannableStringBuilder result;
	private OnLinkClickListener onLinkClickListener;
	private int iconResId;
	private int noticeResId;
	private boolean loadImage;

	public BbcodeParser(Context context, String str, HashMap<String, AttachmentInfo> attachments, int maxWidth, int lineSpacing, int lineSpacingWithMultiplier,
			int lineSpacingExtra, int videoResId, int iconResId, int noticeResId, boolean loadImage, OnLinkClickListener onLinkClickListener) {
		this.context = context;
		this.str = str;
		this.attachments = attachments;
		this.lineSpacing = lineSpacing;
		this.lineSpacingWithMultiplier = lineSpacingWithMultiplier;
		this.lineSpacingExtra = lineSpacingExtra;
		this.videoResId = videoResId;
		this.iconResId = iconResId;
		this.noticeResId = noticeResId;
		this.loadImage = loadImage;
		this.onLinkClickListener = onLinkClickListener;

		// Read before the width is converted, because dpToPx depends on it.
		density = context.getResources().getDisplayMetrics().density;

		// Limit maximum width.
		if (maxWidth > 330) {
			// The width arrives in dp and is capped at 330dp; at density 2, an input of 400 gives
			// 660px and an input of 200 gives 400px.
			maxWidth = dpToPx(330);
		} else {
			maxWidth = dpToPx(maxWidth);
		}

		this.maxWidth = maxWidth;
		result = new SpannableStringBuilder();
	}

	public Spanned build() {
		int k = 0;

		// Set on the still-empty builder with INCLUSIVE_INCLUSIVE, so the span grows with every
		// append and ends up covering the whole output.
		result.setSpan(new SpacingLineHeightSpan(lineSpacingExtra, lineSpacingWithMultiplier, SpacingLineHeightSpan.MODE_TOP_PADDING), 0, result.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		Matcher m = sTagPattern.matcher(str);
		// Text before each tag is copied first, then the tag is dispatched, and k moves past it.
		// For "a[b]c[/b]", "a" is appended, the bold marker is placed at 1, "c" is appended, and
		// bold is applied over 1..2.
		while (m.find()) {
			if (k < m.start()) {
				appendText(k, m.start());
			}

			// The pattern guarantees a character after '[', so a leading '/' identifies a close
			// tag.
			if (m.group().charAt(1) == '/') {
				handleCloseTag(m.start(), m.end());
			} else {
				handleOpenTag(m.start(), m.end());
			}

			k = m.end();
		}
		// Copies any text after the last tag.
		if (k < str.length()) {
			appendText(k, str.length());
		}

		// Remove trailing line break characters.
		while (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
			result.delete(result.length() - 1, result.length());
		}

		// Return result.
		return result;
	}

	/**
	 * Rounds to the nearest pixel: 16dp at density 1.5 gives (int)(24 + 0.5) = 24, and 330dp at
	 * density 2.75 gives (int)(907.5 + 0.5) = 908.
	 */
	private int dpToPx(float value) {
		return (int) (density * value + 0.5f);
	}

	/**
	 * Copies str[start, end) while normalising whitespace: '\r' is dropped, a newline becomes a
	 * blank line, and runs of spaces collapse. "a  b\r\nc" becomes "a b\n\nc".
	 */
	private void appendText(int start, int end) {
		int length = result.length();
		// An empty builder counts as ending in a newline, so leading spaces and newlines of the
		// document are dropped.
		char lastChar = (length == 0 ? '\n' : result.charAt(length - 1));
		for (int i = start; i < end; i++) {
			char ch = str.charAt(i);
			if (ch != '\r') {
				// A newline becomes "\n\n" only when the output does not already end in '\n', so a
				// run of newlines yields one paragraph break.
				if (ch == '\n') {
					if (lastChar != '\n') {
						result.append("\n\n");
						lastChar = ch;
					}
				} else if (Character.isSpaceChar(ch)) {
					if (lastChar != '\n' && lastChar != ' ') {
						result.append(ch);
						lastChar = ' ';
					}
				} else {
					result.append(ch);
					lastChar = ch;
				}
			}
		}
	}

	/**
	 * True when str at offset holds '[' plus tagName followed by ']' or '='. "[b]" and "[b=x]"
	 * match "b", but "[br]" does not, because 'r' follows.
	 */
	private boolean matchesTag(String tagName, int offset) {
		if (str.length() - offset >= tagName.length() + 2 && str.startsWith(tagName, offset + 1)) {
			char ch = str.charAt(offset + tagName.length() + 1);
			return ch == ']' || ch == '=';
		}
		return false;
	}

	/**
	 * Returns the last element getSpans gives for the class over the whole output, or null when
	 * there is none; every close handler pairs its close tag with this span.
	 */
	private Object findLastSpan(Class type) {
		Object[] spans = result.getSpans(0, result.length(), type);
		return spans.length > 0 ? spans[spans.length - 1] : null;
	}

	/**
	 * The order of the tests matters: "[url]", "[img]" and "[media]" are tested before their "="
	 * forms, and the prefix tests accept anything that follows. The substring offsets skip the tag
	 * name and '=' and drop the final ']', so "[color=red]" yields "red".
	 */
	private void handleOpenTag(int start, int end) {
		if (str.startsWith("[font=", start)) {
			attachSpan(new FontTag(str.substring(start + 6, end - 1)));
		} else if (str.startsWith("[size=", start)) {
			try {
				// A non-numeric value such as "[size=big]" throws, so no SizeTag marker is placed
				// for this tag.
				attachSpan(new SizeTag(Integer.valueOf(str.substring(start + 6, end - 1).trim())));
			} catch (NumberFormatException e) {
			}
		} else if (matchesTag("b", start)) {
			attachSpan(new BoldTag());
		} else if (matchesTag("i", start)) {
			attachSpan(new ItalicTag());
		} else if (matchesTag("u", start)) {
			attachSpan(new UnderlineTag());
		} else if (str.startsWith("[color=", start)) {
			attachSpan(new ColorTag(str.substring(start + 7, end - 1)));
		} else if (str.startsWith("[backcolor=", start)) {
			attachSpan(new BackColorTag(str.substring(start + 11, end - 1)));
		} else if (str.startsWith("[url]", start)) {
			attachSpan(new UrlTag());
		} else if (str.startsWith("[url=", start)) {
			attachSpan(new UrlTag(str.substring(start + 5, end - 1)));
		} else if (matchesTag("hr", start)) {
			// Table, row, cell, paragraph and list tags only ensure a blank line and keep no
			// marker.
			appendBlockBreak();
		} else if (matchesTag("table", start)) {
			appendBlockBreak();
		} else if (matchesTag("tr", start)) {
			appendBlockBreak();
		} else if (matchesTag("td", start)) {
			appendBlockBreak();
		} else if (matchesTag("p", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[align=", start)) {
			attachSpan(new AlignTag(str.substring(start + 7, end - 1)));
		} else if (str.startsWith("[float", start)) {
			// For "[float=left]" the argument is "left". For a bare "[float]", end - 1 equals
			// start + 6, so Math.min yields an empty argument, which closeAlign ignores.
			attachSpan(new AlignTag(str.substring(Math.min(start + 7, end - 1), end - 1)));
		} else if (str.startsWith("[list=", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[list]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[*]", start)) {
			// List items start a new line rather than a new paragraph.
			appendLineBreak();
		} else if (matchesTag("smile", start)) {
			attachSpan(new SmileyTag());
		} else if (matchesTag("attach", start)) {
			appendBlockBreak();
			// The break comes before the marker, so the attachment id text starts on its own
			// paragraph.
			attachSpan(new AttachTag());
		} else if (str.startsWith("[img]", start)) {
			attachSpan(new ImageTag());
		} else if (str.startsWith("[img=", start)) {
			// Only exactly two integers separated by a comma, as in "[img=640,480]", give a size;
			// any other argument falls back to the unsized tag.
			String[] sizeStr = str.substring(start + 5, end - 1).split(",");
			if (sizeStr.length == 2) {
				try {
					int width = Integer.valueOf(sizeStr[0]);
					int height = Integer.valueOf(sizeStr[1]);
					attachSpan(new ImageTag(width, height));
				} catch (NumberFormatException e) {
					attachSpan(new ImageTag());
				}
			} else {
				attachSpan(new ImageTag());
			}
		} else if (matchesTag("audio", start)) {
			appendBlockBreak();
			attachSpan(new AudioTag());
		} else if (str.startsWith("[media]", start)) {
			appendBlockBreak();
			attachSpan(new MediaTag());
		} else if (str.startsWith("[media=", start)) {
			appendBlockBreak();
			attachSpan(new MediaTag(str.substring(start + 7, end - 1)));
		} else if (matchesTag("lol", start)) {
		} else if (matchesTag("code", start)) {
			appendBlockBreak();
		} else if (matchesTag("free", start)) {
			appendBlockBreak();
		} else if (matchesTag("quote", start)) {
			appendBlockBreak();
			attachSpan(new QuoteTag());
		} else if (matchesTag("catalog", start)) {
		} else if (matchesTag("warning", start)) {
			appendBlockBreak();
			attachSpan(new WarningTag());
		} else if (matchesTag("notice", start)) {
			appendBlockBreak();
			attachSpan(new NoticeTag());
		} else {
			// Unrecognised tags such as "[br]" are copied as ordinary text under the same
			// whitespace rules.
			appendText(start, end);
		}
	}

	/**
	 * Close tags must match exactly, in lowercase and without spaces. Block-level close tags only
	 * add a paragraph break, and unknown ones are copied as text.
	 */
	private void handleCloseTag(int start, int end) {
		if (str.startsWith("[/font]", start)) {
			closeFont();
		} else if (str.startsWith("[/size]", start)) {
			closeSize();
		} else if (str.startsWith("[/b]", start)) {
			closeSpan(BoldTag.class, new StyleSpan(Typeface.BOLD));
		} else if (str.startsWith("[/i]", start)) {
			closeSpan(ItalicTag.class, new StyleSpan(Typeface.ITALIC));
		} else if (str.startsWith("[/u]", start)) {
			closeSpan(UnderlineTag.class, new UnderlineSpan());
		} else if (str.startsWith("[/color]", start)) {
			closeColor();
		} else if (str.startsWith("[/backcolor]", start)) {
			closeBackColor();
		} else if (str.startsWith("[/url]", start)) {
			closeUrl();
		} else if (str.startsWith("[/table]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/tr]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/td]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/p]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/align]", start)) {
			closeAlign();
		} else if (str.startsWith("[/float]", start)) {
			closeAlign();
		} else if (str.startsWith("[/list]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/smile]", start)) {
			closeSmiley();
		} else if (str.startsWith("[/attach]", start)) {
			closeAttach();
			// The break is added after the replacement, so it falls outside the attachment's
			// spans.
			appendBlockBreak();
		} else if (str.startsWith("[/img]", start)) {
			closeImage();
		} else if (str.startsWith("[/audio]", start)) {
			closeAudio();
			appendBlockBreak();
		} else if (str.startsWith("[/media]", start)) {
			closeMedia();
			appendBlockBreak();
		} else if (str.startsWith("[/lol]", start)) {
		} else if (str.startsWith("[/code]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/free]", start)) {
			appendBlockBreak();
		} else if (str.startsWith("[/quote]", start)) {
			closeQuote();
			appendBlockBreak();
		} else if (str.startsWith("[/catalog]", start)) {
		} else if (str.startsWith("[/warning]", start)) {
			closeWarning();
		} else if (str.startsWith("[/notice]", start)) {
			closeNotice();
		} else {
			appendText(start, end);
		}
	}

	/**
	 * SPAN_MARK_MARK keeps this zero-width marker at offset while later text is appended after it,
	 * so getSpanStart later returns where the tag opened.
	 */
	private void attachSpan(Object tag) {
		int offset = result.length();
		result.setSpan(tag, offset, offset, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * Makes a non-empty output end in a blank line. "abc" gains "\n\n", "abc\n" gains one '\n',
	 * and "abc\n\n" is left unchanged.
	 */
	private void appendBlockBreak() {
		int length = result.length();
		if (length >= 1 && result.charAt(length - 1) == '\n') {
			if (length >= 2 && result.charAt(length - 2) == '\n') {
			} else {
				result.append('\n');
			}
		} else if (length != 0) {
			result.append("\n\n");
		}
	}

	/**
	 * Adds one '\n' unless the output is empty or already ends in one.
	 */
	private void appendLineBreak() {
		int length = result.length();
		if (length >= 1 && result.charAt(length - 1) == '\n') {
		} else if (length != 0) {
			result.append("\n");
		}
	}

	/**
	 * Turns the text since the last url marker into a link. For "[url]" with no argument, the
	 * enclosed text itself becomes the target. An empty range gets no span.
	 */
	private void closeUrl() {
		int end = result.length();
		Object tag = findLastSpan(UrlTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start != -1 && start != end) {
			String url = ((UrlTag) tag).url;
			if (url == null) {
				url = result.subSequence(start, end).toString();
			}
			result.setSpan(new UrlSpan(url, onLinkClickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The enclosed text is the smiley id; it is replaced by one U+FFFC carrying a 16dp square
	 * image item, so the id never shows as text.
	 */
	private void closeSmiley() {
		int end = result.length();
		Object tag = findLastSpan(SmileyTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start != -1 && start != end) {
			String id = result.subSequence(start, end).toString();

			result.replace(start, end, "\uFFFC");
			// The range now holds a single character at the end of the output, so last is start +
			// 1.
			int last = result.length();

			int px = dpToPx(16);
			result.setSpan(new BBCodeImageItem(id, maxWidth, lineSpacing, px, px, true), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The enclosed text is a key into attachments. The text is deleted when the id is unknown,
	 * when its URL lacks an image extension, or when loadImage is off. Otherwise it becomes one
	 * U+FFFC carrying an image item, a link to the attachment URL and centre alignment.
	 */
	private void closeAttach() {
		int end = result.length();
		Object tag = findLastSpan(AttachTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		String id = result.subSequence(start, end).toString();
		AttachmentInfo info = attachments.get(id);
		if (info == null || !isImageUrl(info.url)) {
			result.delete(start, end);
			return;
		}

		if (!loadImage) {
			result.delete(start, end);
			return;
		}

		result.replace(start, end, "\uFFFC");
		int last = result.length();

		// A zero dimension gives a 48dp square. Known sizes are halved before dp conversion, so
		// 400x300 at density 2 gives 400x300 px.
		if (info.width == 0 || info.height == 0) {
			// Attach default box.
			int px = dpToPx(48);
			result.setSpan(new BBCodeImageItem(info.url, maxWidth, lineSpacing, px, px, true), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result.setSpan(new BBCodeImageItem(info.url, maxWidth, lineSpacing, dpToPx((float) info.width / 2), dpToPx((float) info.height / 2), false), start, last,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		result.setSpan(new UrlSpan(info.url, onLinkClickListener), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		result.setSpan(new AlignmentSpan.Standard(BBCode.Alignment.ALIGN_CENTER), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * The enclosed text is both the image source and the link target. Without an "[img=w,h]" size
	 * the item gets a default of 330x186dp; with one, the size is halved and then converted.
	 */
	private void closeImage() {
		int end = result.length();
		Object tag = findLastSpan(ImageTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		// With images off, the URL text is removed entirely.
		if (!loadImage) {
			result.delete(start, end);
			return;
		}

		String id = result.subSequence(start, end).toString();

		result.replace(start, end, "\uFFFC");
		int last = result.length();

		ImageTag imgTag = (ImageTag) tag;
		int defaultWidth = dpToPx(48);

		if (imgTag.width == 0 || imgTag.height == 0) {
			result.setSpan(new BBCodeImageItem(id, maxWidth, lineSpacing, dpToPx(330), dpToPx(186), true), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result.setSpan(new BBCodeImageItem(id, maxWidth, lineSpacing, dpToPx((float) imgTag.width / 2), dpToPx((float) imgTag.height / 2), false), start, last,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		result.setSpan(new UrlSpan(id, onLinkClickListener), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Audio content is always deleted; only the surrounding paragraph breaks remain.
	 */
	private void closeAudio() {
		int end = result.length();
		Object tag = findLastSpan(AudioTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		result.delete(start, end);
	}

	/**
	 * The enclosed text becomes the link target. A "[media=...]" argument is shown as a 48dp
	 * thumbnail, while "[media]" leaves url empty and gets the videoResId placeholder instead.
	 */
	private void closeMedia() {
		int end = result.length();
		Object tag = findLastSpan(MediaTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		String id = result.subSequence(start, end).toString();

		result.replace(start, end, "\uFFFC");
		String thumbUrl = ((MediaTag) tag).url;
		int last = result.length();

		// url is never null here, because both MediaTag constructors store a string.
		if (thumbUrl.length() != 0) {
			int px = dpToPx(48);
			result.setSpan(new BBCodeImageItem(thumbUrl, maxWidth, lineSpacing, px, px, true, true), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result.setSpan(new MediaPlaceholderSpan(context, videoResId), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		result.setSpan(new UrlSpan(id, onLinkClickListener), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new AlignmentSpan.Standard(BBCode.Alignment.ALIGN_CENTER), start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Appends one U+FFFC holding the noticeResId image after the quote. It then greys the quote
	 * and icon together and adds a margin drawable from iconResId with 4dp padding over the same
	 * range.
	 */
	private void closeQuote() {
		int end = result.length();
		Object tag = findLastSpan(QuoteTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		// Equal to end, since nothing has been appended since end was read.
		int iconEnd = result.length();
		result.append("\uFFFC");
		int iconLast = result.length();
		result.setSpan(new ImageSpan(context, noticeResId, ImageSpan.ALIGN_BASELINE), iconEnd, iconLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		result.setSpan(new ForegroundColorSpan(0xff666666), start, iconLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new DrawableMarginSpan(context.getResources().getDrawable(iconResId), dpToPx(4)), start, iconLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Shared by warning and notice blocks. The line break comes first, so the block text ends in a
	 * newline inside the styled range, which then gets color, scale, background, indent and the
	 * box spacing span.
	 */
	private void closeBlock(Class type, int textColor, int bgColor, float textScale, int offset) {
		appendLineBreak();

		int end = result.length();
		Object tag = findLastSpan(type);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		result.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new RelativeSizeSpan(textScale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new BlockBackgroundSpan(bgColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new LeadingMarginSpan.Standard(offset), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new SpacingLineHeightSpan(lineSpacingExtra, lineSpacingWithMultiplier, SpacingLineHeightSpan.MODE_BOX, offset, textScale), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Gives a one-character line after the block for the bottom-padding span to size.
		result.append('\n');

		result.setSpan(new SpacingLineHeightSpan(lineSpacingExtra, lineSpacingWithMultiplier, SpacingLineHeightSpan.MODE_BOTTOM_PADDING), end, result.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Warning and notice differ only in text and background colors; both use 0.75 scale and a 20dp
	 * indent.
	 */
	private void closeWarning() {
		closeBlock(WarningTag.class, 0xffea648e, 0xfffff0f5, 0.75f, dpToPx(20));
	}

	private void closeNotice() {
		closeBlock(NoticeTag.class, 0xffffa200, 0xfffff6df, 0.75f, dpToPx(20));
	}

	/**
	 * Values above 7 are treated as dp, so 14 at density 3 gives a 42px AbsoluteSizeSpan. Values
	 * of 7 and below are multipliers, so 2 doubles the surrounding size.
	 */
	private void closeSize() {
		int end = result.length();
		Object tag = findLastSpan(SizeTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (tag == null || start == -1 || start == end) {
			return;
		}
		// Widened to float so it can feed both dpToPx and RelativeSizeSpan.
		float textSize = ((SizeTag) tag).size;

		if (textSize - 7 > 0) {
			int px = dpToPx(textSize);
			result.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result.setSpan(new RelativeSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void closeFont() {
		int end = result.length();
		Object tag = findLastSpan(FontTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start != -1 && start != end) {
			String typeface = ((FontTag) tag).typeface;
			result.setSpan(new TypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a fixed set of names. An unparsable
	 * value leaves the text unstyled.
	 */
	private void closeColor() {
		int end = result.length();
		Object tag = findLastSpan(ColorTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (tag == null || start == -1 || start == end) {
			return;
		}
		int color;
		try {
			color = Color.parseColor(((ColorTag) tag).color);
		} catch (IllegalArgumentException e) {
			return;
		}

		// -1 is 0xFFFFFFFF, opaque white, which is never applied.
		if (color != -1) {
			result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void closeBackColor() {
		int end = result.length();
		Object tag = findLastSpan(BackColorTag.class);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (tag == null || start == -1 || start == end) {
			return;
		}
		int color;
		try {
			color = Color.parseColor(((BackColorTag) tag).color);
		} catch (IllegalArgumentException e) {
			return;
		}

		if (color != -1) {
			result.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The argument is compared ignoring case. "center" centres the text and "right" maps to
	 * ALIGN_OPPOSITE. An empty argument adds nothing, and any other value, such as "left", gets
	 * ALIGN_NORMAL.
	 */
	private void closeAlign() {
		int end = result.length();
		Object tag = findLastSpan(AlignTag.class);
		int start = result.getSpanStart(tag);
		// The cast happens before the null check; casting null does not throw.
		AlignTag alignTag = (AlignTag) tag;
		result.removeSpan(tag);
		if (alignTag == null || start == -1 || start == end) {
			return;
		}

		if (alignTag.align.isEmpty()) {
		} else if (alignTag.align.equalsIgnoreCase("center")) {
			result.setSpan(new AlignmentSpan.Standard(BBCode.Alignment.ALIGN_CENTER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (alignTag.align.equalsIgnoreCase("right")) {
			result.setSpan(new AlignmentSpan.Standard(BBCode.Alignment.ALIGN_OPPOSITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result.setSpan(new AlignmentSpan.Standard(BBCode.Alignment.ALIGN_NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Used for bold, italic and underline, with a fresh span object supplied by each close tag.
	 */
	private void closeSpan(Class type, Object what) {
		int end = result.length();
		Object tag = findLastSpan(type);
		int start = result.getSpanStart(tag);
		result.removeSpan(tag);
		if (start == -1 || start == end) {
			return;
		}

		result.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Checks, ignoring case, for a png, jpg, jpeg, gif or bmp extension at the end, optionally
	 * followed by a query or fragment. "a.JPG?w=1" passes, while "a.webp" and null do not.
	 */
	private boolean isImageUrl(String url) {
		return (url != null && url.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)([?#].*)?$"));
	}

	/**
	 * The marker classes without fields are matched purely by their class.
	 */
	private static class BoldTag {
	}

	private static class ItalicTag {
	}

	private static class UnderlineTag {
	}

	private static class FontTag {

		public final String typeface;

		public FontTag(String typeface) {
			this.typeface = typeface;
		}
	}

	private static class SizeTag {

		public final int size;

		public SizeTag(int size) {
			this.size = size;
		}
	}

	private static class ColorTag {

		public final String color;

		public ColorTag(String color) {
			this.color = color;
		}
	}

	private static class BackColorTag {

		public final String color;

		public BackColorTag(String color) {
			this.color = color;
		}
	}

	/**
	 * A null url means the enclosed text is used as the link target.
	 */
	private static class UrlTag {

		public final String url;

		public UrlTag() {
			this.url = null;
		}

		public UrlTag(String url) {
			this.url = url;
		}
	}

	private static class SmileyTag {
	}

	private static class AttachTag {
	}

	/**
	 * Zero width or height means no size was given; closeImage then uses its default size.
	 */
	private static class ImageTag {

		public final int width;
		public final int height;

		public ImageTag() {
			this.width = 0;
			this.height = 0;
		}

		public ImageTag(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private static class AudioTag {
	}

	/**
	 * url holds the thumbnail address; "" means none was given.
	 */
	private static class MediaTag {

		public final String url;
		public final String unused = null;

		public MediaTag() {
			this.url = "";
		}

		public MediaTag(String url) {
			this.url = url;
		}
	}

	private static class QuoteTag {
	}

	private static class WarningTag {
	}

	private static class NoticeTag {
	}

	/**
	 * Holds the raw align or float argument, which may be empty.
	 */
	private static class AlignTag {

		public final String align;

		public AlignTag(String align) {
			this.align = align;
		}
	}
}
