/*
 * Lists forum hot threads in a RecyclerView, with one gap row at the top and one footer row at the
 * bottom. Position 0 is the gap, positions 1 to n map to thread index position minus one, and
 * position n plus one is the footer, so three threads give five rows with the footer at 4. The
 * footer shows a progress bar and text set through setFooter. A tap on a thread row reports its
 * adapter position to the listener, which can pass it to getThread.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVar;

import java.util.ArrayList;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.AttentionViewHolder> {
    private boolean footerVisible = true;
    private String footerText;
    private final OnItemClickListener listener;

    /**
     * Holds the caller's own list; after changing it the caller must notify the adapter, because
     * the count and ids are read from the list each time.
     */
    private final ArrayList<ForumDisplayVar.ForumTopHotThreadItem> threads;
    private final LayoutInflater inflater;

    public AttentionAdapter(Context context, ArrayList<ForumDisplayVar.ForumTopHotThreadItem> topHotThreadList,
                                OnItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        threads = topHotThreadList;
        this.listener = listener;
        // Stable ids come from getItemId, which gives the gap -1, the footer -2 and each thread
        // its tid.
        setHasStableIds(true);
    }

    public void setFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        // threads.size() plus one is the footer position, so only that row is rebound.
        notifyItemChanged(threads.size() + 1);
    }

    public ForumDisplayVar.ForumTopHotThreadItem getThread(int position) {
        // Takes an adapter position, not a list index; position 0 and the footer position throw
        // IndexOutOfBoundsException.
        int index = position - 1;
        if (index < 0 || index >= threads.size()) {
            throw new IndexOutOfBoundsException();
        }
        return threads.get(index);
    }

    public static final int VIEW_TYPE_GAP           = 1;
    public static final int VIEW_TYPE_ATTENTION     = 2;
    public static final int VIEW_TYPE_FOOTER    = 3;

    @Override
    public int getItemViewType(int position) {
        int index = position - 1;
        if (index < 0) {
            return VIEW_TYPE_GAP;
        } else if (index >= threads.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ATTENTION;
        }
    }

    @Override
    public long getItemId(int position) {
        int index = position - 1;
        if (index < 0) {
            return -1;
        } else if (index >= threads.size()) {
            return -2;
        } else {
            return threads.get(index).tid;
        }
    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AttentionViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_GAP:
                viewHolder = new AttentionViewHolder(inflater.inflate(R.layout.attention_gap, parent, false), viewType);
                break;

            case VIEW_TYPE_ATTENTION:
                viewHolder = new AttentionViewHolder(inflater.inflate(R.layout.attention_24h, parent, false), viewType);
                break;

            case VIEW_TYPE_FOOTER:
                viewHolder = new AttentionViewHolder(inflater.inflate(R.layout.post_footer, parent, false), viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AttentionViewHolder viewHolder, int position) {
        int index = position - 1;
        if (index < 0) {
            // the gap row has nothing to bind
        } else if (index >= threads.size()) {
            viewHolder.progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
            viewHolder.footerLabel.setText(footerText);
        } else {
            ForumDisplayVar.ForumTopHotThreadItem thread = threads.get(index);

            // The click listener reports the position stored in this tag, and the tag changes only
            // when the row is bound again.
            viewHolder.itemView.setTag(Integer.valueOf(position));
            viewHolder.itemView.setOnClickListener(itemClickListener);
            viewHolder.titleView.setText(thread.subject);
        }
    }

    @Override
    public int getItemCount() {
        return threads.size() + 2;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Unboxes the Integer tag set in onBindViewHolder; only thread rows get this
                // listener, so the tag is set whenever it runs.
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        }
    };

    public static class AttentionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView footerLabel;

        /**
         * Looks up only the views for the given type; the other fields stay null, so binding must
         * use the fields that match the row's type.
         */
        public AttentionViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case VIEW_TYPE_ATTENTION:
                    titleView = (TextView) view.findViewById(R.id.attention_24h_title);
                    break;

                case VIEW_TYPE_FOOTER:
                    progressBar = (ProgressBar) view.findViewById(R.id.post_footer_progressbar);
                    footerLabel = (TextView) view.findViewById(R.id.post_footer_text);
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
