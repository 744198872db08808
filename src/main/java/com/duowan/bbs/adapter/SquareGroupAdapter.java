/*
 * Lists named groups, each shown as a paged horizontal grid of items with a page indicator under
 * it. Grid item clicks all go to the one listener given to the constructor. Each holder wires its
 * grid's index changes to its own indicator when it is created, so binding only swaps the data,
 * the page count and the indicator's current index.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SquareHorizontalGridView;
import com.duowan.bbs.widget.SquarePageIndicator;

import java.util.ArrayList;

public class SquareGroupAdapter extends RecyclerView.Adapter<SquareGroupAdapter.SquareGroupViewHolder> {
    private final ArrayList<SquareGroup> groups;
    private final LayoutInflater inflater;
    private final SquareHorizontalGridView.OnItemClickListener gridItemClickListener;

    public SquareGroupAdapter(Context context, ArrayList<SquareGroup> groups, SquareHorizontalGridView.OnItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.gridItemClickListener = listener;
    }

    @Override
    public SquareGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final SquareGroupViewHolder holder = new SquareGroupViewHolder(inflater.inflate(R.layout.square_group, parent, false));
        holder.gridView.setOnItemClickListener(gridItemClickListener);
        // Captures the final holder, so the grid always updates the indicator in its own row, even
        // after the holder is rebound to another group.
        holder.gridView.setOnIndexChangedListener(new SquareHorizontalGridView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                holder.pageIndicator.setIndex(index);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SquareGroupViewHolder holder, int position) {
        SquareGroup group = groups.get(position);
        holder.groupName.setText(group.name);
        holder.gridView.setData(group.items);
        // Page count is the item count divided by nine, rounded up: 9 items give 1 page, 10 give
        // (10 + 8) / 9 = 2, and an empty group gives 0.
        int pageCount = (group.items.size() + 9 - 1) / 9;
        holder.pageIndicator.setCount(pageCount);
        // Syncs the indicator with whatever index the grid reports after setData.
        holder.pageIndicator.setIndex(holder.gridView.getIndex());
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class SquareGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public SquareHorizontalGridView gridView;
        public SquarePageIndicator pageIndicator;

        public SquareGroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.square_group_name);
            gridView = (SquareHorizontalGridView) itemView.findViewById(R.id.square_group_grid_view);
            pageIndicator = (SquarePageIndicator) itemView.findViewById(R.id.square_group_page_indicator);
        }
    }

    public static class SquareGroup {
        public String name;
        public ArrayList<SquareHorizontalGridView.Item> items;
    }
}
