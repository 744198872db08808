/*
 * Binds system notices into rows with an optional author avatar, a time stamp, HTML content with
 * clickable links and an optional detail line, and leaves the extra positions flagged by
 * isExtraPosition to BaseListAdapter. Content goes through cleanHtml, then Html.fromHtml, then
 * buildLinkedText, which swaps every URLSpan for a BbcodeUtils.LinkSpan over the same range plus a
 * color span. A link tap goes first to LinkHandler.handleUrlClick and falls back to an add-friend
 * call or an in-app web page only when that returns false.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.util.LinkHandler;
import com.duowan.bbs.util.bbcode.BbcodeUtils;
import com.duowan.bbs.util2.BbsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

public class SystemMessageAdapter extends BaseListAdapter<GetMessageListVar.SystemMessage> {
    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new MessageViewHolder(inflater.inflate(R.layout.system_message_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final GetMessageListVar.SystemMessage message = getItem(position);
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            final int authorId = message.authorid;
            // Only a positive author id gets an avatar, which opens that user's page when tapped;
            // other messages hide the avatar. Visibility is set on both branches because recycled
            // holders keep their last state.
            if (authorId > 0) {
                messageHolder.avatarView.setImageURI(Uri.parse(BbsUtils.avatarUrl(authorId, "middle")));
                messageHolder.avatarView.setVisibility(View.VISIBLE);
                messageHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCenterActivity.start(context, authorId);
                    }
                });
            } else {
                messageHolder.avatarView.setVisibility(View.GONE);
            }
            messageHolder.timeView.setText(message.friendly_time);
            messageHolder.contentView.setText(buildLinkedText(messageHolder.contentView, message.note));
            // Without LinkMovementMethod the spans would be drawn but taps would not reach them.
            messageHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // An empty or null reason hides the whole detail container, not just the text.
            if (!TextUtils.isEmpty(message.reason)) {
                messageHolder.detailContainer.setVisibility(View.VISIBLE);
                messageHolder.detailView.setText(message.reason);
            } else {
                messageHolder.detailContainer.setVisibility(View.GONE);
            }
            // The time format is chosen by calendar day in the device's default time zone: a
            // message from today shows HH:mm only, while one from any other day, even yesterday,
            // shows yyyy-MM-dd HH:mm. dateline is in seconds; multiplying by 1000L converts it to
            // milliseconds in long arithmetic.
            Calendar now = Calendar.getInstance();
            Calendar messageDate = Calendar.getInstance();
            messageDate.setTime(new Date(message.dateline * 1000L));
            SimpleDateFormat formatter;
            if (now.get(Calendar.YEAR) != messageDate.get(Calendar.YEAR) ||
                    now.get(Calendar.MONTH) != messageDate.get(Calendar.MONTH) ||
                    now.get(Calendar.DATE) != messageDate.get(Calendar.DATE)) {
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else {
                formatter = new SimpleDateFormat("HH:mm");
            }
            String timeText = formatter.format(new Date(message.dateline * 1000L));
            messageHolder.timeView.setText(timeText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isExtraPosition(position) ? 0 : 1;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView contentView;
        public SimpleDraweeView avatarView;
        public View detailContainer;
        public TextView detailView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            detailContainer = itemView.findViewById(R.id.ll_message_detail);
            detailView = (TextView) itemView.findViewById(R.id.tv_message_detail);
        }
    }

    /**
     * Removes div tags (with any attributes) and closing blockquote tags, and turns each opening
     * blockquote into a line break, so <div class="a">x<blockquote>y</blockquote></div> becomes
     * x<br/>y. The patterns are regular expressions, and a null html throws.
     */
    public String cleanHtml(String html) {
        return html.replaceAll("<div[^>]*>", "")
                .replaceAll("</div>", "")
                .replaceAll("<blockquote>", "<br/>")
                .replaceAll("</blockquote>", "");
    }

    private SpannableStringBuilder buildLinkedText(final TextView textView, String content) {
        Spanned src = Html.fromHtml(cleanHtml(content));
        SpannableStringBuilder style = new SpannableStringBuilder(src);
        // The helper returns null instead of an empty array, which is why the loop is guarded.
        Object[] urls = this.getSpans(style, URLSpan.class);
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                Object spanObj = urls[i];
                // The range is read before removeSpan, since a removed span no longer reports its
                // start and end.
                int start = style.getSpanStart(spanObj);
                int end = style.getSpanEnd(spanObj);
                style.removeSpan(spanObj);
                URLSpan oldSpan = (URLSpan) spanObj;
                // 单独处理 URL
                style.setSpan(new BbcodeUtils.LinkSpan(oldSpan.getURL(), new BbcodeUtils.LinkClickListener() {
                    @Override
                    public void onLinkClick(String url, String text) {
                        // Fallback order when LinkHandler declines the URL: an add-friend link,
                        // detected by addFriendPattern, sends a friend request for the uid in
                        // capture group 1 with no callback and stops. Any other URL is made
                        // absolute by prefixing ApiUrls.baseUrl unless it already starts with it,
                        // then opened in WebActivity.
                        if (!LinkHandler.handleUrlClick(textView, url)) {
                            Matcher matcher = LinkHandler.addFriendPattern.matcher(url);
                            if (matcher.find()) {
                                String uid = matcher.group(1);
                                BbsApi.addFriend(Integer.valueOf(uid), null);
                                return;
                            }
                            if (!url.startsWith(ApiUrls.baseUrl)) {
                                url = ApiUrls.baseUrl + url;
                            }
                            WebActivity.start(context, url, null);
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color));
                // The color span covers the same range, so links show in the message link color.
                style.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return style;
    }

    private Object[] getSpans(Spanned style, Class<URLSpan> clazz) {
        // Searches the full length of the text.
        Object[] spans = style.getSpans(0, style.length(), clazz);
        if (spans.length == 0) {
            return null;
        }
        return spans;
    }
}
