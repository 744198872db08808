/*
 * Shows reply messages: it gives MessageFragment the comment message type and an adapter that
 * binds each reply's avatar, name, relative time, vote count and text. Reply mentions in the text
 * are coloured, and a link row appears when the message carries one.
 */
package com.duowan;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.duowan.api.event.GetMessageEvent;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.dwcr.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyMessageFragment extends MessageFragment {

    public static ReplyMessageFragment newInstance() {
        return new ReplyMessageFragment();
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new ReplyMessageAdapter();
    }

    @Override
    public int getMessageType() {
        return GetMessageEvent.MessageReq.TYPE_COMMENT;
    }

    class ReplyMessageAdapter extends LoadMoreAdapter<GetMessageEvent.ReplyMessage, MessageViewHolder> {

        public ReplyMessageAdapter() {
            super(R.layout.item_view_reply_message, MessageViewHolder.class);
        }

        @Override
        public void bindItem(MessageViewHolder viewHolder, GetMessageEvent.ReplyMessage item, int pos) {
            viewHolder.avatar.setImageURI(item.content.avatar);
            viewHolder.username.setText(item.content.username);
            // update_time is in seconds; multiplying by 1000L gives milliseconds as a long,
            // avoiding int overflow.
            viewHolder.time.setText(TimeFormatter.formatRelativeTime(item.update_time * 1000L));
            viewHolder.zanCount.setText(String.valueOf(item.content.comment_vote));

            SpannableString ss = new SpannableString(item.content.contents_merge);
            // Matches two backslash characters, '@', a run of non-'@' characters and a colon.
            Pattern pattern = Pattern.compile("\\\\\\\\@([^@]*):");
            Matcher matcher = pattern.matcher(ss);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan reply = new ForegroundColorSpan(getResources().getColor(R.color.tab_color));
                // The first three matched characters, both backslashes and '@', get the tab colour
                // and the rest the username colour; a match from 0 to 7 is split into spans 0 to 3
                // and 3 to 7.
                ss.setSpan(reply, start, start + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan userName = new ForegroundColorSpan(getResources().getColor(R.color.news_comment_username_color));
                ss.setSpan(userName, start + 3, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            viewHolder.comment.setText(ss);

            // Needs a non-empty title and a link object; otherwise the row is hidden so a recycled
            // holder drops an earlier item's link.
            if (!TextUtils.isEmpty(item.content_link_title) && item.content_link != null) {
                viewHolder.link.setVisibility(View.VISIBLE);
                viewHolder.link.setText(item.content_link_title);
                // The tag lets the click handler use whichever item is bound to this recycled
                // view.
                viewHolder.link.setTag(item);
                viewHolder.link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            final GetMessageEvent.ReplyMessage msg = (GetMessageEvent.ReplyMessage) view.getTag();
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
