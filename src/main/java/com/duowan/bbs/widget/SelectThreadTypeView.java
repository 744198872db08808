/*
 * Shows a bottom panel with a wheel of names and a completion button. codes and names are parallel
 * lists supplied together with a starting index; the wheel's selection callback keeps
 * selectedIndex current, and the completion button sends the code at that index, parsed as an int,
 * with its name. wheelView is found in onFinishInflate, so setData and restoreSelection depend on
 * that having run first.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.List;

public class SelectThreadTypeView extends LinearLayout implements View.OnClickListener {

    private WheelView wheelView;

    private int selectedIndex;

    private List<String> codes;

    private List<String> names;

    private OnSelectTypeListener listener;

    public void setOnSelectTypeListener(OnSelectTypeListener onSelectTypeListener) {
        this.listener = onSelectTypeListener;
    }

    /**
     * codes and names must line up by index; the wheel shows only the names, and selectedIndex is
     * held until restoreSelection applies it.
     */
    public void setData(ArrayList<String> codes, ArrayList<String> names, int selectedIndex) {
        this.codes = codes;
        this.names = names;
        this.selectedIndex = selectedIndex;
        wheelView.setItems(names, "");
    }

    /**
     * Moves the wheel back to the stored index.
     */
    public void restoreSelection() {
        wheelView.setSeletion(selectedIndex);
    }

    public SelectThreadTypeView(Context context) {
        this(context, null);
    }

    public SelectThreadTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.select_thread_type_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_complete).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String selectedText) {
                // Keeps the field in step with the wheel so onClick reads the latest choice.
                SelectThreadTypeView.this.selectedIndex = selectedIndex;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            if (listener != null) {
                // The code at selectedIndex must parse as an integer, or Integer.parseInt throws
                // NumberFormatException.
                listener.onSelected(Integer.parseInt(codes.get(selectedIndex)), names.get(selectedIndex));
            } else {
                // With no listener, completing just hides the panel; with one, hiding is left to
                // the listener.
                setVisibility(GONE);
            }
        }
    }

    public interface OnSelectTypeListener {
        void onSelected(int code, String name);
    }
}
