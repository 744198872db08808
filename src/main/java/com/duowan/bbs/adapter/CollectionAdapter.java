/*
 * Shows a user's collected threads as RecyclerView rows on top of BaseListAdapter. Positions that
 * isExtraPosition flags get view type 0 and are created and bound by the base class. Every other
 * position gets type 1 and a CollectionViewHolder. Binding stores the adapter position in the
 * row's tag, and two shared listeners read it back to fetch the item and forward taps and long
 * presses to the CollectionActionListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserCollectionsVar;

public class CollectionAdapter extends BaseListAdapter<GetUserCollectionsVar.CollectionItem> {

    /**
     * May be null; both click handlers check it before forwarding anything.
     */
    private CollectionActionListener listener;

    public CollectionAdapter(Context context, CollectionActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = inflater.inflate(R.layout.user_collections_item, parent, false);
            return new CollectionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final GetUserCollectionsVar.CollectionItem item = getItem(position);
            CollectionViewHolder viewHolder = (CollectionViewHolder) holder;

            // Written on every bind because recycled holders move between positions. The shared
            // listeners below read this tag instead of capturing the item.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);
            viewHolder.itemView.setOnLongClickListener(itemLongClickListener);

            viewHolder.titleView.setText(item.title);
            viewHolder.forumView.setText(context.getString(R.string.thread_forum_format, item.forumname));
            viewHolder.authorView.setText(item.author);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isExtraPosition(position) ? 0 : 1;
    }

    /**
     * One instance serves every row. The tapped position comes from the view tag, and getItem
     * looks the item up at click time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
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
            // Returning true consumes the long press even when no listener is set, so the press
            // does not go on to fire the click handler as well.
            return true;
        }
    };

    public interface CollectionActionListener {
        void onItemClick(int position, GetUserCollectionsVar.CollectionItem item);

        void onItemLongClick(int position, GetUserCollectionsVar.CollectionItem item);
    }

    /**
     * Finds the three text views in user_collections_item once, so binding does not repeat the
     * lookups.
     */
    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView forumView;
        public TextView authorView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            forumView = (TextView) itemView.findViewById(R.id.tv_forum);
            authorView = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }
}
