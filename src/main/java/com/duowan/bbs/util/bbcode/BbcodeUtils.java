/*
 * Shared pieces for BBCode rendering. clean normalises whitespace in plain strings, LinkSpan turns
 * a tap on rendered text into a callback carrying a target and a type string, and AttachmentInfo
 * holds the attachment data that the renderer looks up by key. The renderer creates LinkSpans with
 * the types "url", "img", "attach" and "media".
 */
package com.duowan.bbs.util.bbcode;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BbcodeUtils {

    /**
     * 清理无用的空白字符<br>
     * Collapse runs of spaces and trim whitespace<br>
     * Remove spaces around line breaks<br>
     * Limit consecutive line breaks to two
     *
     * @param input 输入
     * @return 字符
     */
    public static String clean(String input) {
        // The steps run in order. Example: "  a b \n\n\n\n c " first becomes " a b \n\n\n\n c ",
        // then "a b \n\n\n\n c", then "a b\n\n\n\nc", then "a b\n\nc". Ideographic spaces and
        // object replacement characters collapse into the same single space.
        return input.replaceAll("[ \u3000\uFFFC]+", " ")
            .replaceAll("^\\s+|\\s+$", "")
            .replaceAll(" *\n *", "\n")
            .replaceAll("\n{3,}", "\n\n");
    }

    /**
     * 内容点击监听器
     */
    public interface LinkClickListener {

        /**
         * 链接点击 url, img, attach, media
         *
         * @param url  链接
         * @param type 类型
         */
        void onLinkClick(String url, String type);
    }

    /**
     * 图片点击监听器
     */
    public interface ImageClickListener extends LinkClickListener {

        /**
         * 图片点击
         *
         * @param url 图片
         */
        void onImageClick(String url);
    }

    public static class LinkSpan extends ClickableSpan {

        private final String text;
        private final String type;
        private final LinkClickListener listener;

        public LinkSpan(String text, LinkClickListener listener) {
            this(text, null, listener);
        }

        public LinkSpan(String text, String type, LinkClickListener listener) {
            this.text = text;
            this.type = type;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        @Override
        public void onClick(View widget) {
            // With a null listener a tap does nothing.
            if (listener != null) {
                listener.onLinkClick(text, type);
            }
        }

        /**
         * This is not a framework callback. It fires only when called directly, and only when the
         * listener also implements ImageClickListener.
         */
        public void notifyImageClick(View widget) {
            if (listener != null && listener instanceof ImageClickListener) {
                ((ImageClickListener) listener).onImageClick(text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set, so links get the link colour without the underline that
            // ClickableSpan's own drawing adds.
            ds.setColor(ds.linkColor);
        }
    }

    /**
     * The renderer halves width and height and treats the result as dp; zero in either one means
     * the size is unknown.
     */
    public static class AttachmentInfo {
        public String tag;
        public String url;
        public int width;
        public int height;
    }
}
