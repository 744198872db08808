/*
 * Renders BBCode text as a custom view. setBBCode turns the source into a Spanned through
 * BbcodeRenderer, and onMeasure or onDraw lays that text out with a StaticLayout at the content
 * width before it is drawn with a shared TextPaint. A child BBCodeImageView covers the whole view
 * and draws one Fresco drawee for each ScaledImageSpan, at that span's bounds, over the text. When
 * a loaded image makes its span report a new size, the child calls clearLayout so the text is laid
 * out and measured again. Touches on ClickableSpans are handled here: a short tap calls onClick,
 * and a press held past the long-press timeout on a LinkSpan calls notifyImageClick.
 */
package com.duowan.bbs.util.bbcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duowan.bbs.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class BBCodeView extends ViewGroup {
    private static final String TAG = BBCodeView.class.getSimpleName();
    /**
     * Last BBCode source given to setBBCode; setBBCode compares against it to skip rebuilding
     * identical text.
     */
    private String text;
    private Spanned spannedText;
    private TextPaint textPaint;
    private BBCodeImageView imageView;
    /**
     * Null means the text must be laid out again; onMeasure or onDraw rebuilds it on demand.
     */
    private Layout layout;
    private ColorStateList textColors;
    private ColorStateList linkTextColors;
    /**
     * Color resolved from textColors for the current drawable state, and applied to the paint at
     * draw time.
     */
    private int currentTextColor;
    /**
     * Extra pixels added between lines, passed as the additive spacing to StaticLayout.
     */
    private float lineSpacingExtra;

    public BBCodeView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final Resources res = getResources();

        // A ViewGroup skips onDraw by default, so without this the text would never be drawn.
        setWillNotDraw(false);
        text = "";
        spannedText = new SpannableString(text);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = res.getDisplayMetrics().density;

        imageView = new BBCodeImageView(getContext());
        // The child is drawn after this view's onDraw, so images paint on top of the space their
        // spans reserve in the text.
        addView(imageView);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BBCodeView, defStyleAttr, defStyleRes);

        int indexCount = a.getIndexCount();
        ColorStateList textColor = null;
        ColorStateList textColorLink = null;
        // Default size is in raw pixels, because it goes to setRawTextSize without unit
        // conversion.
        int textSize = 15;
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.BBCodeView_textColor) {
                textColor = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textColorLink) {
                textColorLink = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.BBCodeView_lineSpacingExtra) {
                lineSpacingExtra = a.getDimensionPixelSize(attr, (int) lineSpacingExtra);
            }
        }
        a.recycle();

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        setTextColor(textColor);

        // May be null, in which case updateColors leaves the paint's link color unchanged.
        setLinkTextColor(textColorLink);

        setRawTextSize(textSize);
    }

    public void setTextColor(int color) {
        textColors = ColorStateList.valueOf(color);
        updateColors();
    }

    /**
     * Null is rejected because updateColors reads textColors without a null check.
     */
    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        textColors = colors;
        updateColors();
    }

    public final ColorStateList getTextColors() {
        return textColors;
    }

    public final int getCurrentTextColor() {
        return currentTextColor;
    }

    public final void setLinkTextColor(int color) {
        linkTextColors = ColorStateList.valueOf(color);
        updateColors();
    }

    /**
     * Null is accepted here; updateColors then skips the link color entirely.
     */
    public final void setLinkTextColor(ColorStateList colors) {
        linkTextColors = colors;
        updateColors();
    }

    public final ColorStateList getLinkTextColors() {
        return linkTextColors;
    }

    /**
     * Resolves both color lists against the current drawable state and invalidates only if either
     * resolved color changed.
     */
    private void updateColors() {

        boolean inval = false;

        // Falls back to 0 (transparent) when no state in the list matches.
        int color = textColors.getColorForState(getDrawableState(), 0);

        if (color != currentTextColor) {
            currentTextColor = color;
            inval = true;
        }

        if (linkTextColors != null) {
            color = linkTextColors.getColorForState(getDrawableState(), 0);
            if (color != textPaint.linkColor) {
                textPaint.linkColor = color;
                inval = true;
            }
        }

        if (inval) {
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful lists can yield a different color, so other lists skip the recomputation.
        if ((textColors != null && textColors.isStateful())
                || (linkTextColors != null && linkTextColors.isStateful())) {
            updateColors();
        }
    }

    /**
     * The width is clamped to zero because StaticLayout rejects a negative width, which can arise
     * when padding exceeds the available size.
     */
    protected void createLayout(int wantWidth) {
        if (wantWidth < 0) {
            wantWidth = 0;
        }

        // Uses a spacing multiplier of 1 with lineSpacingExtra as the additive amount, and
        // includes font padding.
        layout = new StaticLayout(spannedText, textPaint, wantWidth, Layout.Alignment.ALIGN_NORMAL, 1, lineSpacingExtra, true);
    }

    /**
     * Used when onDraw finds no layout, with the view's current width minus horizontal padding.
     */
    private void relayout() {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        createLayout(width);
    }

    /**
     * The width always takes the spec's size whatever its mode, and the height follows the
     * laid-out text unless it is EXACTLY. Example: width 1080 with 16px padding on each side gives
     * contentWidth 1048; ten 50px lines give 500, plus 24px top and bottom padding is 548, which
     * AT_MOST 400 caps to 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int contentWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        // Reusing an existing layout of the same width avoids rebuilding on every measure pass.
        if (layout == null || layout.getWidth() != contentWidth) {
            createLayout(contentWidth);
        }

        int measureHeight = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // The top of the line past the last one is the bottom of the text, which is the full
            // text height.
            int desiredHeight = layout.getLineTop(layout.getLineCount()) + getPaddingTop() + getPaddingBottom();

            measureHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                measureHeight = Math.min(measureHeight, heightSize);
            }
        }

        // The image child is measured to exactly this view's size, so its canvas spans the whole
        // text area.
        imageView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child fills the view without padding; its onDraw adds the padding itself when
        // placing images.
        imageView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = currentTextColor;

        // The layout may have been cleared after the last measure, so it is rebuilt here before
        // use.
        if (layout == null) {
            relayout();
        }

        Layout layout = this.layout;

        textPaint.setColor(color);
        // The drawable state is handed to spans through the paint they receive during drawing.
        textPaint.drawableState = getDrawableState();

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas, null, null, 0);
        canvas.restore();

        // Runs after the text is drawn so that span bounds changed by this layout lead to an image
        // redraw.
        imageView.invalidateIfChanged();
    }

    /**
     * Uptime of the last ACTION_DOWN that landed on a link; ACTION_UP compares against it to tell
     * a tap from a long press.
     */
    private long touchDownTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Only DOWN and UP are examined; moves and other actions go straight to the default
        // handling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if (layout != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll offsets.
                x -= getPaddingLeft();
                y -= getPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = this.layout;
                int line = layout.getLineForVertical(y);
                // Finds the character offset nearest the touch on that line, so getSpans with an
                // empty range returns the spans covering that point.
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = spannedText.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Example: DOWN at 1000ms and UP at 1300ms with a 500ms timeout gives 300
                        // < 500, so onClick runs; UP at 1700ms gives 700, so only a LinkSpan gets
                        // notifyImageClick and other spans get nothing.
                        if (SystemClock.uptimeMillis() - touchDownTime < ViewConfiguration.getLongPressTimeout()) {
                            links[0].onClick(this);
                        } else {
                            if (links[0] instanceof BbcodeUtils.LinkSpan) {
                                ((BbcodeUtils.LinkSpan) links[0]).notifyImageClick(this);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        touchDownTime = SystemClock.uptimeMillis();
                    }
                    // Consuming DOWN over a link makes the matching UP come back to this view.
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Drops the layout and requests a new measure, because the height depends on the text. Used by
     * setBBCode, the size and spacing setters, and the image child after a span resize.
     */
    void clearLayout() {
        layout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing when the text equals the current source, so new attachments or styling
     * arguments with the same text are ignored. The lineSpacing value becomes the layout's extra
     * spacing and is also given to the renderer.
     */
    public void setBBCode(String text, HashMap<String, BbcodeUtils.AttachmentInfo> attachments, int resizeWidth, int resizeHeight, int lineSpacing,
                          int paragraphMargin, int imagePlaceholderColor, int mediaIcon, int marginIcon, int quoteIcon, boolean autoImage, BbcodeUtils.LinkClickListener linkClickListener) {
        if (!this.text.equals(text)) {
            this.text = text;
            this.lineSpacingExtra = lineSpacing;
            spannedText = new BbcodeRenderer(getContext(), text, attachments, resizeWidth, resizeHeight, lineSpacing, paragraphMargin, mediaIcon, marginIcon, quoteIcon, autoImage, linkClickListener).build();

            // The child creates one drawee per span in this array's order, and that index pairing
            // is relied on for drawing and invalidation.
            ScaledImageSpan[] spans = spannedText.getSpans(0, spannedText.length(), ScaledImageSpan.class);
            imageView.setSpans(spans, imagePlaceholderColor);
            clearLayout();
        }
    }

    public String getText() {
        return BbcodeUtils.clean(spannedText.toString());
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Divides by density to give the size in density-independent units.
     */
    public float getScaledTextSize() {
        return textPaint.getTextSize() / textPaint.density;
    }

    public void setTextSize(float size) {
        setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts the size in the given unit to pixels, using the system resources when no context is
     * available.
     */
    public void setTextSizeUnit(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        size = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        setRawTextSize(size);
    }

    /**
     * Clears the layout only if one exists; otherwise the next measure builds it with the new
     * size.
     */
    private void setRawTextSize(float size) {
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            if (layout != null) {
                clearLayout();
            }
        }
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    /**
     * Like the text size setter, this clears only an existing layout, and only when the value
     * actually changes.
     */
    public void setLineSpacingExtra(float add) {
        if (lineSpacingExtra != add) {
            lineSpacingExtra = add;

            if (layout != null) {
                clearLayout();
            }
        }
    }

    /**
     * Overlay child that draws the images. drawees.get(i) always belongs to spans[i], and each
     * span's bounds are taken relative to the parent's padded content area.
     */
    public static class BBCodeImageView extends View {

        private MultiDraweeHolder<GenericDraweeHierarchy> drawees;

        /**
         * Shared empty array so spans is non-null before the first setSpans, letting
         * invalidateIfChanged iterate it.
         */
        private static final ScaledImageSpan[] EMPTY = new ScaledImageSpan[0];
        private ScaledImageSpan[] spans = EMPTY;
        /**
         * Reused for each visibility check to avoid allocating on every scroll.
         */
        private Rect visibleRect = new Rect();

        public BBCodeImageView(Context context) {
            super(context);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            drawees = new MultiDraweeHolder<>();
        }

        /**
         * Builds a Fresco controller that loads the span's key as an image URI and resizes the
         * span once the final image arrives.
         */
        private void bindDrawee(DraweeHolder<GenericDraweeHierarchy> drawee, final ScaledImageSpan span) {
            int i = 0;
            for (; i < drawees.size(); i++) {
                if (drawees.get(i) == drawee) {
                    break;
                }
            }

            String uri = span.getKey();
            // Routes the drawable's invalidations and animation scheduling to this view's
            // overrides.
            drawee.getTopLevelDrawable().setCallback(BBCodeImageView.this);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

            // show the ".thumb.jpg" variant first while the full image loads
            if (!uri.endsWith(".thumb.jpg")) {
                // Example: a key of x.jpg gets a low-res request for x.jpg.thumb.jpg, while a key
                // already ending in the suffix gets none.
                builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(uri + ".thumb.jpg")));
            }

            // Caps the decode size at 4096 by 4096 and starts animated images playing
            // automatically.
            builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setResizeOptions(new ResizeOptions(4096, 4096))
                    .build()).setAutoPlayAnimations(true);
            // Passing the holder's current controller lets Fresco reuse it where it can.
            builder.setOldController(drawee.getController());

            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // Sizes the span at half the image's pixel size, scaled by density and
                    // rounded. Example: an 800x600 image at density 3 gives 1200x900.
                    float density = getResources().getDisplayMetrics().density;

                    int width = (int) (imageInfo.getWidth() / 2f * density + 0.5f);
                    int height = (int) (imageInfo.getHeight() / 2f * density + 0.5f);

                    // When the span reports a new size, the parent's text must reflow; this cast
                    // requires the parent to be a BBCodeView.
                    if (span.resize(width, height)) {
                        ((BBCodeView) getParent()).clearLayout();
                    }
                }
            });

            drawee.setController(builder.build());

            invalidate();
        }

        /**
         * Makes each drawee's top-level drawable visible only while its span bounds intersect the
         * visible part of this view, and hides all of them when none of the view is visible.
         */
        private void updateVisibility() {
            if (getLocalVisibleRect(visibleRect)) {
                for (int i = 0; i < drawees.size(); i++) {
                    DraweeHolder<GenericDraweeHierarchy> drawee = drawees.get(i);
                    ScaledImageSpan span = spans[i];

                    if (Rect.intersects(visibleRect, span.getBounds())) {
                        if (drawee.getTopLevelDrawable().setVisible(true, true)) {

                        }
                    } else {
                        if (drawee.getTopLevelDrawable().setVisible(false, false)) {

                        }
                    }
                }
            } else {
                for (int i = 0; i < drawees.size(); i++) {
                    if (drawees.get(i).getTopLevelDrawable().setVisible(false, false)) {

                    }
                }
            }
        }

        /**
         * Fires on scrolls anywhere in the view tree, so visibility is rechecked as the view moves
         * on screen.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateVisibility();
            }
        };

        private void registerScrollListener() {
            ViewTreeObserver vto = getViewTreeObserver();
            if (vto != null) {
                vto.addOnScrollChangedListener(scrollListener);
            }
        }

        private void unregisterScrollListener() {
            ViewTreeObserver vto = getViewTreeObserver();
            if (vto != null) {
                vto.removeOnScrollChangedListener(scrollListener);
            }
        }

        /**
         * The detach and attach overrides come in pairs, so the holders and the scroll listener
         * follow the view's window state.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            drawees.onDetach();
            unregisterScrollListener();
        }

        @Override
        public void onStartTemporaryDetach() {
            super.onStartTemporaryDetach();
            drawees.onDetach();
            unregisterScrollListener();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            drawees.onAttach();
            registerScrollListener();
            // The scroll position may have changed while detached, so visibility is recomputed on
            // return.
            updateVisibility();
        }

        @Override
        public void onFinishTemporaryDetach() {
            super.onFinishTemporaryDetach();
            drawees.onAttach();
            registerScrollListener();
            updateVisibility();
        }

        /**
         * For drawee drawables, only the owning span's rectangle is redrawn, and nothing is
         * redrawn while that rectangle is still empty.
         */
        @Override
        public void invalidateDrawable(Drawable drawable) {
            if (drawees.verifyDrawable(drawable)) {
                int i = 0;
                for (;i < drawees.size(); i++) {
                    if (drawees.get(i).getTopLevelDrawable() == drawable) {
                        break;
                    }
                }

                if (!spans[i].getBounds().isEmpty()) {
                    invalidate(spans[i].getBounds());
                }
            } else {
                super.invalidateDrawable(drawable);
            }
        }

        @Override
        protected boolean verifyDrawable(Drawable drawable) {
            // View only accepts animation scheduling for drawables it verifies, so animated images
            // need this to advance frames.
            return drawees.verifyDrawable(drawable) || super.verifyDrawable(drawable);
        }

        /**
         * Each image is drawn at its span's bounds, shifted by padding, with the drawable sized
         * from the origin; spans with empty bounds are skipped.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int l = drawees.size();

            for (int i = 0; i < l; i++) {
                Rect bounds = spans[i].getBounds();

                if (!bounds.isEmpty()) {
                    canvas.save();
                    canvas.translate(getPaddingLeft() + bounds.left, getPaddingTop() + bounds.top);

                    Drawable drawable = drawees.get(i).getTopLevelDrawable();
                    drawable.setBounds(0, 0, bounds.width(), bounds.height());

                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

        /**
         * Releases the old drawables' callbacks and pending frames before clearing, so old images
         * can no longer invalidate or animate this view. It then creates one holder per span with
         * a solid placeholder color.
         */
        void setSpans(ScaledImageSpan[] spans, int placeholderColor) {
            for (int i = 0; i < drawees.size(); i++) {
                Drawable drawable = drawees.get(i).getTopLevelDrawable();
                drawable.setCallback(null);
                unscheduleDrawable(drawable);
            }

            drawees.clear();

            this.spans = spans;

            if (spans != null) {
                for (int i = 0; i < this.spans.length; i++) {
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(new ColorDrawable(placeholderColor)).build();
                    // Starts hidden; updateVisibility reveals it once the span has bounds inside
                    // the visible area.
                    hierarchy.getTopLevelDrawable().setVisible(false, false);
                    DraweeHolder<GenericDraweeHierarchy> drawee = DraweeHolder.create(hierarchy, getContext());
                    drawees.add(drawee);
                    bindDrawee(drawee, this.spans[i]);
                }
            }

            invalidate();
        }

        /**
         * Uses |= rather than || so that every span's dirty flag is consumed, even after one has
         * already returned true.
         */
        void invalidateIfChanged() {
            boolean invalidate = false;

            for (int i = 0; i < spans.length; i++) {
                invalidate |= spans[i].consumeDirty();
            }

            if (invalidate) {
                updateVisibility();
                invalidate();
            }

        }
    }

    /**
     * Case-insensitive match on an image extension at the end of the URL, optionally followed by a
     * query or fragment. Example: a/B.JPG?x=1 matches, while a.jpg/page does not.
     */
    private static boolean isImageUrl(String url) {
        return url.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)([?#].*)?$");
    }

    /**
     * Collects the text of each LinkSpan whose text looks like an image URL, in the order getSpans
     * returns them.
     */
    public ArrayList<String> getImageUrls() {
        BbcodeUtils.LinkSpan[] spans = spannedText.getSpans(0, spannedText.length(), BbcodeUtils.LinkSpan.class);
        ArrayList<String> urls = new ArrayList<>();

        for (BbcodeUtils.LinkSpan linkSpan : spans) {
            if (isImageUrl(linkSpan.getText())) {
                urls.add(linkSpan.getText());
            }
        }

        return urls;
    }
}
