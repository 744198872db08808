/*
 * Shows a list of at-mention messages in a RecyclerView, built on BaseListAdapter. Positions the
 * base class marks as extra get view type 0 and are created and bound by the base class; every
 * other position is an at-message row. Each row is filled with the same fixed text, and
 * getDataCount reports 15 data rows.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;

public class AtMessageAdapter extends BaseListAdapter {
    /**
     * One listener serves both the avatar and the thread label, told apart by view id; an avatar
     * tap opens UserCenterActivity with the value 1, whichever row was tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                    UserCenterActivity.start(context, 1);
                    break;

                case R.id.tv_thread:
                    break;
            }
        }
    };

    public AtMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 matches the value getItemViewType returns for extra positions, so the two must
        // change together.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = inflater.inflate(R.layout.at_message_item_view, parent, false);
            return new AtMessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            // The cast holds because non-extra positions are type 1 and were created as
            // AtMessageViewHolder.
            AtMessageViewHolder viewHolder = (AtMessageViewHolder) holder;

            viewHolder.avatarView.setOnClickListener(itemClickListener);
            viewHolder.nicknameView.setText("昵称");
            viewHolder.timeView.setText("21:59");
            viewHolder.messageView.setText("@abcd 我@了你啦");
            // thread_format and thread_forum_format are format string resources that take the
            // given text as their argument.
            viewHolder.threadView.setText(context.getString(R.string.thread_format, "帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容"));
            viewHolder.threadView.setOnClickListener(itemClickListener);
            viewHolder.forumView.setText(context.getString(R.string.thread_forum_format, "LOL英雄联盟"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isExtraPosition(position) ? 0 : 1;
    }

    @Override
    public int getDataCount() {
        return 15;
    }

    public static class AtMessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nicknameView;
        public TextView timeView;
        public TextView messageView;
        public TextView threadView;
        public TextView forumView;

        /**
         * Finds every child view once at creation, so binding does no view lookups.
         */
        public AtMessageViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            messageView = (TextView) view.findViewById(R.id.tv_msg);
            threadView = (TextView) view.findViewById(R.id.tv_thread);
            forumView = (TextView) view.findViewById(R.id.tv_forum);
        }
    }
}
