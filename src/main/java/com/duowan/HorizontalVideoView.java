/*
 * A vertical strip that shows a header, a horizontally scrolling row of video cards and a bottom
 * divider. It hides itself when it is given no videos. setVideos is the one entry point: it picks
 * the header text and the divider visibility, then hands the list to the inner adapter, whose
 * notifyDataSetChanged makes the RecyclerView rebind. Each bound card opens VideoDetailActivity
 * for its own video when clicked. The adapter sets card margins so the first card is padded on
 * both sides and every later card only on its right.
 */
package com.duowan;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.VideoModel;
import com.duowan.dwcr.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class HorizontalVideoView extends LinearLayout {

    private View divider;
    private TextView headerView;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    public HorizontalVideoView(Context context) {
        this(context, null);
    }

    public HorizontalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);

        // Inflating with attachToRoot true puts the layout's children straight into this
        // LinearLayout. initViews has to run after this because it finds those children by id.
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_video_view, this, true);
        initViews();
    }

    private void initViews() {
        divider = findViewById(R.id.bottom_divider);
        headerView = (TextView) findViewById(R.id.header_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // This tells the RecyclerView that adapter changes do not alter its own size, so a content
        // change does not trigger a full relayout of this view.
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the horizontal list does not pass scroll deltas to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * A null or empty list hides the whole view and returns before the header, divider or adapter
     * are touched, so the adapter keeps its previous list. showFirst true picks the recommend
     * header and false picks the related header.
     */
    public void setVideos(boolean showDivider, boolean showFirst, ArrayList<VideoModel> videos) {
        if (videos == null || videos.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        headerView.setText(showFirst ? R.string.recommend_video : R.string.related_video);
        divider.setVisibility(showDivider ? VISIBLE : GONE);
        // The adapter stores this list reference as is. Later changes the caller makes to the list
        // only appear after another notify.
        adapter.setVideos(videos);
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private ArrayList<VideoModel> videos;

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            bindVideo(holder, position);
        }

        @Override
        public int getItemCount() {
            // Before the first setVideos the list is null, so the adapter reports zero items.
            return videos == null ? 0 : videos.size();
        }

        public VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false gives the item RecyclerView.LayoutParams
            // without attaching it. The cast in bindVideo relies on those params.
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_grid_video, parent, false);
            return new VideoViewHolder(itemView);
        }

        public void bindVideo(VideoViewHolder holder, int position) {
            // The video is captured as final for the click listener. A fresh listener is set on
            // every bind, so a recycled holder always opens the video at its current position.
            final VideoModel video = videos.get(position);
            holder.title.setText(video.video_title);
            holder.cover.setImageURI(video.video_cover);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.start(getContext(), video);
                }
            });

            // Margins are reset on every bind because holders are recycled. Without the else
            // branch, a holder first bound at position 0 would keep its left margin when reused.
            // With padding P, the first card gets (P,0,P,0) and the others get (0,0,P,0), so both
            // ends and every gap measure P.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (position == 0) {
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0);
            } else {
                lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0);
            }
            // Setting the params again requests a layout, so the changed margins take effect.
            holder.itemView.setLayoutParams(lp);
        }

        public void setVideos(ArrayList<VideoModel> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the title and cover views of one card so that bindVideo avoids repeated id lookups.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        SimpleDraweeView cover;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.video_cover);
        }
    }
}
