/*
 * Draws a row of feed filter tabs and keeps their selected and visible states. Taps are only
 * reported through TabListener as a tab number from 1 to 6; the highlight does not move until the
 * owner calls setSelectedTab, setSubForumSelected or setMoreSelected. Each setter stores its flag
 * and calls updateTabs only when the value actually changes. updateTabs then reapplies every tab's
 * state from the fields.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

public class AttentionFilterView extends FrameLayout {
    private View tabAll;
    private View tab24h;
    private View tabVideo;
    private View tabNews;
    private View tabSubForum;
    private View tabMore;

    // tabs: 1 all, 2 24h, 3 video, 4 news, 5 sub forum, 6 more
    private int selectedTab = 1;
    /**
     * Visibility flags for tabs 1 to 4, changed through setTabVisible.
     */
    private boolean allVisible = true;
    private boolean tab24hVisible = true;
    private boolean videoVisible = true;
    private boolean newsVisible = true;
    /**
     * Sub forum and more have their own selected flags, separate from selectedTab, so either can
     * be highlighted alongside one of tabs 1 to 4.
     */
    private boolean subForumSelected;
    private boolean moreSelected;
    private TabListener listener;

    public AttentionFilterView(Context context) {
        super(context);
        initViews();
    }

    public AttentionFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.attention_filter, this, true);
        tabAll = findViewById(R.id.attention_filter_tab_all);
        tab24h = findViewById(R.id.attention_filter_tab_24h);
        tabVideo = findViewById(R.id.attention_filter_tab_video);
        tabNews = findViewById(R.id.attention_filter_tab_news);
        tabSubForum = findViewById(R.id.attention_filter_sub_forum);
        tabMore = findViewById(R.id.attention_filter_more);

        // One listener serves all six tabs and maps the clicked view id to its tab number; it
        // changes no state itself, and with no listener set a click does nothing.
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int id = v.getId();
                    if (id == R.id.attention_filter_tab_all) {
                        listener.onTabSelected(1);

                    } else if (id == R.id.attention_filter_tab_24h) {
                        listener.onTabSelected(2);

                    } else if (id == R.id.attention_filter_tab_video) {
                        listener.onTabSelected(3);

                    } else if (id == R.id.attention_filter_tab_news) {
                        listener.onTabSelected(4);

                    } else if (id == R.id.attention_filter_sub_forum) {
                        listener.onTabSelected(5);

                    } else if (id == R.id.attention_filter_more) {
                        listener.onTabSelected(6);
                    }
                }
            }
        };

        tabAll.setOnClickListener(tabClickListener);
        tab24h.setOnClickListener(tabClickListener);
        tabVideo.setOnClickListener(tabClickListener);
        tabNews.setOnClickListener(tabClickListener);
        tabSubForum.setOnClickListener(tabClickListener);
        tabMore.setOnClickListener(tabClickListener);
        // Applies the initial state: tab 1 selected and all four main tabs visible.
        updateTabs();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts any int; a value outside 1 to 4 leaves none of the first four tabs selected.
     */
    public void setSelectedTab(int tab) {
        if (selectedTab != tab) {
            selectedTab = tab;
            updateTabs();
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSubForumSelected(boolean selected) {
        if (subForumSelected != selected) {
            subForumSelected = selected;
            updateTabs();
        }
    }

    public void setMoreSelected(boolean selected) {
        if (moreSelected != selected) {
            moreSelected = selected;
            updateTabs();
        }
    }

    /**
     * Only tabs 1 to 4 can be hidden; any other number falls through the switch and is ignored.
     */
    public void setTabVisible(int tab, boolean visible) {
        switch (tab) {
            case 1:
                if (allVisible != visible) {
                    allVisible = visible;
                    updateTabs();
                }
                break;
            case 2:
                if (tab24hVisible != visible) {
                    tab24hVisible = visible;
                    updateTabs();
                }
                break;
            case 3:
                if (videoVisible != visible) {
                    videoVisible = visible;
                    updateTabs();
                }
                break;
            case 4:
                if (newsVisible != visible) {
                    newsVisible = visible;
                    updateTabs();
                }
                break;
        }
    }

    private void updateTabs() {
        tabAll.setVisibility(allVisible ? VISIBLE : GONE);
        tabAll.setSelected(selectedTab == 1);

        tab24h.setVisibility(tab24hVisible ? VISIBLE : GONE);
        tab24h.setSelected(selectedTab == 2);

        // Video and news are hidden whenever the app reports itself debuggable, whatever their
        // visibility flags say.
        tabVideo.setVisibility(videoVisible && !AppContext.getInstance().isDebuggable() ? VISIBLE : GONE);
        tabVideo.setSelected(selectedTab == 3);

        tabNews.setVisibility(newsVisible && !AppContext.getInstance().isDebuggable() ? VISIBLE : GONE);
        tabNews.setSelected(selectedTab == 4);

        // Sub forum and more only change their selected state here and are never hidden.
        tabSubForum.setSelected(subForumSelected);
        tabMore.setSelected(moreSelected);
    }

    public interface TabListener {
        void onTabSelected(int tab);
    }
}
