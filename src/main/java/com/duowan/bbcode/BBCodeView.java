/*
 * Renders BBCode markup as styled, clickable text with inline images. setText or setContent parse
 * the string through BbcodeParser into a Spanned. They hand its BBCodeImageItem spans to the child
 * BBCodeImageView and drop the cached layout. onMeasure or onDraw then rebuild a BBCodeLayout for
 * the content width and paint the text, after which the child refreshes item bounds and draws each
 * image through a Fresco drawee holder. Touch handling maps a tap back through the layout to a
 * character offset to fire ClickableSpan clicks, and the paint, resolved colors and cached layout
 * are shared by measuring, drawing and touch handling.
 */
package com.duowan.bbcode;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duowan.bbcode.BbcodeUtils.AttachmentInfo;
import com.duowan.bbcode.BbcodeUtils.OnLinkClickListener;
import com.duowan.bbcode.BbcodeUtils.UrlSpan;
import com.duowan.bbcode.layout.BBCode;
import com.duowan.bbcode.layout.BBCodeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A ViewGroup whose only child is the image layer; the text itself is painted directly in onDraw,
 * so drawing must be enabled in initAttributes.
 */
public class BBCodeView extends ViewGroup {

    private static final String TAG = BBCodeView.class.getSimpleName();
    /**
     * Parsed output of the last accepted string; it starts as an empty SpannableString and is
     * replaced only in setContent. It feeds the layout, click lookup, image items and getText.
     */
    private Spanned spanned;
    private TextPaint paint;
    /**
     * Cached text layout; null means it must be rebuilt, which onMeasure or onDraw do lazily.
     */
    private BBCode layout;
    /**
     * Last raw string passed to setContent, used to skip reparsing when the same string is set
     * again.
     */
    private String text;
    private OnLinkClickListener urlClickListener;

    /**
     * Attachment map forwarded to the parser by setText; it is read only when a new string is
     * parsed.
     */
    private HashMap<String, AttachmentInfo> attachments;
    private final int layoutWidth = 360;
    private final int linkDisplayMode = 1;
    /**
     * Text size value forwarded to the parser by setText.
     */
    private int defaultTextSize = 15;
    private int paragraphMargin = 48;
    private boolean showImage = true;
    /**
     * Zero until initAttributes fills in the drawable defaults; the setters only change what later
     * parses or draws use.
     */
    private int placeholderResource;
    private int errorResource;
    private int videoResource;
    /**
     * Read from the parent by BBCodeImageView.onDraw at draw time, so a change shows on the next
     * redraw without reparsing.
     */
    private int overlayResource;
    /**
     * Single child view that draws all inline images above the text.
     */
    private BBCodeImageView imageView;
    /**
     * Placeholder color for images that have not loaded yet.
     */
    private int imageBackgroundColor = Color.WHITE;


    public BBCodeView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared by every constructor: sets up the empty text, the paint, the image child and drawable
     * defaults, then reads XML attributes. The color setters call updateTextColors, which uses
     * paint, so paint must exist before they run.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources res = getResources();
        // ViewGroups skip onDraw by default, but the text is painted there.
        setWillNotDraw(false);

        int textSize = 15;

        ColorStateList textColors = null;
        ColorStateList linkTextColor = null;

        // Starting from an empty string lets the equality check in setContent and getText work
        // before any text is set.
        text = "";
        spanned = new SpannableString(text);

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Density is kept on the paint so getScaledTextSize can turn the pixel size back into a
        // density-independent value.
        paint.density = res.getDisplayMetrics().density;

        imageView = new BBCodeImageView(getContext());
        addView(imageView);
        // These fields have no initializer, so they are zero here and the bundled drawables become
        // the defaults.
        if(placeholderResource ==0){
            placeholderResource = R.drawable.yinyong1;}
        if(errorResource ==0){
            errorResource = R.drawable.yinyong2;}
        if(videoResource ==0){
            videoResource = R.drawable.default_video;
        }
        if(overlayResource ==0){
            overlayResource = R.drawable.play_overlay;
        }


