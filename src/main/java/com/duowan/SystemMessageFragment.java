/*
 * Shows system messages: it gives MessageFragment the system message type and an adapter that
 * binds each message's relative time and text. An optional link row opens through the message's
 * link object.
 */
package com.duowan;

import android.text.TextUtils;
import android.view.View;

import com.duowan.api.event.GetMessageEvent;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.dwcr.R;

public class SystemMessageFragment extends MessageFragment {

    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new SystemMessageAdapter();
    }

    @Override
    public int getMessageType() {
        return GetMessageEvent.MessageReq.TYPE_SYSTEM;
    }

    class SystemMessageAdapter extends LoadMoreAdapter<GetMessageEvent.SystemMessage, MessageViewHolder> {

        public SystemMessageAdapter() {
            super(R.layout.item_view_system_message, MessageViewHolder.class);
        }

        @Override
        public void bindItem(MessageViewHolder viewHolder, GetMessageEvent.SystemMessage item, int pos) {
            // update_time is in seconds; the long product is milliseconds.
            viewHolder.time.setText(TimeFormatter.formatRelativeTime(item.update_time * 1000L));
            viewHolder.comment.setText(item.content);

            // The link row needs both a non-empty title and a link object; otherwise it is hidden
            // so a recycled holder drops an earlier link.
            if (!TextUtils.isEmpty(item.content_link_title) && item.content_link != null) {
                viewHolder.link.setVisibility(View.VISIBLE);
                viewHolder.link.setText(item.content_link_title);
                // The tag lets the click handler read whichever message is bound when the click
                // happens.
                viewHolder.link.setTag(item);
                viewHolder.link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            final GetMessageEvent.SystemMessage msg = (GetMessageEvent.SystemMessage) view.getTag();
                            msg.content_link.clickUrlMode(getActivity(), msg.channelId, msg.articleUrl, msg.content_link_title);
                        }
                    }
                });
            } else {
                viewHolder.link.setVisibility(View.GONE);
            }
        }
    }
}
