/*
 * Lists a user's replies grouped by thread on top of BaseListAdapter. Positions flagged by
 * isExtraPosition are handed to the base class as view type 0. Each data row shows the author's
 * avatar and name, the first reply with its time, any further replies inflated into a nested
 * container, and the thread subject and forum. A tap forwards the row's item, captured at bind
 * time, to the UserReplyActionListener when one is set.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserReplyAdapter extends BaseListAdapter<GetUserRepliesVar.UserReplyItem> {

    private UserReplyActionListener listener;

    public UserReplyAdapter(Context context, UserReplyActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = inflater.inflate(R.layout.user_replies_item, parent, false);
            return new UserReplyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final GetUserRepliesVar.UserReplyItem item = getItem(position);
            final UserReplyViewHolder viewHolder = (UserReplyViewHolder) holder;

            viewHolder.itemView.setTag(position);
            // A fresh listener per bind captures this row's item, so a recycled holder always
            // reports the item it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });

            String avatarUrl = BbsUtils.avatarUrl(item.authorid, "middle");
            viewHolder.avatar.setImageURI(Uri.parse(avatarUrl));
            viewHolder.nickname.setText(item.author);

            // messagelist has to hold at least one reply, because the first one always fills the
            // main reply and time views. An empty list makes get(0) throw.
            ArrayList<GetUserRepliesVar.ReplyItem> replyItems = item.messagelist;
            viewHolder.replyView.setText(context.getString(R.string.thread_reply_format, replyItems.get(0).message));
            viewHolder.timeView.setText(replyItems.get(0).time);

            if (replyItems.size() > 1) {
                viewHolder.replyContainer.setVisibility(View.VISIBLE);
                // Cleared first because a recycled holder still holds the reply views added for
                // its previous item.
                viewHolder.replyContainer.removeAllViews();

                // Each reply after the first gets its own inflated row. With 3 replies, 2 rows are
                // added, and only the first of them shows its divider because the last one hides
                // it.
                for (int i = 1; i < replyItems.size(); ++i) {
                    View replyItemView = inflater.inflate(R.layout.reply_item, viewHolder.replyContainer, false);
                    ((TextView) replyItemView.findViewById(R.id.tv_reply)).setText(context.getString(R.string.thread_reply_format, replyItems.get(i).message));
                    ((TextView) replyItemView.findViewById(R.id.tv_time)).setText(replyItems.get(i).time);

                    View gapView = replyItemView.findViewById(R.id.divider);
                    gapView.setVisibility(i == replyItems.size() - 1 ? View.GONE : View.VISIBLE);

                    viewHolder.replyContainer.addView(replyItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                viewHolder.replyContainer.setVisibility(View.GONE);
            }

            viewHolder.threadView.setText(context.getString(R.string.thread_format, item.subject));
            viewHolder.forumView.setText(context.getString(R.string.thread_forum_format, item.forumname));

            // The gap shows only when the position is at least the data count plus the header
            // count minus one. With 1 header and 10 items, that means position 10 and up.
            int headerCount = getHeaderCount();
            int itemCount = getDataCount() + headerCount;
            if (position >= (itemCount - 1)) {
                viewHolder.replyGap.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyGap.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isExtraPosition(position) ? 0 : 1;
    }

    public interface UserReplyActionListener {
        void onItemClick(GetUserRepliesVar.UserReplyItem item);
    }

    /**
     * Caches the views of user_replies_item. replyContainer receives one reply_item view per extra
     * reply.
     */
    public static class UserReplyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public TextView timeView;
        public TextView replyView;
        public LinearLayout replyContainer;
        public TextView threadView;
        public TextView forumView;
        public View replyGap;

        public UserReplyViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            replyView = (TextView) itemView.findViewById(R.id.tv_reply);
            threadView = (TextView) itemView.findViewById(R.id.tv_thread);
            forumView = (TextView) itemView.findViewById(R.id.tv_forum);
            replyContainer = (LinearLayout) itemView.findViewById(R.id.ll_reply_container);
            replyGap = itemView.findViewById(R.id.reply_gap_view);
        }
    }
}
