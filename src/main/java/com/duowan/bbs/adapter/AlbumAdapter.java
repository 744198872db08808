/*
 * Shows a list of albums, each row with a downscaled cover taken from the album's first image
 * path, the album name and its image count. The list passed to the constructor is held by
 * reference and read again on every bind. A tap on a row reports only its adapter position to the
 * registered OnAlbumClickListener, so the listener must index into the same list to find the
 * album.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.util.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private ArrayList<AlbumItem> albums;

    private LayoutInflater inflater;
    private Context context;
    private OnAlbumClickListener clickListener;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    /**
     * May be called after rows are bound: each click handler reads the field at click time, so a
     * later listener replaces an earlier one, and null makes taps do nothing.
     */
    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.select_album_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        AlbumItem item = albums.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAlbumClick(position);
                }
            }
        });
        int itemSize = DensityUtil.dpToPx(context, 50f);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + item.getFirstImagePath())).setResizeOptions(
                new ResizeOptions(itemSize, itemSize)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.cover.getController())
                .setImageRequest(request).build();
        holder.cover.setController(controller);
        holder.albumName.setText(item.getAlbumName());
        holder.imageCount.setText(String.valueOf(item.images.size()));
    }

    @Override
    public int getItemCount() {
        // A null album list gives an empty list rather than a crash.
        return albums == null ? 0 : albums.size();
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView cover;
        public TextView albumName;
        public TextView imageCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            albumName = (TextView) itemView.findViewById(R.id.tv_album);
            imageCount = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public interface OnAlbumClickListener {
        public void onAlbumClick(int position);
    }
}
