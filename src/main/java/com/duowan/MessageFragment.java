/*
 * Abstract base for a paged message list. A subclass supplies a message type, loadData requests a
 * page of that type, and the GetMessageEvent handler accepts only replies for that type before
 * passing them to RecyclerViewFragment's onDataLoaded. MessageViewHolder caches the views of one
 * message row.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.dwcr.R;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class MessageFragment extends RecyclerViewFragment {

    @Override
    public LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    public void loadData(int page, boolean refresh) {
        ApiRequests.loadMessages(getMessageType(), page, refresh);
    }

    public abstract int getMessageType();

    public void onEventMainThread(GetMessageEvent event) {
        // Skips events that arrive after detachment and events for other message types, since
        // every handler instance can see every GetMessageEvent.
        if (getActivity() != null && getMessageType() == event.req.type) {
            if (event.isSuccess()) {
                // Success with data passes the tip list, hasMore == 1 as the more flag and the
                // server's next page. For example, page 2 with hasMore 1 and nextPage 3 gives
                // (true, tip, true, 2, 3). Success without data repeats the requested page with no
                // more pages, and a failure passes next page 1.
                if (event.rsp.data != null && event.rsp.data.tip !=null) {
                    onDataLoaded(true, event.rsp.data.tip, event.rsp.data.hasMore == 1, event.req.pageIndex, event.rsp.data.nextPage);
                } else {
                    onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
                }
            } else {
                onDataLoaded(false, null, false, event.req.pageIndex, 1);
            }
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView username;
        TextView time;
        TextView zanCount;
        TextView comment;
        TextView link;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            username = (TextView) itemView.findViewById(R.id.tv_username);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            zanCount = (TextView) itemView.findViewById(R.id.tv_zan_count);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            link = (TextView) itemView.findViewById(R.id.tv_link);
        }
    }
}
