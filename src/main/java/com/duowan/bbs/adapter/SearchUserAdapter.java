/*
 * Shows user search results, each row with an avatar, nickname, optional signature and a follow
 * button. One click listener serves both the row and its follow button. It reads the position tag
 * that both carry and tells them apart by view id, sending follow taps to onFollowClick and row
 * taps to onItemClick on the SearchUserListener given at construction. Users already subscribed
 * get a disabled button labeled as followed.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SearchUserAdapter extends BaseListAdapter<SearchUserListVar.SearchUserItem> {
    public interface SearchUserListener {
        void onFollowClick(int position, SearchUserListVar.SearchUserItem item);

        void onItemClick(int position, SearchUserListVar.SearchUserItem item);
    }
    /**
     * Called on every click with no null check, so a listener must be supplied at construction.
     */
    private SearchUserListener listener;

    public SearchUserAdapter(Context context, SearchUserListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new SearchUserViewHolder(inflater.inflate(R.layout.search_user_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final SearchUserListVar.SearchUserItem item = getItem(position);
            SearchUserViewHolder vh = (SearchUserViewHolder) holder;
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(itemClickListener);

            // avatar
            String avatar = BbsUtils.avatarUrl(item.uid, "middle");
            vh.avatarView.setImageURI(Uri.parse(avatar));

            // nickname
            vh.nicknameView.setText(item.nickname);

            // signature
            if (TextUtils.isEmpty(item.signature)) {
                // A null or empty signature hides the line instead of leaving a blank gap.
                vh.signatureView.setVisibility(View.GONE);
            } else {
                vh.signatureView.setVisibility(View.VISIBLE);
                vh.signatureView.setText(item.signature);
            }

            // follow
            if (item.is_subscribe == SearchUserListVar.SearchUserItem.SUBSCRIBED) {
                // A disabled button fires no click events, so onFollowClick is reached only for
                // users not yet subscribed.
                vh.followView.setEnabled(false);
                vh.followView.setText(context.getString(R.string.search_followed));
            } else {
                vh.followView.setEnabled(true);
                vh.followView.setText(context.getString(R.string.search_follow));

            }
            // The follow button needs its own position tag, because the shared listener reads the
            // tag from the clicked view, not from the row.
            vh.followView.setTag(position);
            vh.followView.setOnClickListener(itemClickListener);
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
            SearchUserListVar.SearchUserItem item = getItem(position);
            // The follow button is recognized by its id tv_follow. Any other view, in practice the
            // row itself, counts as an item click.
            if (v.getId() == R.id.tv_follow) {
                listener.onFollowClick(position, item);
            } else {
                listener.onItemClick(position, item);
            }
        }
    };

    public static class SearchUserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nicknameView;
        public TextView signatureView;
        public TextView followView;

        public SearchUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            signatureView = (TextView) itemView.findViewById(R.id.tv_signature);
            followView = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }
}
