/*
 * Shows thread search results, highlighting the current keyword in each title and message excerpt.
 * setHighlightKeyword compiles the keyword into a literal, case-insensitive pattern, which
 * highlightKeyword applies at bind time, so a new keyword appears on rows only as they are
 * rebound. Tapping a row opens the thread with that item's tid, found from the position stored as
 * the row's tag.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.comm.SearchThreadListVar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchThreadAdapter extends BaseListAdapter<SearchThreadListVar.SearchThreadItem> {
    /**
     * Stays null until a non-empty keyword is set. While it is null, text is shown without
     * highlights.
     */
    private Pattern highlightPattern;
    public SearchThreadAdapter(Context context) {
        super(context);
    }

    /**
     * set a keyword to highlight in search result
     * an empty or null keyword keeps the previous one
     * @param kw keyword to highlight
     */
    public void setHighlightKeyword(String kw) {
        if (!TextUtils.isEmpty(kw)) {
            // Pattern.quote makes regex characters in the keyword match literally. For example,
            // "c++" matches "C++" instead of being read as a regular expression.
            highlightPattern = Pattern.compile(Pattern.quote(kw), Pattern.CASE_INSENSITIVE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new SearchThreadViewHolder(inflater.inflate(R.layout.search_thread_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            SearchThreadListVar.SearchThreadItem item = getItem(position);
            SearchThreadViewHolder vh = (SearchThreadViewHolder) holder;
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(itemClickListener);

            // title
            vh.titleView.setText(highlightKeyword(item.subject));

            // content
            if (!TextUtils.isEmpty(item.message)) {
                // Rows without message text hide the content view. Both branches set visibility
                // because holders are recycled.
                vh.contentView.setVisibility(View.VISIBLE);
                vh.contentView.setText(highlightKeyword(item.message));
            } else {
                vh.contentView.setVisibility(View.GONE);
            }

            // forum
            vh.forumView.setText(context.getString(R.string.thread_forum_format, item.forumname));

            // time
            vh.timeView.setText(item.dateline);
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
            ThreadActivity.startThread(context, getItem(position).tid);
        }
    };

    /**
     * Copies the text into a new builder and adds a color span over every non-overlapping match.
     * Each match gets its own ForegroundColorSpan, because setting one span object again only
     * moves it. For example, with keyword "ab", "Abcab" gets spans over 0–2 and 3–5.
     */
    private SpannableStringBuilder highlightKeyword(String text) {
        SpannableStringBuilder ret = new SpannableStringBuilder();
        ret.append(text);
        if (highlightPattern != null) {
            Matcher matcher = highlightPattern.matcher(text);
            while (matcher.find()) {
                ret.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_result_key)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ret;
    }

    public static class SearchThreadViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView forumView;
        public TextView timeView;

        public SearchThreadViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            forumView = (TextView) itemView.findViewById(R.id.tv_forum);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
