/*
 * Builds the message inbox list. Adapter position 0 is a fixed system-message entry, followed by
 * one row per chat conversation, and extra positions are delegated to BaseListAdapter.
 * getHeaderCount is overridden to 1 to reserve that first slot. getItemViewType maps positions to
 * the types that onCreateViewHolder and onBindViewHolder use to choose layout and fields. The
 * shared itemClickListener opens the matching screen from the tagged position, then updates local
 * state (the unread system count or a chat's msg_status) and rebinds the row, so its unread marker
 * clears at once.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.AtMessageActivity;
import com.duowan.bbs.activity.ChatActivity;
import com.duowan.bbs.activity.SystemMessageActivity;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;

public class MessageListAdapter extends BaseListAdapter<GetChatListVar.ChatListItem> {
    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1 || viewType == 2) {
            // Types 1 and 2 share the system message layout; only their title, avatar and arrow
            // differ.
            return new MessageViewHolder(inflater.inflate(R.layout.system_message_view, parent, false), viewType);
        } else if (viewType == 3) {
            return new MessageViewHolder(inflater.inflate(R.layout.chat_message_view, parent, false), viewType);
        }
        // Any other view type gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            MessageViewHolder vh = (MessageViewHolder) holder;
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(itemClickListener);

            if (type == 1) {
                vh.titleView.setText(context.getString(R.string.system_message_title));
                vh.avatarView.setImageResource(R.drawable.head_notification);
                // The arrow shows the tip icon while unreadSystemCount is positive, and the plain
                // arrow once it is zero.
                vh.arrowView.setImageResource(unreadSystemCount > 0 ? R.drawable.message_tip: R.drawable.arrow);
            } else if (type == 2) {
                vh.titleView.setText(context.getString(R.string.at_message_title));
                vh.avatarView.setImageResource(R.drawable.head_at);
                vh.arrowView.setImageResource(R.drawable.message_tip);
            } else {
                final GetChatListVar.ChatListItem item = getItem(position);
                String avatarUrl = BbsUtils.avatarUrl(item.talker_bbsuid, "middle");
                vh.avatarView.setImageURI(Uri.parse(avatarUrl));
                vh.titleView.setText(item.talker_bbsusername);
                vh.contentView.setText(item.content);
                Calendar today = Calendar.getInstance();
                Calendar time = Calendar.getInstance();
                // send_time is in seconds; multiplying by 1000L converts it to milliseconds as a
                // long.
                time.setTime(new Date(item.send_time * 1000L));
                // A message sent on today's calendar date, in the device's default time zone,
                // shows only its time; anything older also gets its date. For example, a chat from
                // yesterday shows s_date, a space, then s_time.
                if (today.get(Calendar.YEAR) == time.get(Calendar.YEAR) && today.get(Calendar.MONTH) == time.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == time.get(Calendar.DAY_OF_MONTH))  {
                    vh.timeView.setText(item.s_time);
                } else {
                    vh.timeView.setText(item.s_date + " " + item.s_time);
                }

                // Visibility is set both ways because holders are recycled.
                if (item.msg_status == GetChatListVar.ChatListItem.UNREAD_STATUS) {
                    vh.newChatIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.newChatIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reserves position 0 for the system-message entry; chat items and extra positions follow it.
     */
    @Override
    public int getHeaderCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are checked before isExtraPosition, so position 0 is always type 1.
        if (position < getHeaderCount()) {
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }
        if (isExtraPosition(position)) {
            return 0;
        } else {
            return 3;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            int type = getItemViewType(position);
            if (type == 1) {
                SystemMessageActivity.start(context);
                // Opening the system messages counts them as read: the count drops to 0, and the
                // row is rebound to show the plain arrow.
                unreadSystemCount = 0;
                notifyItemChanged(position);
            } else if (type == 2) {
                AtMessageActivity.launch(context);
            } else {
                GetChatListVar.ChatListItem item = getItem(position);
                // The chat is marked read locally right after it opens, and rebinding the row
                // hides the new-chat icon without reloading the list.
                ChatActivity.start(context, item.msgid, item.talker_yyuid, item.talker_bbsuid, item.talker_bbsusername);
                // change item state
                getItem(position).msg_status = GetChatListVar.ChatListItem.REAN_STATUS;
                notifyItemChanged(position);
            }
        }
    };

    /**
     * Number of unread system messages. It is set from outside through setUnreadSystemCount and
     * cleared when the system entry is tapped.
     */
    private int unreadSystemCount;

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView arrowView;
        public SimpleDraweeView avatarView;
        public TextView titleView;
        public TextView contentView;
        public View newChatIcon;
        public TextView timeView;
        public TextView badgeView;

        /**
         * Looks up only the views the given layout has: the arrow for types 1 and 2, and content,
         * time, badge and new-chat icon for type 3. The other fields stay null, so binding must
         * only touch the fields for its type.
         */
        public MessageViewHolder(View itemView, int type) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            if (type == 1 || type == 2) {
                arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            }

            if (type == 3) {
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
                newChatIcon = itemView.findViewById(R.id.iv_new_chat);
            }
        }
    }

    /**
     * Rebinds nothing; the header row picks up the new count on its next bind.
     */
    public void setUnreadSystemCount(int count) {
        unreadSystemCount = count;
    }
}
