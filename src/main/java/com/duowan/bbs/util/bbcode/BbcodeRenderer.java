/*
 * Converts a BBCode string into styled Android text. build() scans the source for bracketed tags,
 * copies the text between them through appendText, which collapses whitespace, and sends each tag
 * to handleOpenTag or handleCloseTag. A paired tag works by leaving an empty marker object at the
 * current end of the shared builder when it opens; the matching close method finds that marker,
 * takes the text appended since then, removes the marker and replaces or decorates that text with
 * link, image, icon or block spans. Layout tags only insert line breaks, and unknown tags are
 * copied through as literal text. All state lives in the one builder, so a second call to build()
 * parses the source again and appends its output after the first.
 */
package com.duowan.bbs.util.bbcode;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.DrawableMarginSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BbcodeRenderer {

    /**
     * Matches one bracketed token with no brackets inside, such as "[b]", "[/url]" or
     * "[img=200,100]"; a lone "[" or "[]" is not a tag and stays in the text.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private final Context context;
    private final String source;
    private final HashMap<String, BbcodeUtils.AttachmentInfo> attachments;
    private final int imageMaxWidth;
    private final int imageMaxHeight;
    private final int paddingPx;
    private final int lineHeightPx;
    private final int mediaIconRes;
    private int marginIconRes;
    private int quoteIconRes;
    private boolean showAttachments;
    private final BbcodeUtils.LinkClickListener linkListener;

    private final float density;

    /**
     * Output under construction. Every append and close method works at its end, and open tags are
     * recorded on it as zero-length marker spans.
     */
    private SpannableStringBuilder builder;

    public BbcodeRenderer(Context context, String source, HashMap<String, BbcodeUtils.AttachmentInfo> attachments, int imageMaxWidth, int imageMaxHeight,
                          int paddingPx, int lineHeightPx, int mediaIconRes, int marginIconRes, int quoteIconRes,
                          boolean showAttachments, BbcodeUtils.LinkClickListener linkListener) {
        this.context = context;
        this.source = source;
        this.attachments = attachments;
        this.imageMaxWidth = imageMaxWidth;
        this.imageMaxHeight = imageMaxHeight;
        this.paddingPx = paddingPx;
        this.lineHeightPx = lineHeightPx;
        this.mediaIconRes = mediaIconRes;
        this.marginIconRes = marginIconRes;
        this.quoteIconRes = quoteIconRes;
        this.showAttachments = showAttachments;
        this.linkListener = linkListener;

        density = context.getResources().getDisplayMetrics().density;

        builder = new SpannableStringBuilder();
    }

    public Spanned build() {

        // Add line height span for empty lines
        builder.setSpan(new LineHeightSpan() {
            // The enclosing span is set while the builder is still empty, with
            // SPAN_INCLUSIVE_INCLUSIVE, so it grows to cover everything appended later and applies
            // to the whole output.
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                if (start + 1 == end && text.charAt(start) == '\n') {
                    // Only lines made of a single '\n' are changed, which are the blank separator
                    // lines from appendText and appendParagraphBreak. The resulting height
                    // (descent minus ascent) is lineHeightPx - 2 * paddingPx - descent.
                    fm.ascent = -lineHeightPx + paddingPx * 2 + fm.descent * 2;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
        }, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Parse bbcode.
        int currentPos = 0;
        Matcher matcher = TAG_PATTERN.matcher(source);
        while (matcher.find()) {

            // Skipped text
            if (currentPos < matcher.start()) {
                appendText(currentPos, matcher.start());
            }

            // A bbcode tag
            if (matcher.group().charAt(1) == '/') {
                handleCloseTag(matcher.start(), matcher.end());
            } else {
                handleOpenTag(matcher.start(), matcher.end());
            }

            // Moving past the tag drops the tag text from the output unless a handler copied it
            // back; text after the last tag is handled below the loop.
            currentPos = matcher.end();
        }

        // Remain text
        if (currentPos < source.length()) {
            appendText(currentPos, source.length());
        }

        // Trim trailing blank lines
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            // Paragraph and block closes leave trailing '\n' characters, which are removed one at
            // a time, so input made only of tags and whitespace gives an empty result.
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder;
    }

    /**
     * Copies source[start, end) while normalising whitespace. '\r' is dropped; a newline becomes
     * the paragraph break "\n\n" unless the output already ends at a line start; and a run of
     * space characters keeps only its first one. lastChar starts as '\n' for an empty builder, so
     * leading spaces and newlines are dropped. Example: "a \r\n  b" after output "x" gives "xa
     * \n\nb".
     */
    private void appendText(int start, int end) {
        // Merge adjacent whitespaces and break lines
        int length = builder.length();
        char lastChar = length == 0 ? '\n' : builder.charAt(length - 1);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                if (lastChar != '\n') {
                    // Each bbcode line will be preceded by an empty line
                    builder.append('\n').append('\n');
                    // Recording '\n' makes further consecutive newlines add nothing, so any number
                    // of blank lines collapses into one break.
                    lastChar = c;
                }
                continue;
            }
            if (Character.isSpaceChar(c)) {
                if (lastChar != '\n' && lastChar != ' ') {
                    builder.append(c);
                    // lastChar is set to ' ' so the check above sees any space character as the
                    // start of a run, although the character actually appended is the original
                    // one.
                    lastChar = ' ';
                }
                continue;
            }
            builder.append(c);
            lastChar = c;
        }
    }

    /**
     * Handles an opening tag at source[start, end). Formatting tags are dropped, layout tags force
     * a paragraph or line break, and tags whose content is transformed later leave a marker
     * through addSpan. Any tag not recognised here reaches the end and is copied in as literal
     * text.
     */
    private void handleOpenTag(int start, int end) {
        // matchesTag accepts both "[b]" and "[b=...]" forms. These formatting tags get no styling
        // here, so the enclosed text stays plain.
        if (matchesTag("font", start) || matchesTag("size", start)
            || matchesTag("b", start) || matchesTag("i", start) || matchesTag("u", start)
            || matchesTag("color", start) || matchesTag("backcolor", start)) {
            return;
        }

        if (source.startsWith("[url]", start)) {
            addSpan(new UrlTag());
            return;
        }
        if (source.startsWith("[url=", start)) {
            addSpan(new UrlTag(source.substring(start + 5, end - 1)));
            return;
        }

        if (matchesTag("hr", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("table", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("tr", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("td", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("p", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("align", start)) {
            appendParagraphBreak();
            return;
        }
        if (matchesTag("float", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[list=", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[list]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[*]", start)) {
            // A list item only needs its own line, so a single break is added rather than a
            // paragraph break.
            appendLineBreak();
            return;
        }

        if (matchesTag("smile", start)) {
            addSpan(new SmileTag());
            return;
        }

        if (matchesTag("attach", start)) {
            // The break comes before the marker, so the marker starts on a fresh paragraph and the
            // inserted newlines stay outside the content that closeAttachSpan later replaces or
            // deletes.
            appendParagraphBreak();
            addSpan(new AttachTag());
            return;
        }
        if (source.startsWith("[img]", start)) {
            addSpan(new ImageTag());
            return;
        }
        if (source.startsWith("[img=", start)) {
            // For "[img=200,100]" arg is "200,100" and gives a 200 by 100 size. Any other
            // argument, such as "[img=200]" or "[img=a,b]", gives the default marker, whose zero
            // size makes closeImageSpan use a placeholder.
            String arg = source.substring(start + 5, end - 1);
            String[] pair = arg.split(",");
            if (pair.length == 2) {
                try {
                    int width = Integer.valueOf(pair[0]);
                    int height = Integer.valueOf(pair[1]);
                    addSpan(new ImageTag(width, height));
                    return;
                } catch (NumberFormatException e) {
                    // Fall back to the default size
                }
            }
            addSpan(new ImageTag());
            return;
        }

        if (matchesTag("audio", start)) {
            appendParagraphBreak();
            addSpan(new AudioTag());
            return;
        }

        if (matchesTag("media", start)) {
            appendParagraphBreak();
            addSpan(new MediaTag());
            return;
        }

        // The open and close tags are both consumed with no output, so only the enclosed text
        // remains; "catalog" below behaves the same way.
        if (matchesTag("lol", start)) {
            return;
        }

        if (matchesTag("code", start)) {
            appendParagraphBreak();
            return;
        }

        if (matchesTag("free", start)) {
            appendParagraphBreak();
            return;
        }

        if (matchesTag("quote", start)) {
            appendParagraphBreak();
            addSpan(new QuoteTag());
            return;
        }

        if (matchesTag("catalog", start)) {
            return;
        }

        if (matchesTag("warning", start)) {
            appendParagraphBreak();
            addSpan(new WarningTag());
            return;
        }

        if (matchesTag("notice", start)) {
            appendParagraphBreak();
            addSpan(new NoticeTag());
            return;
        }

        // An unrecognised tag goes through appendText, so it appears as literal text under the
        // same whitespace rules as normal text.
        appendText(start, end);
    }


    /**
     * Close tags are matched by prefix. Where a close both finishes a marker and adds a paragraph
     * break, the marker is closed first, because each close method takes the current builder
     * length as the end of the content. Appending the break first would pull the newlines into the
     * content being replaced or deleted.
     */
    private void handleCloseTag(int start, int end) {
        if (source.startsWith("[/font]", start) || source.startsWith("[/size]", start)
            || source.startsWith("[/b]", start) || source.startsWith("[/i]", start) || source.startsWith("[/u]", start)
            || source.startsWith("[/color]", start) || source.startsWith("[/backcolor]", start)) {
            // Ignore
            return;
        }

        if (source.startsWith("[/url]", start)) {
            closeUrlSpan();
            return;
        }

        if (source.startsWith("[/table]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/tr]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/td]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/p]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/align]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/float]", start)) {
            appendParagraphBreak();
            return;
        }
        if (source.startsWith("[/list]", start)) {
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/smile]", start)) {
            closeSmileSpan();
            return;
        }

        if (source.startsWith("[/attach]", start)) {
            closeAttachSpan();
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/img]", start)) {
            closeImageSpan();
            return;
        }

        if (source.startsWith("[/audio]", start)) {
            closeAudioSpan();
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/media]", start)) {
            closeMediaSpan();
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/lol]", start)) {
            return;
        }

        if (source.startsWith("[/code]", start)) {
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/free]", start)) {
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/quote]", start)) {
            closeQuoteSpan();
            appendParagraphBreak();
            return;
        }

        if (source.startsWith("[/catalog]", start)) {
            return;
        }

        if (source.startsWith("[/warning]", start)) {
            // closeBlockSpan adds its own line break and padding line, so no paragraph break
            // follows here.
            closeWarningSpan();
            return;
        }

        if (source.startsWith("[/notice]", start)) {
            closeNoticeSpan();
            return;
        }

        appendText(start, end);
    }

    /**
     * True when the text at start is '[' followed by tagName and then ']' or '='. The length check
     * makes sure the character after the name exists. Example: for "[b]" with "b" the character at
     * start + 2 is ']', so it matches; for "[backcolor]" it is 'a', so it does not. A close tag
     * such as "[/b]" never matches, because '/' comes before the name.
     */
    private boolean matchesTag(String tagName, int start) {
        if (source.length() - start < tagName.length() + 2 || !source.startsWith(tagName, start + 1)) {
            return false;
        }
        char c = source.charAt(start + tagName.length() + 1);
        return c == ']' || c == '=';
    }

    /**
     * Returns the last span of the given type anywhere in the builder, or null if there is none.
     * The close methods pair this span with the close tag they are handling.
     */
    private Object findLastSpan(Class kind) {
        Object[] spans = builder.getSpans(0, builder.length(), kind);
        return spans.length > 0 ? spans[spans.length - 1] : null;
    }

    private void addSpan(Object what) {
        int length = builder.length();
        // A zero-length SPAN_INCLUSIVE_EXCLUSIVE span at the end keeps its start fixed while text
        // is appended after it. getSpanStart later gives the position where the tag opened, and
        // the close method takes the end from the builder length.
        builder.setSpan(what, length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Append line breaks if the line is not already broken to create a paragraph break.
     */
    private void appendParagraphBreak() {
        int length = builder.length();
        // Leaves the output ending in exactly "\n\n". Text ending in another character gets two
        // newlines, text ending in one newline gets one more, and text already ending in two gets
        // none. An empty builder gets nothing, so the output never starts with blank lines.
        if (length < 1 || builder.charAt(length - 1) != '\n') {
            if (length != 0) {
                builder.append('\n').append('\n');
            }
            return;
        }
        if (length < 2 || builder.charAt(length - 2) != '\n') {
            builder.append('\n');
        }
    }

    /**
     * Append a line break if the line is started already
     */
    private void appendLineBreak() {
        int length = builder.length();
        // Adds one '\n' only when the output ends in the middle of a line. Empty output and output
        // already ending in a newline get nothing.
        if (length < 1 || builder.charAt(length - 1) != '\n') {
            if (length != 0) {
                builder.append('\n');
            }
            return;
        }
    }

    private void closeUrlSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        UrlTag tag = (UrlTag) findLastSpan(UrlTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        // A start of -1 means no marker was found, and start == end means the link has no text. In
        // both cases nothing is attached, and any marker found has already been removed.
        if (start == -1 || start == end) {
            return;
        }

        String url = tag.url;
        if (url == null) {
            // Use the link text as the URL.
            url = builder.subSequence(start, end).toString();
        }
        BbcodeUtils.LinkSpan linkSpan = new BbcodeUtils.LinkSpan(url, "url", linkListener);
        // "url" is the type string that LinkClickListener receives together with the target.
        builder.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void closeSmileSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        SmileTag tag = (SmileTag) findLastSpan(SmileTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        // The enclosed text becomes the image key and is replaced by one U+FFFC character that the
        // span draws over. end is read again because the builder is now shorter.
        String name = builder.subSequence(start, end).toString();
        // Replace contents with a dummy character
        builder.replace(start, end, "\uFFFC");
        end = builder.length();
        // A smiley defaults to a 16dp square and is cacheable, so a size stored by an earlier
        // resize for the same key is reused.
        int size = dpToPx(16);
        builder.setSpan(new ScaledImageSpan(name, imageMaxWidth, imageMaxHeight, size, size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void closeAttachSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        AttachTag tag = (AttachTag) findLastSpan(AttachTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        String name = builder.subSequence(start, end).toString();
        // The enclosed text is a key into the attachments map. Unknown keys and URLs without an
        // image extension are removed together with their text.
        BbcodeUtils.AttachmentInfo info = attachments.get(name);
        if (info == null || !isImageUrl(info.url)) {
            builder.delete(start, end);
            return;
        }
        // When attachments are hidden, image attachments are removed as well.
        if (!showAttachments) {
            builder.delete(start, end);
        } else {
            // Replace contents with a dummy character
            builder.replace(start, end, "\uFFFC");
            end = builder.length();
            // A zero width or height means the size is unknown, so a cacheable 48dp square is
            // used. Otherwise the stored size is halved and read as dp: width 400 at density 3.0
            // becomes dpToPx(200) = 600 px. That span is not cacheable, so resize keeps this size.
            if (info.width == 0 || info.height == 0) {
                int size = dpToPx(48);
                builder.setSpan(new ScaledImageSpan(info.url, imageMaxWidth, imageMaxHeight, size, size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ScaledImageSpan(info.url, imageMaxWidth, imageMaxHeight, dpToPx(info.width / 2.0f), dpToPx(info.height / 2.0f), false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Three spans share the single replacement character: the image, a tap target that
            // reports type "attach", and centring of its paragraph.
            builder.setSpan(new BbcodeUtils.LinkSpan(info.url, "attach", linkListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void closeImageSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        ImageTag tag = (ImageTag) findLastSpan(ImageTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        if (!showAttachments) {
            builder.delete(start, end);
        } else {
            // Here the enclosed text itself is the image URL, not a key into the attachments map.
            String url = builder.subSequence(start, end).toString();
            // Replace contents with a dummy character
            builder.replace(start, end, "\uFFFC");
            end = builder.length();
            int size = dpToPx(48);
            // Sizing follows the attachment rule, with the width and height taken from the
            // "[img=w,h]" argument.
            if (tag.imageWidth == 0 || tag.imageHeight == 0) {
                builder.setSpan(new ScaledImageSpan(url, imageMaxWidth, imageMaxHeight, size, size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ScaledImageSpan(url, imageMaxWidth, imageMaxHeight, dpToPx(tag.imageWidth / 2.0f), dpToPx(tag.imageHeight / 2.0f), false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setSpan(new BbcodeUtils.LinkSpan(url, "img", linkListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void closeAudioSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        AudioTag tag = (AudioTag) findLastSpan(AudioTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        // Audio content is never shown, so the enclosed text is deleted.
        builder.delete(start, end);
    }

    private void closeMediaSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        MediaTag tag = (MediaTag) findLastSpan(MediaTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        // The enclosed text becomes the link target reported with type "media". A fixed icon from
        // mediaIconRes is drawn in its place and centred.
        String code = builder.subSequence(start, end).toString();
        builder.replace(start, end, "\uFFFC");
        end = builder.length();

        builder.setSpan(new DrawableResourceSpan(context, mediaIconRes), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new BbcodeUtils.LinkSpan(code, "media", linkListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void closeQuoteSpan() {

        // Search open tag and close tag
        int start, end = builder.length();

        QuoteTag tag = (QuoteTag) findLastSpan(QuoteTag.class);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        // Quote icon
        int iconStart = builder.length();
        builder.append("\uFFFC");
        int iconEnd = builder.length();
        builder.setSpan(new ImageSpan(context, quoteIconRes, ImageSpan.ALIGN_BASELINE), iconStart, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(0xFF666666), start, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // DrawableMarginSpan draws the marginIconRes drawable in the leading margin of the lines
        // in the range, with a 4dp gap before the text.
        builder.setSpan(new DrawableMarginSpan(context.getResources().getDrawable(marginIconRes), dpToPx(4)), start, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Styles the text since the marker of the given kind as a boxed block with colour, scaled
     * size, background box, leading margin and custom line heights, then adds one padding line.
     * The line break is appended before end is read, so the block's last line ends inside the
     * styled range.
     */
    private void closeBlockSpan(Class kind, final int textColor, final int boxColor, final float sizeScale, final int leadingMargin) {
        appendLineBreak();

        // Search open tag and close tag
        int start, end = builder.length();

        Object tag = findLastSpan(kind);
        start = builder.getSpanStart(tag);

        // Remove spans
        builder.removeSpan(tag);

        if (start == -1 || start == end) {
            return;
        }

        // Set style
        builder.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(sizeScale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new BlockBackgroundSpan(boxColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new LeadingMarginSpan.Standard(leadingMargin), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                if (start + 1 == end && text.charAt(start) == '\n') {
                    // A blank line inside the block gets a height of lineHeightPx * sizeScale - 2
                    // * paddingPx minus the original descent, and its descent is set to 0.
                    fm.ascent = (int) (-lineHeightPx * sizeScale + paddingPx * 2 + fm.descent);
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
                // spanstartv equals lineHeight only on the block's first line, which gets
                // leadingMargin of extra space above it inside the box.
                if (spanstartv == lineHeight) {
                    fm.ascent -= leadingMargin;
                    fm.top = fm.ascent;
                }
                // The last line gets leadingMargin of space below it, reduced by paddingPx unless
                // the block ends the text.
                if (end == builder.getSpanEnd(this)) {
                    fm.descent = leadingMargin;
                    if (end < text.length()) {
                        fm.descent -= paddingPx;
                    }
                    fm.bottom = fm.descent;
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Add an empty line for padding
        builder.append('\n');
        // The appended '\n' gets a fixed height of lineHeightPx - paddingPx. The block's spans are
        // exclusive at their end, so this newline lies outside them.
        builder.setSpan(new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                fm.ascent = -lineHeightPx + paddingPx;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
        }, end, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void closeWarningSpan() {
        // Both block kinds use a 0.75 text scale and a 10dp margin; only their colours differ.
        closeBlockSpan(WarningTag.class, 0xFFEA648E, 0xFFFFF0F5, 0.75f, dpToPx(10));
    }

    private void closeNoticeSpan() {
        closeBlockSpan(NoticeTag.class, 0xFFFFA200, 0xFFFFF6DF, 0.75f, dpToPx(10));
    }

    private boolean isImageUrl(String url) {
        // A case-insensitive image extension at the end, optionally followed by a query or
        // fragment. "a.JPG?x=1" matches; "a.png.txt" does not.
        return url != null && url.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)([?#].*)?$");
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 25dp give 37.5
        // + 0.5 = 38.
        return (int) (density * dp + 0.5f);
    }

    /**
     * Marker for an open url tag. url is null for the plain "[url]" form, so closeUrlSpan uses the
     * link text instead.
     */
    private static class UrlTag {
        public final String url;

        public UrlTag() {
            url = null;
        }

        public UrlTag(String url) {
            this.url = url;
        }
    }

    /**
     * Marker classes with no data. Their type alone lets findLastSpan pair a close tag with its
     * open tag.
     */
    private static class SmileTag {
    }

    private static class AttachTag {
    }

    /**
     * Marker for an open img tag. A zero width or height means no size was given and selects the
     * placeholder size.
     */
    private static class ImageTag {

        public final int imageWidth;
        public final int imageHeight;

        public ImageTag() {
            imageWidth = 0;
            imageHeight = 0;
        }

        public ImageTag(int imageWidth, int imageHeight) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

    }

    private static class AudioTag {
    }

    private static class MediaTag {
    }

    private static class QuoteTag {
    }

    private static class WarningTag {
    }

    private static class NoticeTag {
    }
}
