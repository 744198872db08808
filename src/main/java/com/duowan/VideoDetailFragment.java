/*
 * Shows a video's detail row, its recommended and related video rows, and then its comments, all
 * in one list. List page 1 is the detail request. Its event handler builds the header rows, counts
 * them in headerCount, publishes them as page 1, and only then asks the superclass to load
 * comments. getPageIndex shifts comment page numbers past that header page. One adapter with one
 * item layout shows each row by toggling sections according to the row's data type.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.Comment;
import com.duowan.api.comm.VideoModel;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetVideoDetailEvent;
import com.duowan.dwcr.R;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class VideoDetailFragment extends CommentListFragment {
    private String videoUrl;
    private String videoTitle;
    private String videoDigest;
    private String videoChannel;
    private String videoTags;
    private String videoPlayCount;

    /**
     * Number of rows before the first comment, from 1 to 3: detail, plus recommend and related
     * when present. It is returned as the list offset and used in the adapter's position checks.
     */
    private int headerCount;

    /**
     * Set together with headerCount on each detail response and read by the adapter to choose
     * flags for video rows.
     */
    private boolean hasRecommend;
    private boolean hasRelated;

    public static VideoDetailFragment newInstance(Bundle bundle) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        setFooterVisible(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same keys are read again in readArguments when the activity passes a new video's
        // bundle.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("video_url");
            videoChannel = getArguments().getString("video_channel");
            videoTags = getArguments().getString("video_tags");
            videoTitle = getArguments().getString("video_title");
            videoDigest = getArguments().getString("video_digest");
            videoPlayCount = getArguments().getString("video_play_count");
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            videoUrl = bundle.getString("video_url");
            videoChannel = bundle.getString("video_channel");
            videoTags = bundle.getString("video_tags");
            videoTitle = bundle.getString("video_title");
            videoDigest = bundle.getString("video_digest");
            videoPlayCount = bundle.getString("video_play_count");
            // The fields are updated before the superclass call and refresh, so the reload
            // requests detail with the new channel and tags.
            super.readArguments(bundle);
            refresh();
        }
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new VideoDetailAdapter();
    }

    @Override
    public int getListOffset() {
        return headerCount;
    }

    @Override
    public void loadData(int pageIndex, boolean first) {
        // Page 1 (or lower) asks for the video detail instead of comments; the first comment
        // request is issued from the detail event handler.
        if (pageIndex <= 1) {
            ApiRequests.loadVideoDetail(videoChannel, videoTags);
        } else {
            super.loadData(pageIndex, first);
        }
    }

    @Override
    public int getPageIndex(GetCommentEvent event) {
        // Traced: a comment request for page 1 reports page 2 and page 0 reports page 1; higher
        // pages pass through unchanged.
        int pageIndex = event.req.pageIndex;
        if (pageIndex <= 1) {
            pageIndex += 1;
        }
        return pageIndex;
    }

    @Override
    public void share() {
        // Sharing does nothing until a title is known; articleUrl comes from the superclass.
        if (!TextUtils.isEmpty(videoTitle)) {
            ShareActivity.launch(getActivity(), videoTitle, videoUrl, articleUrl, null);
        }
    }

    public void onEventMainThread(GetVideoDetailEvent event) {
        // Responses that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            footerLayout.setVisibility(View.VISIBLE);
            ArrayList<Object> objects = new ArrayList<>();
            // Counts and flags are reset because every response rebuilds the header rows from
            // scratch.
            headerCount = 0;
            hasRecommend = false;
            hasRelated = false;
            // The empty string stands for the video detail header row
            objects.add("");
            headerCount++;
            if (event.rsp.data.recommend != null && event.rsp.data.recommend.size() > 0) {
                objects.add(event.rsp.data.recommend);
                headerCount++;
                hasRecommend = true;
            }
            if (event.rsp.data.related != null && event.rsp.data.related.size() > 0) {
                objects.add(event.rsp.data.related);
                headerCount++;
                hasRelated = true;
            }
            // The header rows go in as page 1 with no further pages, and then comment loading
            // starts at page 1 on top of them.
            onDataLoaded(true, objects, true, 1, 1);
            super.loadData(1, true);
        } else {
            // On failure the footer is hidden and failure is reported for page 1, so no comments
            // are requested.
            footerLayout.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }

    /**
     * Attached to each horizontal video row: while that row is being dragged, pull-to-refresh is
     * turned off so the sideways drag doesn't trigger a refresh.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            setRefreshEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public class VideoDetailAdapter extends LoadMoreAdapter<Object, VideoDetailHeaderHolder> {

        public VideoDetailAdapter() {
            super(R.layout.item_view_video_detail, VideoDetailHeaderHolder.class);
        }

        @Override
        public void bindItem(VideoDetailHeaderHolder holder, Object data, int position) {
            if (data instanceof String) {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.commentView.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.GONE);
                holder.titleView.setText(videoTitle);
                holder.playCountView.setText(videoPlayCount);
                holder.digestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DigestPopup(getActivity(), videoDigest, null).show(v);
                    }
                });
            } else if (data instanceof Comment) {
                holder.commentView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.GONE);
                // Section headers go on the first comment after the header rows and on the first
                // one after the hot comments. Example: with getHeaderCount() 0, headerCount 3 and
                // hotCount 5, positions 3 and 8 get headers, with sum 0 at 3 and commentCount at
                // 8.
                boolean withHeader = position == getHeaderCount() + headerCount ||
                        position == getHeaderCount() + headerCount + hotCount;
                int sum = position == getHeaderCount() + headerCount ? 0 : commentCount;
                holder.bind((Comment) data, articleUrl, sessionId, contentKey, withHeader, sum, commentClickListener);
            } else if (data instanceof ArrayList && ((ArrayList) data).get(0) instanceof VideoModel) {
                holder.commentView.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                boolean recommendItem = true;
                boolean relatedItem = false;
                ArrayList<VideoModel> videos = (ArrayList<VideoModel>) data;
                // Traced: the flags default to recommend true and related false. Only at position
                // getHeaderCount() + 1 with recommendations present do they become false/true when
                // related videos also exist, or true/true otherwise.
                if (hasRecommend && position == getHeaderCount() + 1) {
                    if (hasRelated) {
                        relatedItem = true;
                        recommendItem = false;
                    } else {
                        relatedItem = true;
                    }
                }
                holder.videoView.addScrollListener(scrollListener);
                holder.videoView.setVideos(recommendItem, relatedItem, videos);
            }
        }
    }

    /**
     * It extends CommentViewHolder so one holder and layout can serve comment rows as well as the
     * detail and video sections found here.
     */
    public static class VideoDetailHeaderHolder extends CommentViewHolder {
        View detailView;
        TextView titleView;
        TextView digestView;
        TextView playCountView;
        HorizontalVideoView videoView;

        public VideoDetailHeaderHolder(View itemView) {
            super(itemView);
            detailView = itemView.findViewById(R.id.video_detail);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            digestView = (TextView) itemView.findViewById(R.id.tv_video_digest);
            playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
            videoView = (HorizontalVideoView) itemView.findViewById(R.id.video_view);
        }
    }
}
