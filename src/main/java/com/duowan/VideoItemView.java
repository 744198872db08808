/*
 * Compact video row with a cover, title, duration, play count and upload time. setData fills the
 * views from a VideoModel, and tapping the row opens video detail for video-type models or news
 * detail otherwise. A null model hides the row. VideoListFragment uses it for models that are not
 * video type.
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

public class VideoItemView extends LinearLayout {

    public VideoItemView(Context context) {
        this(context, null);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Default params make the row fill its parent's width when added without params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        // Attaching to this view lets initViews find the layout's children directly.
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_video, this, true);
        initViews();
    }

    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView playCountView;
    private TextView durationView;
    private TextView publishTimeView;

    private void initViews() {
        coverView = (SimpleDraweeView) findViewById(R.id.video_cover);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        publishTimeView = (TextView) findViewById(R.id.tv_video_public_time);
        playCountView = (TextView) findViewById(R.id.tv_play_count);
    }

    public void setData(final VideoModel model) {
        // Hiding on null keeps a recycled row from showing stale data.
        if (model == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        coverView.setImageURI(model.video_cover);
        titleView.setText(model.video_title);
        durationView.setText(model.video_duration);
        playCountView.setText(model.video_play_num);
        publishTimeView.setText(model.video_upload_time);
        // The listener is rebuilt on every call so it captures the current model.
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

}
