/*
 * A page picker with a wheel and cancel, confirm, first and last buttons, reporting through
 * SelectPageListener. Pages are numbered from 1 while wheel indexes start at 0, so page n maps to
 * index n - 1. selectedPage follows the wheel and only becomes currentPage on confirm. First and
 * last apply at once, and cancel moves the wheel back to the current page.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;

public class CommentPageView extends LinearLayout implements View.OnClickListener {

    private int currentPage;
    private WheelView wheelView;
    /**
     * selectedPage holds the wheel index the user scrolled to, not a page number.
     */
    private int totalPage, selectedPage;

    private SelectPageListener selectListener;

    public void setOnSelectPageListener(SelectPageListener selectListener) {
        this.selectListener = selectListener;
    }

    public CommentPageView(Context context) {
        this(context, null);
    }

    public CommentPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.comment_page_view, this, true);
    }

    /**
     * Needs onFinishInflate to have run, since wheelView is only found there. The wheel's item
     * count is reset only when the total changes; totalPage starts at 0, so the first call with a
     * nonzero total always sets it.
     */
    public void setPages(int currentPage, int totalPage) {
        if (this.totalPage != totalPage) {
            wheelView.setItemsCount(totalPage);
        }
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        syncWheel();
    }

    public void syncWheel() {
        wheelView.setSeletion(currentPage - 1);
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Reports the unchanged current page with false and moves the wheel back to it.
        if (id == R.id.tv_cancel) {
            selectedPage = currentPage - 1;
            if (selectListener != null) {
                selectListener.onSelectPage(currentPage, false);
            }
            wheelView.setSeletion(selectedPage);

        } else if (id == R.id.tv_first_page) {
            boolean isPageChanged = currentPage != 1;
            selectedPage = 0;
            currentPage = 1;
            if (selectListener != null) {
                selectListener.onSelectPage(currentPage, isPageChanged);
            }
            wheelView.setSeletion(selectedPage);

        } else if (id == R.id.tv_last_page) {
            // Example: on page 7 of 7 this reports 7 with false.
            boolean isChanged = currentPage != totalPage;
            selectedPage = totalPage - 1;
            currentPage = totalPage;
            if (selectListener != null) {
                selectListener.onSelectPage(currentPage, isChanged);
            }
            wheelView.setSeletion(selectedPage);

        } else if (id == R.id.tv_confirm) {
            // Example: on page 3 with the wheel at index 4, this moves to page 5 and reports true.
            boolean isChanged = currentPage != selectedPage + 1;
            currentPage = selectedPage + 1;
            if (selectListener != null) {
                selectListener.onSelectPage(currentPage, isChanged);
            }
        }
    }

    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_first_page).setOnClickListener(this);
        findViewById(R.id.tv_last_page).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectIndex, String item) {
                // Only records the index; nothing is reported until confirm is tapped.
                selectedPage = selectIndex;
            }
        });
    }

    public interface SelectPageListener {
        void onSelectPage(int page, boolean isPageChanged);
    }

}
