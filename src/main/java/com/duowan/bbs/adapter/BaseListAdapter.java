/*
 * Supplies a RecyclerView adapter base that wraps a list of items with an optional leading header
 * row and an optional trailing footer row, both inflated from the same post_footer layout with a
 * progress bar and a text label. Position arithmetic is shared: getItemCount adds the header and
 * footer counts to the data count, while getItem and isExtraPosition test or subtract the header
 * offset. A subclass such as BlacklistAdapter gives the extra rows view type 0 and passes them
 * back here, and setFooter, resetFooter and setHeaderVisible change the shared footer state and
 * notify a row.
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

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Held by reference from setItems; null is allowed and counts as zero rows.
     */
    private ArrayList<T> items;

    private String footerText;// footer提示
    private boolean footerVisible;  // footer 是否显示ProgressBar;
    private boolean headerVisible;  // header是否显示
    private boolean footerEnabled; // footer是否显示

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        headerVisible = false;
        footerEnabled = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is what the default getItemViewType returns, so without a subclass override every
        // row would be built here; other types return null and must be handled by the subclass.
        if (viewType == 0)
            return new FooterViewHolder(inflater.inflate(R2.layout.post_footer, parent, false));
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // The header and footer share one layout, so the row's position decides which flag
            // controls its visibility: headerVisible for position 0 when a header exists,
            // footerEnabled otherwise.
            if (position < getHeaderCount()) {
                holder.itemView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).footerText.setText(footerText);
            } else {
                holder.itemView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).footerText.setText(footerText);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example 3 items with the header on and the footer off gives 4 rows: header at 0 and
        // items at 1 to 3.
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    public boolean isExtraPosition(int position) {
        // True for the header slot and for everything past the last data row, which is where the
        // footer sits.
        if (position < getHeaderCount() || position >= getHeaderCount() + getDataCount()) {
            return true;
        }
        return false;
    }

    public T getItem(int position) {
        if (position < getHeaderCount() || position >= getHeaderCount() + getDataCount()) {
            return null;
        }
        // Converts an adapter position to a list index, e.g. with the header shown position 1 maps
        // to items.get(0).
        return items.get(position - getHeaderCount());
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getFooterCount() {
        return footerEnabled ? 1 : 0;
    }

    public int getHeaderCount() {
        return headerVisible ? 1 : 0;
    }

    public void setFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        notifyItemChanged(getDataCount());
    }

    public void resetFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        notifyItemChanged(0);
    }

    /**
     * 底部（及头部）视图的 ViewHolder
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R2.id.post_footer_progressbar);
            footerText = (TextView) itemView.findViewById(R2.id.post_footer_text);
        }
    }

    /**
     * 是否需要头部
     */
    public void setHeaderVisible(boolean headerVisible) {
        // Either setting turns the footer off, and only hiding the header sends a removal notice
        // for row 0.
        this.headerVisible = headerVisible;
        this.footerEnabled = false;
        if (!headerVisible) {
            notifyItemRemoved(0);
        }
    }
}
