/*
 * Shows a list of users, each row with an avatar, a username and a nickname, for a list type fixed
 * at construction. Taps always reach FollowersListener.onItemClick. Long taps reach
 * onItemLongClick only when the type is "following". Each row's adapter position is stored as its
 * tag at bind time, and the shared click listeners read it back to find the item.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FollowersAdapter extends BaseListAdapter<GetUserSubscribeListVar.SubscribeUser> {
    /**
     * Compared with "following" on each bind to decide whether rows accept long presses. equals is
     * called on it, so it must not be null.
     */
    private String listType;

    public FollowersAdapter(Context context, String listType, FollowersListener listener) {
        super(context);
        this.listType = listType;
        this.listener = listener;
    }

    public interface FollowersListener {
        void onItemClick(int position, GetUserSubscribeListVar.SubscribeUser item);

        void onItemLongClick(int position, GetUserSubscribeListVar.SubscribeUser item);
    }

    private FollowersListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new FollowersViewHolder(inflater.inflate(R.layout.fans_followers_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            GetUserSubscribeListVar.SubscribeUser item = getItem(position);
            FollowersViewHolder vh = (FollowersViewHolder) holder;

            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(itemClickListener);
            // listType is fixed per adapter, so either every row or none gets the long-click
            // listener.
            if (listType.equals("following"))
                vh.itemView.setOnLongClickListener(itemLongClickListener);

            String avatar = BbsUtils.avatarUrl(item.uid, "middle");
            vh.avatarView.setImageURI(Uri.parse(avatar));

            vh.nicknameView.setText(item.username);

            vh.signatureView.setText(item.nickname);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isExtraPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The listener may be null, in which case taps are ignored.
            if (listener != null) {
                listener.onItemClick(position, getItem(position));
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onItemLongClick(position, getItem(position));
            }
            // Returns true even without a listener, so the long press is always consumed.
            return true;
        }
    };

    public static class FollowersViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nicknameView;
        public TextView signatureView;

        public FollowersViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            signatureView = (TextView) itemView.findViewById(R.id.tv_signature);
        }
    }
}
