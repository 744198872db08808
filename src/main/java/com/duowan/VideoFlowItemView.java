/*
 * Video card for a feed list, inflated from a layout: a cover, title, duration, author, and play
 * and comment counts. bindVideo fills the views from a VideoModel and wires the clicks. The play
 * button and the cover report to the caller's listener with userInvoked true. The share button
 * opens the share screen, and a tap elsewhere on the card opens video detail for video-type
 * models, or news detail otherwise. A null model hides the card.
 */
package com.duowan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.VideoModel;
import com.duowan.dwcr.R;
import com.facebook.drawee.view.SimpleDraweeView;

import duowan.com.sharesdk.ShareActivity;

public class VideoFlowItemView extends LinearLayout {
    public VideoFlowItemView(Context context) {
        this(context, null);
    }

    public VideoFlowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFlowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Default params let the card fill the row width when a parent adds it without its own
        // params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        // Attaching to this view makes the layout's children direct children here, so initViews
        // can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_flow_video, this, true);
        initViews();
    }

    private SimpleDraweeView coverView;
    private View videoBar;
    private View playButton;
    private TextView titleView;
    private TextView durationView;
    private TextView playCountView;
    private TextView commentCountView;
    private View shareButton;
    private TextView authorView;
    private SimpleDraweeView authorAvatarView;

    private void initViews() {
        coverView = (SimpleDraweeView) findViewById(R.id.video_cover);
        // The ratio equals 720/404, the same ratio used for the inline player height, so a player
        // overlaid on this card covers the cover exactly.
        coverView.setAspectRatio(1.7821782f);
        videoBar = findViewById(R.id.ll_video_bar);
        playButton = findViewById(R.id.btn_play_video);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        authorAvatarView = (SimpleDraweeView) findViewById(R.id.video_author_avatar);
        authorView = (TextView) findViewById(R.id.tv_video_author);
        playCountView = (TextView) findViewById(R.id.tv_play_count);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        shareButton = findViewById(R.id.btn_share);
    }

    public void bindVideo(final int position,
                          final VideoModel model,
                          final OnVideoClickListener listener) {
        // Hiding on null keeps a recycled card from showing the previous video's data.
        if (model == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        coverView.setImageURI(model.video_cover);
        titleView.setText(model.video_title);
        durationView.setText(model.video_duration);
        authorAvatarView.setImageURI(model.user_avatar);
        authorView.setText(model.user_nickname);
        playCountView.setText(model.video_play_num);
        commentCountView.setText(model.video_comment_num);
        // Listeners are replaced on every bind so they capture this bind's position and model, not
        // a recycled one.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, play and cover taps are ignored; the card click below still
                // works.
                if (listener != null) {
                    listener.onVideoClick(position, model, true);
                }
            }
        });
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick(position, model, true);
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.launch(getContext(), model.video_title, model.video_intro, model.video_url, null);
            }
        });

        // The card click does not go through the listener; it chooses the screen from isVideoType.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isVideoType()) {
                    VideoDetailActivity.start(getContext(), model);
                } else {
                    NewsDetailActivity.launch(getContext(), model.video_channel, model.article_id);
                }
            }
        });
    }

    /**
     * Both click paths in this file pass userInvoked as true.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position, VideoModel videoModel, boolean userInvoked);
    }
}
