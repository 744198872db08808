/*
 * Drives an image picker grid for one album: position 0 is always a camera cell, and each later
 * position p shows the album image at index p - 1, in square cells sized from the screen width. In
 * multi-select mode each image carries a toggle that adds or removes it in the selected list
 * shared with the caller, capped at ten, and reports the change through OnImageSelectListener.
 * setAlbum and setImages swap the data and refresh the whole grid.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.widget.ToastHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {
    /**
     * Upper bound on the selected list size, checked only when a toggle would add an image;
     * removing is always allowed.
     */
    private static final int MAX_SELECT_COUNT = 10;
    private int itemSize;
    /**
     * Held by reference, so adds and removes made here are seen by whoever passed the list in.
     */
    private ArrayList<ImageItem> selectedImages;
    private OnImageSelectListener listener;
    private boolean multiSelect;

    public void setImages(ArrayList<ImageItem> images) {
        this.selectedImages = images;
        notifyDataSetChanged();
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    private LayoutInflater inflater;

    private Context context;

    private AlbumItem album;

    public ImagePickerAdapter(Context context, ArrayList<ImageItem> selected, boolean multiSelect) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.selectedImages = selected;
        this.multiSelect = multiSelect;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int space = context.getResources().getDimensionPixelSize(R.dimen.select_pic_item_space);
        // Four equal squares across the width with five gaps, at both edges and three between
        // cells; for example, a 1080 px width and an 8 px space give (1080 - 40) / 4 = 260 px.
        itemSize = (width - 5 * space) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 1, the camera cell; every other position is type 2.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.select_pic_item_camera, parent, false);
            // Layout params from the inflated XML are overridden so every cell, the camera
            // included, is an itemSize square.
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            return new ImageViewHolder(view);
        }
        View view = inflater.inflate(R.layout.select_pic_item_view, parent, false);
        view.getLayoutParams().width = itemSize;
        view.getLayoutParams().height = itemSize;
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            // Subtracting 1 skips the camera cell, matching the one extra slot that getItemCount
            // adds.
            final ImageItem image = album.images.get(position - 1);
            if (multiSelect) {
                holder.selectButton.setVisibility(View.VISIBLE);
                if (selectedImages != null && selectedImages.contains(image)) {
                    holder.selectButton.setSelected(true);
                } else {
                    holder.selectButton.setSelected(false);
                }
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: an image already in the list is removed. Otherwise it is added,
                        // unless the list already holds MAX_SELECT_COUNT images; in that case a
                        // toast names the limit and nothing changes or is reported.
                        if (selectedImages.contains(image)) {
                            selectedImages.remove(image);
                        } else {
                            if (selectedImages.size() >= MAX_SELECT_COUNT) {
                                ToastHelper.makeText(context, "最多选择" + MAX_SELECT_COUNT + "张", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectedImages.add(image);
                        }
                        // Button state and the listener's flag are both derived from list
                        // membership after the change.
                        v.setSelected(selectedImages.contains(image));
                        if (listener != null) {
                            listener.onImageSelectChanged(v.isSelected(), image);
                        }

                    }
                });
            } else {
                holder.selectButton.setVisibility(View.GONE);
            }
            // Thumbnails are decoded at an itemSize square from a file URI built from the image
            // path.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + image.path)).setResizeOptions(
                    new ResizeOptions(itemSize, itemSize)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.thumbnail.getController())
                    .setImageRequest(request).build();
            holder.thumbnail.setController(controller);
        }
        // Set for every type, so the listener gets the raw adapter position: 0 for the camera cell
        // and image index + 1 otherwise.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    // the first item is always the camera entry
    @Override
    public int getItemCount() {
        return (album == null ? 0 : album.images.size()) + 1;
    }

    public void setAlbum(AlbumItem album) {
        this.album = album;
        notifyDataSetChanged();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public ImageButton selectButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumbnail);
            selectButton = (ImageButton) itemView.findViewById(R.id.btn_select);
        }
    }

    public interface OnImageSelectListener {
        public void onItemClick(int position);

        public void onImageSelectChanged(boolean selected, ImageItem image);
    }
}
