/*
 * Renders a friend picker list that mixes section header rows and friend rows from one list of
 * FriendItem, plus extra rows that BaseListAdapter creates and binds. getItemViewType sorts each
 * position into 0 for those extra rows, 1 for an item flagged isSection and 2 for a friend.
 * onCreateViewHolder and onBindViewHolder branch on the same codes, and tapping a friend row hands
 * the item back through OnFriendSelectListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FriendAdapter extends BaseListAdapter<GetFriendVar.FriendItem> {
    private OnFriendSelectListener listener;

    public FriendAdapter(Context context, OnFriendSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 both use FriendViewHolder but with different layouts; the holder uses the
        // type to look up only the views that its layout has.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1) {
            return new FriendViewHolder(inflater.inflate(R.layout.select_friend_section_view, parent, false), viewType);
        } else {
            return new FriendViewHolder(inflater.inflate(R.layout.select_friend_item_view, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            GetFriendVar.FriendItem item = getItem(position);
            final FriendViewHolder friendHolder = (FriendViewHolder) holder;
            if (viewType == 1) {
                // Header rows reuse the username field as the section title.
                friendHolder.sectionTitle.setText(item.username);
            } else {
                // The position is kept as the view tag so one shared click listener can find the
                // item without a new listener being created on each bind.
                friendHolder.itemView.setTag(position);
                friendHolder.itemView.setOnClickListener(itemClickListener);
                friendHolder.avatar.setImageURI(Uri.parse(BbsUtils.avatarUrl(item.uid, "middle")));
                friendHolder.nickname.setText(item.username);
                // The divider is hidden on the last friend of a section, that is, when the next
                // row is a header. On the final row of the list the bounds check fails and the
                // divider stays visible. Both branches set visibility because holders are
                // recycled.
                if (position + 1 < getItemCount() && getItemViewType(position + 1) == 1) {
                    friendHolder.divider.setVisibility(View.GONE);
                } else {
                    friendHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isExtraPosition(position)) {
            return 0;
        } else {
            GetFriendVar.FriendItem item = getItem(position);
            if (item.isSection) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the position stored by onBindViewHolder.
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onFriendSelected(getItem(position));
            }
        }
    };

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;
        public SimpleDraweeView avatar;
        public TextView nickname;
        public View divider;

        public FriendViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 2) {
                this.avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
                this.nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
                this.divider = itemView.findViewById(R.id.divider_view);
            } else {
                this.sectionTitle = (TextView) itemView.findViewById(R.id.tv_section);
            }
        }
    }

    public interface OnFriendSelectListener {
        public void onFriendSelected(GetFriendVar.FriendItem item);
    }
}
