/*
 * Holds the types the parser shares with its callers: a whitespace cleaner for plain text taken
 * from parsed output, the link listener interfaces, the clickable span that forwards taps to them,
 * and the attachment record looked up by id.
 */
package com.duowan.bbcode;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * BBCode utility class.
 */
public class BbcodeUtils {

	/**
	 * Cleans up the whitespace of a parsed string.
	 */
	public static String clean(String str) {
		return str.replaceAll("[ \u3000\uFFFC]+", " ").replaceAll("^\\s+|\\s+$", "").replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n");
	}

	/**
	 * BBCode link click listener.
	 */
	public interface OnLinkClickListener {

		/**
		 * Called when a link is clicked.
		 */
		public void onLinkClick(String url);
	}

	public interface OnLinkSelectListener extends BbcodeUtils.OnLinkClickListener {

		public void onLinkSelect(String url);
	}

	public static class UrlSpan extends ClickableSpan {

		private final String url;
		private final BbcodeUtils.OnLinkClickListener listener;

		public UrlSpan(String url, BbcodeUtils.OnLinkClickListener listener) {
			this.url = url;
			this.listener = listener;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onLinkClick(url);
			}
		}

		/**
		 * Only listeners that also implement OnLinkSelectListener are notified.
		 */
		public void dispatchSelect(View widget) {
			if (listener != null && listener instanceof BbcodeUtils.OnLinkSelectListener) {
				((BbcodeUtils.OnLinkSelectListener)listener).onLinkSelect(url);
			}
		}

		/**
		 * Does not call the base version, so links take linkColor without the underline
		 * ClickableSpan would add.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
		}
	}

	/**
	 * The parser treats a width or height of 0 as unknown and draws a 48dp square instead.
	 */
	public static class AttachmentInfo {

		public String url;
		public int width;
		public int height;
	}
}