        // Only attributes present in the XML or style are visited, so missing ones keep the local
        // defaults (15 px text, zero extra line spacing).
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BBCodeView, defStyleAttr, defStyleRes);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BBCodeView_textColor) {
                textColors = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textColorLink) {
                linkTextColor = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.BBCodeView_lineSpacingExtra) {
                lineSpacingExtra = a.getDimensionPixelSize(attr, (int) lineSpacingExtra);
            }
        }
        a.recycle();

        // Create the text color list if needed.
        if (textColors == null) {
            textColors = ColorStateList.valueOf(0xFF000000);
        }
        setTextColor(textColors);

        // Create the link text color list if needed.
        if (linkTextColor == null) {
            linkTextColor = ColorStateList.valueOf(0xFF30A5EF);
        }
        setLinkTextColor(linkTextColor);

        // The attribute or default is already in pixels, so it skips unit conversion; layout is
        // still null here, so no relayout is requested.
        setRawTextSize(textSize);

    }


    /**
     * Wraps a single color in a stateless list that updateTextColors then resolves for the current
     * state.
     */
    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    /**
     * Null is rejected because updateTextColors dereferences textColor without a check, unlike the
     * link color.
     */
    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }

        textColor = colors;
        updateTextColors();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    public final ColorStateList getTextColors() {
        return textColor;
    }

    /**
     * Color resolved for the current drawable state, kept in sync by updateTextColors.
     */
    public final int getCurrentTextColor() {
        return currentTextColor;
    }



    public final void setLinkTextColor(int color) {
        linkTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    /**
     * Null is allowed here; updateTextColors then leaves paint.linkColor at its previous value.
     */
    public final void setLinkTextColor(ColorStateList colors) {
        linkTextColor = colors;
        updateTextColors();
    }

    public final ColorStateList getLinkTextColors() {
        return linkTextColor;
    }



    /**
     * Resolves both color lists against the current drawable state. currentTextColor is applied to
     * the paint in onDraw, while the link color is written straight to paint.linkColor. A redraw
     * is requested only when a resolved color actually changes, and a state with no matching entry
     * resolves to 0.
     */
    private void updateTextColors() {
        boolean inval = false;
        int color = textColor.getColorForState(getDrawableState(), 0);
        if (color != currentTextColor) {
            currentTextColor = color;
            inval = true;
        }
        if (linkTextColor != null) {
            color = linkTextColor.getColorForState(getDrawableState(), 0);
            if (color != paint.linkColor) {
                paint.linkColor = color;
                inval = true;
            }
        }


        if (inval) {
            invalidate();
        }
    }

    /**
     * Only stateful lists can resolve differently when pressed or focused, so others skip the
     * update.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if ((textColor != null && textColor.isStateful())
                || (linkTextColor != null && linkTextColor.isStateful())
                ) {
            updateTextColors();
        }
    }

    /**
     * Negative widths, where padding exceeds the view width, are clamped to zero before the layout
     * is built with spacing multiplier 1 plus the extra line spacing in pixels.
     */
    protected void createLayout(int contentWidth) {
        if(contentWidth <= 0) contentWidth = 0;

        layout = new BBCodeLayout(spanned, paint, contentWidth, BBCode.Alignment.ALIGN_NORMAL, 1f, lineSpacingExtra, true);
    }

    /**
     * Used by onDraw when no layout exists; it relies on the view already having a width.
     */
    private void createLayoutForWidth() {
        createLayout(getWidth() - getPaddingLeft() - getPaddingRight());
    }


    private ColorStateList textColor;

    /**
     * Starts at 0 until initAttributes calls setTextColor.
     */
    private int currentTextColor;
    private ColorStateList linkTextColor;

    /**
     * Extra pixels between lines passed to BBCodeLayout; changing it through setLineSpacingExtra
     * drops the cached layout.
     */
    private float lineSpacingExtra;


    /**
     * Content width comes from the width spec minus padding, or 0 when the spec is UNSPECIFIED,
     * and the layout is rebuilt only when that width differs from the cached one. EXACTLY keeps
     * the spec height; otherwise the height is the text height plus vertical padding, capped by
     * AT_MOST or raised to the suggested minimum. For example, AT_MOST 500 with 620 px of text and
     * 20 px padding gives 500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int contentWidth =
                widthMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding : 0;

        if (layout == null || layout.getWidth() != contentWidth) {
            createLayout(contentWidth);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            // The top of the line after the last one is the bottom of the text, that is, its full
            // height.
            final int desiredHeight = layout.getLineTop(layout.getLineCount()) + getPaddingTop() + getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize =  Math.min(desiredHeight, heightSize);
            } else {
                heightSize = Math.max(desiredHeight, getSuggestedMinimumHeight());
            }
        }
        // The image layer is measured to the content width and the final height so it spans the
        // text area.
        imageView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));

        // Measured width is content width plus padding, so an UNSPECIFIED width yields only the
        // padding.
        setMeasuredDimension(contentWidth + horizontalPadding, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The image child covers the whole view; BBCodeImageView.onDraw adds the padding to each
        // image offset itself.
        imageView.layout(0, 0, r-l, b-t);
    }

    /**
     * Paints the text in the resolved state color, offset by padding, then lets the image child
     * refresh item bounds and visibility, which redraws it only when a bound changed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color = currentTextColor;
        if (layout == null) {
            // Covers drawing after invalidateLayout when no new measure pass has run yet.
            createLayoutForWidth();
        }
        BBCode layout = this.layout;
        paint.setColor(color);
        paint.drawableState = getDrawableState();

        // Save and restore keep the padding translation from leaking into later drawing.
        canvas.save();

        canvas.translate(getPaddingLeft(), getPaddingTop());

        layout.draw(canvas, null, null, 0);
        canvas.restore();
        imageView.refreshVisibility();
    }

    /**
     * Uptime of the last ACTION_DOWN that landed on a clickable span; ACTION_UP compares against
     * it to tell a tap from a long press.
     */
    private long lastPressTime;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(event);
        if (layout == null)
            return super.onTouchEvent(event);

        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= getPaddingLeft();
        y -= getPaddingTop();
        x += getScrollX();
        y += getScrollY();
        BBCode layout = this.layout;
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line,x);
        // A zero-length range returns spans touching the offset; only the first one found is acted
        // on.
        ClickableSpan[] links = spanned.getSpans(off, off, ClickableSpan.class);
        if (links.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                // A short press clicks the span, a long press on a url span selects it.
                if(SystemClock.uptimeMillis() - lastPressTime<ViewConfiguration.getLongPressTimeout()) {
                    links[0].onClick(this);
                } else if(links[0] instanceof UrlSpan) {
                    ((UrlSpan)links[0]).dispatchSelect(this);
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                lastPressTime = SystemClock.uptimeMillis();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Drops the cached layout so the next measure or draw rebuilds it, and requests a new measure
     * because the height may change.
     */
    void invalidateLayout() {
        layout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Reparses using the field defaults. Setters such as setAttachment, setShowImage or
     * setVideoResource only store values, so they affect output only on a later setText with a
     * different string.
     */
    public void setText(String str) {
        setContent(str, attachments, layoutWidth, linkDisplayMode, defaultTextSize, paragraphMargin,
                imageBackgroundColor,
                videoResource, placeholderResource, errorResource, showImage, urlClickListener);
    }

    /**
     * A string equal to the current one is ignored entirely, even if other arguments differ. For a
     * new string the parser turns markup into spans, the image items in it go to the image child,
     * which rebinds its drawees with backgroundColor as placeholder, and the layout is
     * invalidated.
     */
    public void setContent(String str, HashMap<String, AttachmentInfo> attachments,
                           int layoutWidth, int linkDisplayMode,
                           int defaultTextSize, int paragraphMargin,
                           int backgroundColor,
                           int videoResource, int placeholderResource, int errorResource,
                           boolean showImg,
                           OnLinkClickListener listener) {
        if(!text.equals(str)) {
            text = str;
            lineSpacingExtra = defaultTextSize;
            BbcodeParser parser = new BbcodeParser(getContext(), text, attachments, layoutWidth, linkDisplayMode,
                    defaultTextSize,  paragraphMargin, videoResource, placeholderResource, errorResource, showImg, listener);
            spanned = parser.build();
            imageView.setItems(spanned.getSpans(0, spanned.length(), BBCodeImageItem.class),
                    backgroundColor);
            invalidateLayout();
        }
    }

    /**
     * Returns the plain text of the parsed spans run through BbcodeUtils.clean, not the raw markup
     * given to setText.
     */
    public String getText() {
        return BbcodeUtils.clean(spanned.toString());
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /**
     * Pixel size divided by the stored density; for example, 45 px at density 3 gives 15.
     */
    public float getScaledTextSize() {
        return paint.getTextSize()/paint.density;
    }
    /**
     * Size is in scaled pixels, so 15 becomes 45 px with a scaled density of 3.
     */
    public void setTextSize(float size) {
        setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }
    public void setUrlClickListener(OnLinkClickListener listener) {
        urlClickListener = listener;
    }

    public void setAttachment(HashMap<String, AttachmentInfo> attachments) {
        this.attachments = attachments;
    }

    public void setVideoResource(int resId){
        this.videoResource = resId;
    }

    public void setOverlayResource(int resId){
        this.overlayResource = resId;
    }

    public void setShowImage(boolean isShow){
        this.showImage = isShow;
    }

    /**
     * Falls back to system resources when there is no context, then converts the size to pixels
     * with those display metrics.
     */
    public void setTextSizeUnit(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Equal sizes are ignored, and a change drops an existing layout; when none exists yet, the
     * next measure builds one with the new size anyway.
     */
    private void setRawTextSize(float size) {
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);

            if (layout != null) {
                invalidateLayout();
            }
        }
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    /**
     * A change drops an existing layout so lines are re-spaced on the next measure.
     */
    public void setLineSpacingExtra(float extra) {
        if (lineSpacingExtra != extra) {
            lineSpacingExtra = extra;
            defaultTextSize = (int) extra;
            if (layout != null) {
                invalidateLayout();
            }
        }
    }

    /**
     * The margin reaches the parser only through setText; the relayout here rebuilds lines from
     * the spans already parsed.
     */
    public void setParagraphMargin(int margin) {
        if (paragraphMargin != margin) {
            paragraphMargin = margin;
            if (layout != null) {
                invalidateLayout();
            }
        }
    }

    /**
     * Collects the target of every UrlSpan that looks like an image file, in the order getSpans
     * returns them.
     */
    public ArrayList<String> getImageUrls(){
        Spanned spanned = this.spanned;
        UrlSpan[] imageSpans =  spanned.getSpans(0, spanned.length(), UrlSpan.class);
        ArrayList<String> urls = new ArrayList<String>();
        for(UrlSpan span: imageSpans) {
            if(isImageUrl(span.getUrl())) urls.add(span.getUrl());
        }
        return urls;
    }

    /**
     * Case-insensitive extension check that allows a trailing query or fragment, so a.JPG?w=100
     * matches but a.jpg.html does not.
     */
    private static boolean isImageUrl(String url) {
        return url.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)([?#].*)?$");
    }

    /**
     * Draws every inline image of the parent text in one view, keeping one Fresco drawee holder
     * per BBCodeImageItem at the same index. Holders follow window attach and detach, and a scroll
     * listener toggles each drawable's visibility by whether its item is on screen.
     */
    public static class BBCodeImageView extends View {

        private com.facebook.drawee.view.MultiDraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> drawees;
        /**
         * items and drawees are index-aligned: setItems fills both together, and drawing and
         * invalidation index items by drawee position.
         */
        private BBCodeImageItem[] items = EMPTY_ITEMS;
        private static final BBCodeImageItem[] EMPTY_ITEMS = new BBCodeImageItem[0];

        public BBCodeImageView(Context context) {
            super(context);

            initDrawees();
        }

        public BBCodeImageView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initDrawees();
        }

        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            initDrawees();
        }

        private void initDrawees() {
            drawees = new com.facebook.drawee.view.MultiDraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy>();
        }

        /**
         * Starts loading one item's image into its holder. Unless the URL is already a thumbnail,
         * a low-resolution request for the URL plus .thumb.jpg is shown first, and the full
         * request is resized to fit within 4096 by 4096. When the final image arrives, its size is
         * halved and scaled by density (800 by 600 at density 2 stays 800 by 600 px). If the item
         * size changed, the parent layout is rebuilt.
         */
        private void bindDrawee(com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> drawee, final BBCodeImageItem item) {
            int index = 0;
            while (index < drawees.size()) {
                if (drawees.get(index) == drawee) {
                    break;
                }
                index += 1;
            }
            String url = item.getUrl();

            // Making this view the callback routes the drawable's invalidations to
            // invalidateDrawable below.
            drawee.getTopLevelDrawable().setCallback(this);
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            if (!url.endsWith(".thumb.jpg")) controller.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(Uri.parse(url+".thumb.jpg")));
            controller.setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(4096, 4096)).build())
                    .setAutoPlayAnimations(true)
                    .setOldController(drawee.getController())
                    .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                    float factor = getResources().getDisplayMetrics().density;
                    int width = (int)(imageInfo.getWidth() / 2f * factor + 0.5f);
                    int height = (int)(imageInfo.getHeight() / 2f * factor + 0.5f);
                    // The parent is cast to BBCodeView, so this view is expected only inside one.
                    if (item.setSize(width, height)) ((BBCodeView)getParent()).invalidateLayout();
                }
            });

            drawee.setController(controller.build());
            invalidate();
        }

        /**
         * Reused output rectangle for getLocalVisibleRect, avoiding an allocation on every scroll.
         */
        private Rect visibleRect = new Rect();

        /**
         * Shows only drawables whose item bounds intersect the on-screen part of this view and
         * hides the rest; if no part is visible, every drawable is hidden.
         */
        private void updateVisibility() {
            if (getLocalVisibleRect(visibleRect)) {
                for (int i = 0; i < drawees.size(); i++) {
                    com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> drawee = drawees.get(i);
                    BBCodeImageItem item = items[i];
                    if (Rect.intersects(visibleRect, item.getBounds())) {
                        // The second argument restarts an animated drawable as it becomes visible.
                        drawee.getTopLevelDrawable().setVisible(true, true);
                    }
                    else {
                        drawee.getTopLevelDrawable().setVisible(false, false);
                    }
                }
            }
            else {
                for (int i = 0; i < drawees.size(); i++) {
                    com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> drawee = drawees.get(i);
                    drawee.getTopLevelDrawable().setVisible(false, false);
                }
            }
        }
        /**
         * Re-evaluates visibility on any scroll in the window, since scrolling changes which items
         * are on screen.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateVisibility();
            }
        };

        private void addScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnScrollChangedListener(scrollListener);
            }
        }

        private void removeScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
        }


        /**
         * Detaches the holders and unregisters the scroll listener; the temporary-detach path
         * below does the same to mirror the attach paths.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            drawees.onDetach();
            removeScrollListener();
        }

        @Override
        public void onStartTemporaryDetach() {
            super.onStartTemporaryDetach();
            drawees.onDetach();
            removeScrollListener();
        }

        /**
         * Reattaches holders and the listener, then recomputes visibility because scrolling may
         * have happened while detached.
         */
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            drawees.onAttach();
            addScrollListener();
            updateVisibility();
        }

        @Override
        public void onFinishTemporaryDetach() {
            super.onFinishTemporaryDetach();
            drawees.onAttach();
            addScrollListener();
            updateVisibility();
        }

        /**
         * For a drawee drawable, only the owning item's rectangle is redrawn, found by matching
         * top-level drawables; empty bounds mean the item is not laid out yet, so nothing is
         * invalidated. Other drawables take the default path.
         */
        @Override
        public void invalidateDrawable(Drawable drawable) {
            if (drawees.verifyDrawable(drawable)) {
                int index = 0;
                while (index < drawees.size()) {
                    if (drawees.get(index).getTopLevelDrawable() == drawable) {
                        break;
                    }
                    index += 1;
                }
                if (!items[index].getBounds().isEmpty()) {
                    invalidate(items[index].getBounds());
                }
            }
            else {
                super.invalidateDrawable(drawable);
            }
        }

        /**
         * Claims drawee drawables so View accepts their invalidation and scheduling callbacks.
         */
        @Override
        protected boolean verifyDrawable(Drawable drawable) {
            return drawees.verifyDrawable(drawable) || super.verifyDrawable(drawable);
        }

        /**
         * Each laid-out item draws its drawable at its bounds, offset by this view's padding and
         * sized to the bounds; items with empty bounds are skipped. Video items get the overlay
         * bitmap centered on top; for example, a 64 px overlay on a 300 px wide image is shifted
         * by 118 px.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < drawees.size(); i++) {
                Rect bounds = items[i].getBounds();
                if (!bounds.isEmpty()) {
                    canvas.save();
                    int offsetX = getPaddingLeft() + bounds.left;
                    int offsetY = getPaddingTop() + bounds.top;
                    canvas.translate(offsetX, offsetY);
                    Drawable dr = drawees.get(i).getTopLevelDrawable();
                    dr.setBounds(0, 0, bounds.width(), bounds.height());
                    dr.draw(canvas);
                    // draw overlay for videos
                    if (items[i].isVideo()) {
                        // The cast to BitmapDrawable requires the overlay resource to be a bitmap.
                        Drawable overlay = getContext().getResources().getDrawable(((BBCodeView) getParent()).overlayResource);
                        int width = ((BitmapDrawable) overlay.getCurrent()).getBitmap().getWidth();
                        int height = ((BitmapDrawable) overlay.getCurrent()).getBitmap().getHeight();
                        overlay.setBounds(0, 0, width, height);
                        canvas.translate((bounds.width() - width) / 2, (bounds.height() - height) / 2);
                        overlay.draw(canvas);
                    }
                    canvas.restore();
                }
            }
        }

        /**
         * Old drawables lose their callback and are unscheduled before the holders are cleared, so
         * pending frames of previous images stop reaching this view. Each new item gets a
         * hierarchy with a solid placeholder color that stays hidden until updateVisibility shows
         * it, and is bound at once.
         */
        void setItems(BBCodeImageItem[] items, int backgroundColor) {
            for (int i = 0; i < drawees.size(); i++) {
                Drawable dr = drawees.get(i).getTopLevelDrawable();
                dr.setCallback(null);
                unscheduleDrawable(dr);
            }

            drawees.clear();
            this.items = items;
            if (items != null) {

                for (int i = 0; i < this.items.length; i++) {
                    com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy =
                            new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
                                    .setPlaceholderImage(new ColorDrawable(backgroundColor))
                                    .build();

                    hierarchy.getTopLevelDrawable().setVisible(false, false);
                    com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> drawee = com.facebook.drawee.view.DraweeHolder.create(hierarchy, getContext());
                    drawees.add(drawee);
                    bindDrawee(drawee, items[i]);
                }
            }
            invalidate();
        }

        /**
         * Called after every parent draw. Each item recomputes its bounds, and only if any changed
         * are visibility and drawing redone; |= is used rather than || so every item updates even
         * after one reports a change.
         */
        void refreshVisibility() {
            boolean hasChanged = false;
            for (int i = 0; i < items.length; i++) {
                hasChanged |= items[i].updateBounds();
            }
            if (hasChanged) {
                updateVisibility();
                invalidate();
            }
        }
    }
}
