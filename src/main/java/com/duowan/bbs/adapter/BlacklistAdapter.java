/*
 * Lists blacklisted users as fixed-count rows on top of BaseListAdapter, whose header and footer
 * it reuses for every extra position. getItemViewType marks extra rows as type 0 so creation and
 * binding fall through to the base class, while data rows use type 1 and the blacklist_item_view
 * layout. Each data row stores its adapter position as a view tag, and the shared click listener
 * reads it back to open UserCenterActivity.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.activity.UserCenterActivity;

public class BlacklistAdapter extends BaseListAdapter {

    public BlacklistAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return super.onCreateViewHolder(parent, viewType);
        return new BlacklistViewHolder(inflater.inflate(R2.layout.blacklist_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        BlacklistViewHolder viewHolder = (BlacklistViewHolder) holder;
        // The position tag is what the shared clickListener reads, so one listener instance serves
        // every row.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);

        // The label is a fixed prefix plus the one-based position, e.g. position 0 shows suffix 1;
        // no item data is read.
        viewHolder.nickname.setText("我是昵称" + (position + 1));
    }

    @Override
    public int getDataCount() {
        // Overrides the item-backed count with a constant 15, so getItemCount and isExtraPosition
        // treat rows 0 to 14 as data, whatever setItems received.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        if (isExtraPosition(position))
            return 0;
        return 1;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Passes the tagged position plus 1000 to UserCenterActivity.start, e.g. row 2 gives
            // 1002.
            UserCenterActivity.start(context, position + 1000);
        }
    };

    public static class BlacklistViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nickname;

        public BlacklistViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R2.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R2.id.tv_nickname);
        }
    }

}
