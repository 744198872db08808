/*
 * Shows video items with a top gap row at position 0, one row per video, and a footer row after
 * the last video. getItemViewType, getItemId, getVideo and bindVideo all subtract one from the
 * adapter position to skip the gap, so their offsets stay in step. createVideoViewHolder inflates
 * a layout per type and VideoViewHolder looks up only the views that layout has. Video rows tag
 * their views with the adapter position, which the shared click listener passes to
 * OnVideoClickListener and which getVideo accepts directly.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class VideosListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; changes to it are not seen until the caller notifies the adapter.
     */
    private final ArrayList<ForumDisplayVideosVar.VideosItem> videos;
    private final LayoutInflater inflater;
    private final OnVideoClickListener listener;

    private String footerText;
    private boolean footerVisible = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    public VideosListAdapter(Context context, ArrayList<ForumDisplayVideosVar.VideosItem> videos, OnVideoClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.listener = listener;
    }

    public void setFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        // With n videos the footer sits at n + 1, after the gap at 0 and videos at 1 to n.
        notifyItemChanged(videos.size() + 1);
    }

    public ForumDisplayVideosVar.VideosItem getVideo(int position) {
        // Only video row positions pass; e.g. with 2 videos positions 1 and 2 return videos 0 and
        // 1, while 0 (gap) and 3 (footer) throw.
        if (position - 1 < 0 || position - 1 >= videos.size()) {
            throw new IndexOutOfBoundsException();
        }
        return videos.get(position - 1);
    }

    // view types: 1 top gap, 2 video item, 3 footer
    @Override
    public int getItemViewType(int position) {
        position--;
        if (position < 0) {
            return 1;
        } else if (position >= videos.size()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // The gap gets -1 and the footer -2; video rows use their list index, which starts at 0
        // and so never clashes with those.
        position--;
        if (position < 0) {
            return -1;
        } else if (position >= videos.size()) {
            return -2;
        } else {
            return position;
        }
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The gap and footer reuse the attention_gap and post_footer layouts, and any type
            // other than 1, 2 or 3 returns null.
            return new VideoViewHolder(inflater.inflate(R2.layout.attention_gap, parent, false), viewType);
        } else if (viewType == 2) {
            return new VideoViewHolder(inflater.inflate(R2.layout.attention_video, parent, false), viewType);
        } else if (viewType == 3) {
            return new VideoViewHolder(inflater.inflate(R2.layout.post_footer, parent, false), viewType);
        } else {
            return null;
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView duration;
        public TextView title;
        public TextView plays;
        public TextView time;
        public ProgressBar footerProgress;
        public TextView footerText;

        public VideoViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only the views of the given type are looked up; other fields stay null, and the gap
            // type has none.
            switch (viewType) {
                case 2:
                    image = (SimpleDraweeView) itemView.findViewById(R2.id.attention_video_image);
                    duration = (TextView) itemView.findViewById(R2.id.attention_video_duration);
                    title = (TextView) itemView.findViewById(R2.id.attention_video_title);
                    plays = (TextView) itemView.findViewById(R2.id.attention_video_plays);
                    time = (TextView) itemView.findViewById(R2.id.attention_video_time);
                    break;
                case 3:
                    footerProgress = (ProgressBar) itemView.findViewById(R2.id.post_footer_progressbar);
                    footerText = (TextView) itemView.findViewById(R2.id.post_footer_text);
                    break;
            }
        }
    }

    public void bindVideo(VideoViewHolder holder, int position) {
        position--;
        // Position 0 becomes -1 here, the gap row, which has nothing to bind.
        if (position >= 0) {
            if (position >= videos.size()) {
                holder.footerProgress.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
                holder.footerText.setText(footerText);
            } else {
                ForumDisplayVideosVar.VideosItem item = videos.get(position);

                // Stores the adapter position rather than the list index, e.g. videos.get(0) is
                // tagged 1, matching what getVideo expects.
                holder.itemView.setTag(position + 1);
                holder.itemView.setOnClickListener(clickListener);

                // A null cover passes null to setImageURI instead of parsing it.
                holder.image.setImageURI(item.video_cover == null ? null : Uri.parse(item.video_cover));
                holder.duration.setText(item.duration);
                holder.title.setText(item.video_title);
                holder.plays.setText(item.video_play_sum);
                holder.time.setText(item.uptime);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the top gap and the footer.
        return videos.size() + 2;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the adapter position set in bindVideo.
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        }
    };

    public interface OnVideoClickListener {
        void onItemClick(int position);
    }

}
