/*
 * Displays a list of news items with a fixed layout: a top gap row at position 0, one row per
 * item, and a footer row after the last item. Every position-based method subtracts one to skip
 * the gap, so getItemViewType, getItemId, getNews and bindNews all agree on that offset. Item rows
 * tag their views with the adapter position, and the shared click listener forwards that position
 * to OnNewsClickListener, which can hand it straight to getNews. setFooter updates the footer's
 * progress and text and notifies only the footer row.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.ForumDisplayNewsVar;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the adapter does not observe changes to it, so callers must notify after
     * editing it.
     */
    private final ArrayList<ForumDisplayNewsVar.NewsItem> news;
    private final LayoutInflater inflater;
    private final OnNewsClickListener listener;

    private String footerText;
    private boolean footerVisible = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNews((NewsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    public NewsListAdapter(Context context, ArrayList<ForumDisplayNewsVar.NewsItem> news, OnNewsClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.news = news;
        this.listener = listener;

        // Stable ids let RecyclerView keep track of rows by getItemId rather than by position.
        setHasStableIds(true);
    }

    public void setFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        // With n items the footer sits at n + 1, after the gap at 0 and items at 1 to n.
        notifyItemChanged(news.size() + 1);
    }

    public ForumDisplayNewsVar.NewsItem getNews(int position) {
        // Accepts only adapter positions of item rows; the gap (0) and footer (n + 1) throw, e.g.
        // with 3 items positions 1 to 3 return news 0 to 2.
        if (position - 1 < 0 || position - 1 >= news.size()) {
            throw new IndexOutOfBoundsException();
        }
        return news.get(position - 1);
    }

    // view types: 1 top gap, 2 news item, 3 footer
    @Override
    public int getItemViewType(int position) {
        position--;
        if (position < 0) {
            return 1;
        } else if (position >= news.size()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // The gap gets -1 and the footer -2, which never collide with item ids since those are
        // list indexes starting at 0.
        position--;
        if (position < 0) {
            return -1;
        } else if (position >= news.size()) {
            return -2;
        } else {
            return position;
        }
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new NewsViewHolder(inflater.inflate(R2.layout.attention_gap, parent, false), viewType);
        } else if (viewType == 2) {
            return new NewsViewHolder(inflater.inflate(R2.layout.attention_news, parent, false), viewType);
        } else if (viewType == 3) {
            return new NewsViewHolder(inflater.inflate(R2.layout.post_footer, parent, false), viewType);
        } else {
            return null;
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView newsTitle;
        public ProgressBar footerProgress;
        public TextView footerText;

        public NewsViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only the views of the given type are looked up; the others stay null, and the gap
            // type has none, so binding must follow the same type.
            switch (viewType) {
                case 2:
                    newsTitle = (TextView) itemView.findViewById(R2.id.attention_news_title);
                    break;
                case 3:
                    footerProgress = (ProgressBar) itemView.findViewById(R2.id.post_footer_progressbar);
                    footerText = (TextView) itemView.findViewById(R2.id.post_footer_text);
                    break;
            }
        }
    }

    public void bindNews(NewsViewHolder holder, int position) {
        position--;
        // Position 0 after the decrement becomes -1, the gap row, which has nothing to bind.
        if (position >= 0) {
            if (position >= news.size()) {
                holder.footerProgress.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
                holder.footerText.setText(footerText);
            } else {
                ForumDisplayNewsVar.NewsItem item = news.get(position);

                // Stores the adapter position, not the list index, e.g. news index 0 is tagged 1,
                // which matches what getNews expects.
                holder.itemView.setTag(position + 1);
                holder.itemView.setOnClickListener(clickListener);

                holder.newsTitle.setText(item.title);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the gap and the footer.
        return news.size() + 2;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        }
    };

    public interface OnNewsClickListener {
        void onItemClick(int position);
    }

}
