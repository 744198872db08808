/*
 * Shows a full-screen drop-down popup of filter options arranged as titled groups, each laid out
 * as a table with a fixed number of columns. show rebuilds the content from the groups on every
 * call but reuses one PopupWindow across calls, and records every option cell in filterViews. The
 * selected-key set decides which cells are marked selected; updateSelection reapplies it after
 * show and whenever setSelectedKeys replaces the set. Tapping an option only reports its
 * FilterItem to the listener, so changing the selection is left to the caller through
 * setSelectedKeys. Tapping outside the option area closes the popup.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterPopup {

    /**
     * Immutable option: key is what updateSelection matches against the selected set, and label is
     * the text shown in its cell.
     */
    public static class FilterItem {
        public final String key;
        public final String label;

        public FilterItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Items must be non-null, since populateGroup iterates them without a check.
     */
    public static class FilterGroup {
        public String title;
        public ArrayList<FilterItem> items;
    }

    /**
     * Called on every tap of a cell, including a tap on an option that is already selected.
     */
    public interface FilterListener {
        void onFilterSelected(FilterItem filterItem);
    }

    /**
     * Cells per table row; must be positive, because populateGroup takes the item index modulo
     * this value.
     */
    private final int columnCount;
    private final Context context;
    private final ArrayList<FilterGroup> groups;
    private final FilterListener listener;
    private final PopupWindow.OnDismissListener dismissListener;
    /**
     * Held by reference; null marks nothing selected. A caller that changes the set in place must
     * still call setSelectedKeys to refresh the cells.
     */
    private HashSet<String> selectedKeys;
    /**
     * Created on the first show that has groups and kept afterwards; later shows only replace its
     * content view.
     */
    private PopupWindow popupWindow;
    /**
     * Every option cell built by the last show, in group then item order; null until show first
     * builds content.
     */
    private ArrayList<TextView> filterViews;

    public FilterPopup(Context context, int columnCount, ArrayList<FilterGroup> groups, HashSet<String> selectedKeys,
                       FilterListener filterListener,
                       PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.columnCount = columnCount;
        this.groups = groups;
        this.selectedKeys = selectedKeys;
        this.listener = filterListener;
        this.dismissListener = dismissListener;
    }

    /**
     * Before the first show there are no cells, so the new set only takes effect when show calls
     * updateSelection.
     */
    public void setSelectedKeys(HashSet<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
        updateSelection();
    }

    public void show(View anchorView) {
        // Any open popup is closed first, so a second show rebuilds from scratch; with no groups
        // nothing opens and the old cells stay in filterViews.
        dismiss();
        if (groups == null || groups.size() == 0) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        View popupContent = inflater.inflate(R.layout.attention_popup_filter, null, false);
        // Taps on the full-screen backdrop close the popup.
        popupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout filterLayout = (LinearLayout) popupContent.findViewById(R.id.attention_popup_filter);
        // The empty handler makes the option area consume its own taps, so they never reach the
        // backdrop listener and close the popup.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Rebuilt on each show so updateSelection touches only the cells of the current content.
        filterViews = new ArrayList<>();
        for (FilterGroup group : groups) {
            View groupLayout = inflater.inflate(R.layout.attention_popup_filter_group, filterLayout, false);
            filterLayout.addView(groupLayout);

            TextView tvGroupTitle = (TextView) groupLayout.findViewById(R.id.attention_popup_filter_group_name);
            TableLayout table = (TableLayout) groupLayout.findViewById(R.id.attention_popup_filter_group_table);
            tvGroupTitle.setText(group.title);
            populateGroup(inflater, table, group);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.setContentView(popupContent);
        popupWindow.showAsDropDown(anchorView);
        // Runs after the cells exist so the new content reflects the current selection.
        updateSelection();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Starts a new TableRow whenever the item index is a multiple of columnCount. Example with 5
     * items and 3 columns: indices 0 to 2 fill row one, 3 and 4 go in row two, then the padding
     * loop adds one cell (i goes from 5 to 6) so the last row also has 3 cells and columns line
     * up. An empty group adds no row, and the padding loop does not run because 0 % columnCount is
     * 0.
     */
    private void populateGroup(LayoutInflater inflater, TableLayout table, FilterGroup group) {
        int paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.attention_popup_filter_table_row_padding_top);
        TableRow tableRow = null;
        int i;
        for (i = 0; i < group.items.size(); i++) {
            if (i % columnCount == 0) {
                tableRow = new TableRow(context);
                tableRow.setPadding(0, paddingTop, 0, 0);
                table.addView(tableRow);
            }
            FilterItem item = group.items.get(i);
            TextView filterView = (TextView) inflater.inflate(R.layout.attention_popup_filter_group_table_cell, tableRow,
                    false);
            filterView.setText(item.label);
            filterView.setTag(item);
            filterView.setOnClickListener(cellClickListener);
            tableRow.addView(filterView);
            filterViews.add(filterView);
        }

        // 补齐空白区域
        while (i % columnCount != 0) {
            // Padding cells use the same cell layout so they take the same width, but are
            // invisible and get no click listener.
            View spaceView = inflater.inflate(R.layout.attention_popup_filter_group_table_cell, tableRow,
                    false);
            spaceView.setVisibility(View.INVISIBLE);
            tableRow.addView(spaceView);
            i++;
        }
    }

    /**
     * Marks each cell selected when the key of its tagged item is in selectedKeys; does nothing
     * before the first show.
     */
    private void updateSelection() {
        if (filterViews != null) {
            for (TextView filterView : filterViews) {
                FilterItem item = (FilterItem) filterView.getTag();
                filterView.setSelected(selectedKeys != null && selectedKeys.contains(item.key));
            }
        }
    }

    /**
     * Shared by all cells; the item comes from the view tag that populateGroup sets.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFilterSelected((FilterItem) v.getTag());
            }
        }
    };
}
