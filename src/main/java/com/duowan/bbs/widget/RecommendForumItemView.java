/*
 * Forum tile with an icon, a name and a check mark that the user can toggle. bindForum fills it
 * and stores the forum id as a tag on the selection area. A tap there flips the check mark and
 * reports that id to OnSelectChangedListener. Views are looked up in the constructor and again in
 * onFinishInflate.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecommendForumItemView extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView iconView;
    private TextView nameView;
    private View checkView;
    private OnSelectChangedListener selectedListener;
    private View selectionContainer;
    private LayoutInflater inflater;

    public RecommendForumItemView(Context context) {
        this(context, null);
    }

    public RecommendForumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R2.layout.recommend_forum_item_view, this, true);
        iconView = (SimpleDraweeView) view.findViewById(R2.id.iv_forum_icon);
        nameView = (TextView) view.findViewById(R2.id.tv_forum_name);
        checkView = view.findViewById(R2.id.iv_forum_selection);
        selectionContainer = view.findViewById(R2.id.fl_selection);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Sets the icon's width and height to the same pixel size.
     */
    public void setSize(int size) {
        iconView.getLayoutParams().width = size;
        iconView.getLayoutParams().height = size;
    }

    /**
     * A null forum leaves the previous content in place, and a null icon gives a null URI. The fid
     * tag must box to an Integer, because onClick casts it back.
     */
    public void bindForum(GetRecommendForumListVar.RecommendForum forum, boolean selected) {
        if (forum != null) {
            Uri iconUri = forum.icon == null ? null : Uri.parse(forum.icon);
            iconView.setImageURI(iconUri);
            nameView.setText(forum.name);

            selectionContainer.setTag(forum.fid);
            checkView.setSelected(selected);
            selectionContainer.setOnClickListener(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        checkView.setSelected(selected);
    }

    /**
     * Hides or shows only the check mark; the selection area keeps its click listener.
     */
    public void setSelectable(boolean selectable) {
        if (selectable) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        iconView = (SimpleDraweeView) findViewById(R2.id.iv_forum_icon);
        nameView = (TextView) findViewById(R2.id.tv_forum_name);
        checkView = findViewById(R2.id.iv_forum_selection);
        selectionContainer = findViewById(R2.id.fl_selection);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R2.id.fl_selection) {
            checkView.setSelected(!checkView.isSelected());
            if (selectedListener != null) {
                selectedListener.onSelectChanged((Integer) v.getTag());
            }

        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(int fid);
    }
}
