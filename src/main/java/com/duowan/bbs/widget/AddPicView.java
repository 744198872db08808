/*
 * Shows a horizontal strip of picked pictures, each with a delete button, followed by an add tile
 * and a count label. setSelectedPicList rebuilds the strip from a list. The shared click listener
 * handles taps on delete, picture and add. setPicCount refreshes the label and notifies the
 * Callback on every change. The view keeps its list and its child views in step, and hasAddItem
 * records whether the add tile is the last child, which the delete path needs to work out the
 * picture count.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectPicActivity;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class AddPicView extends LinearLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout picContainer;
    private View addButton;
    private TextView countText;

    /**
     * setSelectedPicList replaces this with the caller's list rather than copying it, so later
     * deletions here also remove from that list, and getSelectedPicList hands out this same
     * object.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<ImageItem>();

    private Callback callback;
    private LayoutInflater inflater;

    /**
     * True while the add tile is the last child of picContainer; the delete path subtracts one
     * child for it when counting pictures.
     */
    private boolean hasAddItem;

    public AddPicView(Context context) {
        this(context, null);
        // The two-argument constructor only inflates, so views are looked up here directly,
        // whereas inflation from XML does this in onFinishInflate.
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.add_pic_view, this, true);

    }

    /**
     * Needs add_pic_view already inflated into this view; it starts with the strip hidden and the
     * standalone add button shown.
     */
    private void initViews() {
        scrollView = (HorizontalScrollView) findViewById(R.id.sv_pic);
        scrollView.setVisibility(View.GONE);

        picContainer = (LinearLayout) findViewById(R.id.ll_pic_container);

        addButton = findViewById(R.id.iv_add_pic);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(clickListener);

        countText = (TextView) findViewById(R.id.tv_pic_count);

        // Counts whatever children the container has from the layout, so the label and the
        // callback start out agreeing with it.
        setPicCount(picContainer.getChildCount());
    }

    public void clearPics() {
        selectedPicList.clear();
        picContainer.removeAllViews();
        scrollView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        setPicCount(picContainer.getChildCount());
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPicList;
    }

    /**
     * Null or empty clears everything; otherwise the strip replaces the standalone add button and
     * is rebuilt from scratch, one item per picture.
     */
    public void setSelectedPicList(ArrayList<ImageItem> picList) {
        if (picList == null || picList.size() == 0) {
            clearPics();
        } else {
            this.selectedPicList = picList;
            scrollView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);

            picContainer.removeAllViews();
            for (int i = 0; i < picList.size(); i++) {
                View item = inflater.inflate(R.layout.add_pic_item_view, picContainer, false);
                SimpleDraweeView pic = (SimpleDraweeView) item.findViewById(R.id.iv_pic);
                // The tag carries the ImageItem so the shared listener can tell which picture was
                // tapped or deleted.
                pic.setTag(picList.get(i));
                pic.setOnClickListener(clickListener);

                int size = getResources().getDimensionPixelSize(R.dimen.add_pic_size);
                String uri = picList.get(i).path;
                // local paths need a file scheme to be loaded
                if (uri.startsWith("/")) {
                    uri = "file://" + uri;
                }
                // ResizeOptions asks Fresco to decode at the thumbnail size on each side rather
                // than at full size.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .build();

                // Passing the old controller lets Fresco reuse it instead of starting fresh for
                // the drawee.
                pic.setController(
                        Fresco.newDraweeControllerBuilder().setOldController(pic.getController())
                                .setImageRequest(request)
                                .build());

                View deleteBtn = item.findViewById(R.id.iv_delete_pic);
                deleteBtn.setTag(picList.get(i));
                deleteBtn.setOnClickListener(clickListener);


                picContainer.addView(item);
            }

            // the add item is only shown while fewer than 10 pictures are selected
            if (picList.size() < 10) {
                addAddButton();
            } else {
                // With 10 or more pictures no add tile is appended, so the last child is a
                // picture.
                hasAddItem = false;
            }

            setPicCount(picList.size());
            // Gives the last child, whether the add tile or the tenth picture, a right margin at
            // the end of the strip.
            setLastChildViewMargin(true);
            // The delay lets the new children be laid out first; scrolling by count times the tile
            // size moves toward the far right so the end of the strip is in view.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(selectedPicList.size() * getResources().getDimensionPixelSize(R.dimen.add_pic_size), 0);
                }
            }, 50);
        }
    }

    /**
     * Appends an add tile with side margins and sets hasAddItem; callers must ensure no add tile
     * is already present.
     */
    private void addAddButton() {
        View addItem = inflater.inflate(R.layout.add_pic_item_add, picContainer, false);
        addItem.findViewById(R.id.iv_add_pic)
                .setOnClickListener(clickListener);

        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        LinearLayout.LayoutParams params = (LayoutParams) addItem.getLayoutParams();
        params.setMargins(margin, 0, margin, 0);
        picContainer.addView(addItem);
        hasAddItem = true;

    }

    /**
     * Changes only the current last child: true gives it a right margin, false removes it before
     * an add tile is appended after it. Needs at least one child.
     */
    private void setLastChildViewMargin(boolean isAdd) {
        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picContainer.getChildAt(
                picContainer.getChildCount() - 1).getLayoutParams();
        params.setMargins(margin, 0, isAdd ? margin : 0, 0);
    }

    /**
     * Every count change goes through here so the label and onPicCountChanged always agree.
     */
    private void setPicCount(int count) {
        countText.setText(getResources().getString(R.string.add_pic_count, count));
        if (callback != null) {
            callback.onPicCountChanged(count);
        }
    }

    public void setAddPicViewCallback(Callback callback) {
        this.callback = callback;
    }

    public void reset() {
        clearPics();
    }

    public interface Callback {

        public void onPicDelete(ImageItem image);

        public void onPicClick(ImageItem image);

        public void onPicCountChanged(int count);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_delete_pic) {
                ImageItem imageItem = (ImageItem) v.getTag();
                if (callback != null) {
                    // The callback hears of the delete before the list and the child views are
                    // updated.
                    callback.onPicDelete(imageItem);
                }
                // at most one picture left besides the add item: clear everything
                if (picContainer.getChildCount() <= 2) {
                    clearPics();
                } else {

                    selectedPicList.remove(imageItem);
                    picContainer.removeView((View) v.getParent());
                    // Example: 4 pictures plus the add tile is 5 children; after one is removed, 4
                    // children minus the tile gives a count of 3.
                    setPicCount(picContainer.getChildCount() - (hasAddItem ? 1 : 0));

                    // Happens only after a delete from a full strip of 10: the last picture loses
                    // its end margin and the add tile is appended after it.
                    if (!hasAddItem) {
                        setLastChildViewMargin(false);
                        addAddButton();
                    }
                }

            } else if (id == R.id.iv_pic) {
                ImageItem imageItem = (ImageItem) v.getTag();
                if (callback != null) {
                    callback.onPicClick(imageItem);
                }
            } else if (id == R.id.iv_add_pic) {
                // Passes the current selection list to the picker activity.
                SelectPicActivity.start(getContext(), selectedPicList);
            }

        }
    };

}
