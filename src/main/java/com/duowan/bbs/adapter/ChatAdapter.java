/*
 * Renders a chat conversation as a RecyclerView list. Extra positions go to BaseListAdapter as
 * type 0. Received messages use the left layout as type 1, and messages whose msg_status is
 * SEND_STATUS use the right layout as type 2. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it, turning HTML content into styled,
 * clickable text through buildMessageText. Each avatar carries its adapter position as a tag, so
 * the one shared avatarClickListener can look up the speaker and open their user page.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.util.LinkHandler;
import com.duowan.bbs.util.bbcode.BbcodeUtils;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.login.CurrentAccount;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends BaseListAdapter<GetChatVar.ChatItem> {
    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is what getItemViewType returns for extra positions, so those holders come from
        // the base adapter.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1) {
            return new ChatViewHolder(inflater.inflate(R.layout.chat_left_item_view, parent, false), viewType);
        } else {
            return new ChatViewHolder(inflater.inflate(R.layout.chat_right_item_view, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final GetChatVar.ChatItem item = getItem(position);
            ChatViewHolder h = (ChatViewHolder) holder;
            h.contentView.setText(buildMessageText(viewType, h.contentView, item.content));
            // The link spans built by buildMessageText only receive taps once this movement method
            // is set on the TextView.
            h.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            String avatarUrl = BbsUtils.avatarUrl(item.spk_bbsuid, "middle");
            h.avatarView.setImageURI(Uri.parse(avatarUrl));
            // avatarClickListener reads this tag back to find the item, so the tag is refreshed on
            // every bind of a recycled holder.
            h.avatarView.setTag(position);
            h.avatarView.setOnClickListener(avatarClickListener);

            // The timestamp is hidden when this message came less than 300 seconds after the
            // previous one. For example, send times 1000 and 1250 differ by 250, so the second
            // message hides its time; 1000 and 1300 differ by 300, so both show theirs. The first
            // position after the headers always shows its time, so the item before it is never
            // looked up.
            if (position > getHeaderCount() && (item.send_time - getItem(position - 1).send_time < 300)) { // 5 mins or 300 secs
                h.timeView.setVisibility(View.GONE);
            } else {
                h.timeView.setVisibility(View.VISIBLE);
                // send_time is in seconds. Multiplying by the long literal 1000L gives
                // milliseconds in long arithmetic, so large values don't overflow int.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.send_time * 1000L));
                h.timeView.setText(time);
            }

            // A one-character or empty message is centered in its bubble, and longer ones align
            // left. Both branches set gravity because holders are reused.
            if (item.content.length() < 2) {
                h.contentView.setGravity(Gravity.CENTER);
            } else {
                h.contentView.setGravity(Gravity.LEFT);
            }
            // The avatar is tappable only on received messages from someone other than the
            // signed-in user. Sent messages and the user's own avatar stay inert.
            if (viewType == 1 && item.spk_bbsuid != CurrentAccount.getCurrent().getUserId()) {
                h.avatarView.setClickable(true);
            } else {
                h.avatarView.setClickable(false);
            }
        }
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            GetChatVar.ChatItem item = getItem(position);
            UserCenterActivity.start(context, item.spk_bbsuid);
        }
    };

    /**
     * Returns every span of the given type across the whole text, or null instead of an empty
     * array, so callers test for null.
     */
    private Object[] findSpans(Spanned spanned, Class type) {
        Object[] spans = spanned.getSpans(0, spanned.length(), type);
        if (spans.length == 0) {
            spans = null;
        }
        return spans;
    }

    /**
     * Parses the message as HTML and swaps each URLSpan for a BbcodeUtils.LinkSpan over the same
     * range, plus a color span. Received bubbles (type 1) get message_link_text_color, and all
     * others get highlight. A tapped link goes to LinkHandler first, which is given the TextView,
     * and opens in WebActivity only when that call returns false.
     */
    private SpannableStringBuilder buildMessageText(int type, final TextView textView, String content) {
        final Spanned preParse = Html.fromHtml(content);
        final SpannableStringBuilder parsed = new SpannableStringBuilder(preParse);

        Object[] urlSpans = findSpans(parsed, URLSpan.class);
        if (urlSpans != null) {
            for (int i = 0; i < urlSpans.length; i++) {
                Object span = urlSpans[i];
                // The range must be read before removeSpan, because a detached span no longer has
                // a start or end in the text.
                int start = parsed.getSpanStart(span);
                int end = parsed.getSpanEnd(span);
                parsed.removeSpan(span);
                URLSpan orig = (URLSpan) span;
                parsed.setSpan(new BbcodeUtils.LinkSpan(orig.getURL(), new BbcodeUtils.LinkClickListener() {
                    @Override
                    public void onLinkClick(String url, String label) {
                        if (!LinkHandler.handleUrlClick(textView, url)) {
                            WebActivity.start(context, url, null);
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                if (type == 1) {
                    parsed.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    parsed.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight)),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        return parsed;
    }

    @Override
    public int getItemViewType(int position) {
        if (isExtraPosition(position)) {
            return 0;
        } else {
            GetChatVar.ChatItem item = getItem(position);
            // Sent and received messages are told apart only by msg_status: SEND_STATUS goes right
            // (2), and every other status goes left (1).
            if (item.msg_status == GetChatVar.ChatItem.SEND_STATUS) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView contentView;
        public SimpleDraweeView avatarView;

        public ChatViewHolder(View itemView, int type) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
