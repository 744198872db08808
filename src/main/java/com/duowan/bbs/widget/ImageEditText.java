/*
 * EditText that shows images inline: each image is one object replacement character covered by an
 * AttachmentSpan that draws a Fresco drawable. setRichText turns [attach]id[/attach] markers into
 * such spans through an id-to-URL map, and serializeAttachments turns spans back into markers
 * through a URL-to-id map. Each image has a DraweeHolder in imageHolder, which follows the view's
 * attach and detach calls. Image updates come back through invalidateDrawable, which re-sets the
 * owning span so the text redraws.
 */
package com.duowan.bbs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.duowan.bbs.R2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageEditText extends EditText {

	private static final String TAG = ImageEditText.class.getSimpleName();
	/**
	 * Matches text such as "[attach]123[/attach]", with the digits in group 1.
	 */
	private static final Pattern ATTACH_PATTERN = Pattern.compile("\\[attach\\](\\d+)\\[/attach\\]");

	/**
	 * createImageSpan stores the image URL in attachmentId, so removeImage and
	 * serializeAttachments match spans by URL.
	 */
	public static class AttachmentSpan extends ReplacementSpan {
		private final String attachmentId;
		private final Drawable drawable;
		private final int width, height, margin;

		public AttachmentSpan(String attachmentId, Drawable drawable, int width, int height, int margin) {
			this.attachmentId = attachmentId;
			this.drawable = drawable;
			this.width = width;
			this.height = height;
			this.margin = margin;
		}

		public String getAttachmentId() {
			return attachmentId;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				fm.ascent = -height - margin;
				fm.descent = margin;
				fm.top = fm.ascent;
				fm.bottom = fm.descent;
			}
			return width + margin * 2;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			Drawable b = getDrawable();
			b.setBounds(0, 0, width, height);
			int transY = y - height;
			canvas.save();
			canvas.translate((int) (x + margin), transY);
			b.draw(canvas);
			canvas.restore();
		}

	}

	/**
	 * One holder per inserted image; released by removeImage and cleared by setRichText.
	 */
	private MultiDraweeHolder<GenericDraweeHierarchy> imageHolder = new MultiDraweeHolder<>();
	private int placeholderSize;
	private int spacing;

	public ImageEditText(Context context) {
		super(context);
		initSizes();
	}

	public ImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}

	public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSizes();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initSizes();
	}

	/**
	 * Converts 48 dp and 4 dp to pixels, rounding to nearest; at density 1.5 these give 72 and 6.
	 */
	private void initSizes() {
		float density = getResources().getDisplayMetrics().density;
		placeholderSize = (int) (48 * density + 0.5f);
		spacing = (int) (4 * density + 0.5f);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		imageHolder.onDetach();
	}

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		imageHolder.onDetach();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		imageHolder.onAttach();
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		imageHolder.onAttach();
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		if (imageHolder.verifyDrawable(drawable)) {
			// react to the dirty drawable, e.g. notify span
			Editable editable = getText();
			AttachmentSpan[] spans = editable.getSpans(0, length(), AttachmentSpan.class);
			for (AttachmentSpan span : spans) {
				if (span.getDrawable() == drawable) {
					editable.setSpan(span, editable.getSpanStart(span), editable.getSpanEnd(span), editable.getSpanFlags(span));
					break;
				}
			}
			invalidate();
		} else
			super.invalidateDrawable(drawable);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return imageHolder.verifyDrawable(who) || super.verifyDrawable(who);
	}

	private void loadImage(DraweeHolder<GenericDraweeHierarchy> holder, String url) {
		// The callback routes the drawable's invalidations to invalidateDrawable. The request
		// decodes at placeholder size, and the old controller is passed for reuse.
		holder.getTopLevelDrawable().setCallback(this);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(new ResizeOptions(placeholderSize, placeholderSize)).build();
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
		holder.setController(builder.setOldController(holder.getController()).build());
	}

	private SpannableString createImageSpan(String url) {
		Resources res = getResources();
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(res)
				.setPlaceholderImage(new ColorDrawable(res.getColor(R2.color.image_placeholder)))
				.build();

		DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
		imageHolder.add(holder);
		loadImage(holder, url);

		// Object replacement character; it is drawn by the AttachmentSpan
		String holderStr = "\uFFFC";
		SpannableString ss = new SpannableString(holderStr);
		int l = ss.length();
		ss.setSpan(new AttachmentSpan(url, holder.getTopLevelDrawable(), placeholderSize, placeholderSize, spacing), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	public void insertImage(String url) {
		// Replaces the selection with the image and puts the cursor after it; nothing happens when
		// there is no selection.
		int start = Selection.getSelectionStart(getText());
		int end = Selection.getSelectionEnd(getText());

		if (start != -1 && end != -1) {
			SpannableString ss = createImageSpan(url);
			getText().replace(start, end, ss);
			Selection.setSelection(getText(), start + ss.length());
		}
	}

	public void removeImage(String attachmentId) {
		// Removes every span matching this value and releases its holder.
		Editable editable = getText();
		AttachmentSpan[] spans = editable.getSpans(0, getText().length(), AttachmentSpan.class);
		for (AttachmentSpan span : spans) {
			if (span.getAttachmentId().equals(attachmentId)) {
				editable.replace(editable.getSpanStart(span), editable.getSpanEnd(span), "");
				releaseHolder(span.getDrawable());
			}
		}
	}

	private void releaseHolder(Drawable drawable) {
		// Drops only the first holder whose top-level drawable is this one.
		for (int i = 0; i < imageHolder.size(); i++) {
			if (imageHolder.get(i).getTopLevelDrawable() == drawable) {
				imageHolder.remove(i);
				return;
			}
		}
	}

	public void setRichText(String richText, HashMap<String, String> attachmentIdToUrlMap) {
		// Holders from earlier content are cleared before rebuilding. For example,
		// "a[attach]5[/attach]b" with 5 mapped to a URL becomes "a", an image and "b". An id with
		// no URL keeps its marker text.
		imageHolder.clear();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = ATTACH_PATTERN.matcher(richText);
		int lastIndex = 0;
		while (m.find()) {
			if (m.start() > lastIndex) {
				sb.append(richText.substring(lastIndex, m.start()));
			}

			String attachmentId = m.group(1);
			String url = attachmentIdToUrlMap.get(attachmentId);
			if (!TextUtils.isEmpty(url)) {
				sb.append(createImageSpan(url));
			} else {
				sb.append(richText.substring(m.start(), m.end()));
			}

			lastIndex = m.end();
		}
		if (lastIndex < richText.length()) {
			sb.append(richText.substring(lastIndex));
		}

		setText(sb);
	}

	public String serializeAttachments(HashMap<String, String> attachmentUrlToIdMap) {
		// Convert AttachmentSpan to [attach]id[/attach]
		SpannableStringBuilder builder = new SpannableStringBuilder(getText());
		AttachmentSpan[] spans = builder.getSpans(0, builder.length(), AttachmentSpan.class);
		for (AttachmentSpan span : spans) {
			String id = attachmentUrlToIdMap.get(span.getAttachmentId());
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			if (id != null) {
				String attach = "[attach]" + id + "[/attach]";
				builder.replace(start, end, attach);
			} else {
				builder.delete(start, end);
			}
		}

		return builder.toString();
	}
}
