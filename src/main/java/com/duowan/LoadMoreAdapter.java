/*
 * Lays out an optional header slot, the data items and an optional footer slot, with both slots
 * using the shared load_more_view layout. Layout resource ids double as view types, so
 * onCreateViewHolder inflates straight from the type and builds either a LoadMoreHolder or, by
 * reflection, the subclass's VH. Data positions are offset by getHeaderCount(), and subclasses
 * only implement bindItem. Both slots show the same loading flag and text.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.dwcr.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class LoadMoreAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter {

    /**
     * VH needs a public constructor taking a single View, because onCreateViewHolder finds it by
     * reflection.
     */
    private Class<VH> holderClass;
    private int itemLayoutId;
    private boolean hasHeader;
    private boolean hasFooter;
    private boolean footerLoading;
    private String footerText;
    private ArrayList<T> items;

    /**
     * The footer is on and the header off by default, so an adapter with no items still reports
     * one row.
     */
    public LoadMoreAdapter(int itemLayoutId, Class<VH> holderClass) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        hasHeader = false;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutId) {
        final ViewGroup convertView =
                (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        RecyclerView.ViewHolder holder;
        // This works because getItemViewType returns layout ids; if itemLayoutId equalled
        // load_more_view, every row would get a LoadMoreHolder.
        if (layoutId == R.layout.load_more_view) {
            holder = new LoadMoreHolder(convertView);
        } else {
            try {
                // Any reflection failure, such as a missing (View) constructor, is rethrown
                // unchecked, so building the list fails at once.
                holder = holderClass.getConstructor(View.class).newInstance(convertView);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == R.layout.load_more_view) {
            if (position < getHeaderCount()) {
                // The header slot is hidden with GONE when disabled and otherwise shows the
                // footer's loading flag and text.
                holder.itemView.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
                ((LoadMoreHolder) holder).footerProgress.setVisibility(footerLoading ? View.VISIBLE : View.GONE);
                ((LoadMoreHolder) holder).footerText.setText(footerText);
            } else {
                holder.itemView.setVisibility(hasFooter ? View.VISIBLE : View.GONE);
                ((LoadMoreHolder) holder).footerProgress.setVisibility(footerLoading ? View.VISIBLE : View.GONE);
                ((LoadMoreHolder) holder).footerText.setText(footerText);
            }

        } else {
            // The unchecked cast holds because every non-slot view type is created from
            // holderClass.
            bindItem((VH) holder, getItem(position), position);
        }
    }

    public abstract void bindItem(VH holder, T data, int position);

    @Override
    public int getItemViewType(int position) {
        return isLoadMore(position) ? R.layout.load_more_view : itemLayoutId;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    public boolean isLoadMore(int position) {
        // Example: with a header and 3 items, the count is 5 and positions 0 and 4 are slots while
        // 1 to 3 are data.
        return position < getHeaderCount() || position >= (getHeaderCount() + getDataCount());
    }

    public T getItem(int position) {
        // Returns null for slot positions or an index past the list rather than throwing.
        if (position >= getHeaderCount() && position < (getHeaderCount() + getDataCount()) &&
                items != null && items.size() > position - getHeaderCount()) {
            return items.get(position - getHeaderCount());
        } else {
            return null;
        }
    }

    /**
     * The list is stored by reference, so later additions made through this adapter also change
     * the caller's list.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void mergeItems(int position, ArrayList<T> items) {
        // Prepends the first position current items to the new list, which is modified and then
        // adopted; e.g. current [a,b,c], position 2, new [x,y] gives [a,b,x,y]. Throws if there is
        // no current list or position exceeds its size.
        items.addAll(0, this.items.subList(0, position));
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItem(int position, T data) {
        items.set(position, data);
        notifyItemChanged(position);
    }

    public void addItems(ArrayList<T> items) {
        if (this.items != null) {
            // The old size is the first new index, so only the appended range is announced as
            // inserted.
            int position = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(position, items.size());
        } else {
            setItems(items);
        }
    }

    public void insertItem(int position, T item) {
        if (items != null) {
            items.add(position, item);
            notifyItemInserted(position);
        } else {
            // With no list yet the position is ignored and the item becomes the only element.
            items = new ArrayList<>();
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    public int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    /**
     * Does nothing while the footer is disabled, so a state set during that time is not kept.
     */
    public void setFooterState(boolean loading, String text) {
        if (hasFooter) {
            footerLoading = loading;
            footerText = text;
            notifyItemChanged(getDataCount());
        }
    }

    public void setFooterEnabled(boolean enabled) {
        // Only a real change notifies, and the footer position, header plus data count, is
        // computed before hasFooter is updated.
        if (hasFooter != enabled) {
            if (hasFooter) {
                notifyItemRemoved(getHeaderCount() + getDataCount());
            } else {
                notifyItemInserted(getHeaderCount() + getDataCount());
            }
            hasFooter = enabled;
        }
    }

    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        public ProgressBar footerProgress;
        public TextView footerText;

        /**
         * Both views are looked up by load_more_view ids; a layout without them leaves the fields
         * null.
         */
        public LoadMoreHolder(View itemView) {
            super(itemView);
            footerProgress = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
            footerText = (TextView) itemView.findViewById(R.id.post_footer_text);
        }
    }
}
