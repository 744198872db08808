/*
 * Loads the channels of one channel type and shows each as a tab and a pager page. onViewCreated
 * registers for bus events, attaches the pager adapter and requests the channels.
 * onEventMainThread receives them, fills the tab titles and hands the list to the adapter, which
 * builds a news or video list fragment per channel. The tab strip and the pager follow each other
 * through two listeners. A state view covers loading, empty and error, and its retry repeats the
 * request.
 */
package com.duowan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.api.ApiRequests;
import com.duowan.api.event.GetChannelEvent;
import com.duowan.dwcr.R;
import com.duowan.view.LoadDataStateView;
import com.duowan.view.ScrollableViewPager;
import com.duowan.view.TabStripView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewsVideoFragment extends BaseFragment {
    private LoadDataStateView loadDataStateView;
    private ScrollableViewPager viewPager;
    private TabStripView tabStripView;
    private View searchButton;
    private View titleBar;
    private View dataView;

    private ChannelPagerAdapter pagerAdapter;
    private ArrayList<GetChannelEvent.Channel> channels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_video, container, false);

        loadDataStateView = (LoadDataStateView) rootView.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadChannels();
            }
        });
        // Starts in the loading state before any request is sent.
        loadDataStateView.setState(1);

        titleBar = rootView.findViewById(R.id.ll_title_bar);
        dataView = rootView.findViewById(R.id.data_view);
        searchButton = rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens on its second tab for the video channel type and on its
                // first otherwise.
                int firstTab = getChannelType() == GetChannelEvent.GetChannelReq.TYPE_VIDEO ? 1 : 0;
                SearchActivity.start(getActivity(), firstTab);
            }
        });

        tabStripView = (TabStripView) rootView.findViewById(R.id.tab_strip_view);
        tabStripView.setOnSwitchListener(new TabStripView.TabSwitchListener() {
            @Override
            public void onTabSelected(int index) {
                viewPager.setCurrentItem(index);
            }
        });

        viewPager = (ScrollableViewPager) rootView.findViewById(R.id.viewpager);
        // Pages next to the current one are kept alive as well, so their fragments can still be
        // reached through getFragment.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStripView.setSelectedIndex(position);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregistration in onDestroyView, so channel events
        // never reach a fragment whose views are gone.
        EventBus.getDefault().register(this);
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        loadChannels();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadChannels() {
        ApiRequests.loadChannel(getChannelType());
    }

    // 1: loading, 2: data, 3: empty, 4: error
    private void showState(int state) {
        // The data view stays visible for the empty state as well as for data, and is hidden while
        // loading or on error. The state view gets the same code in every case.
        switch (state) {
            case 1:
                dataView.setVisibility(View.GONE);
                break;

            case 2:
                dataView.setVisibility(View.VISIBLE);
                break;

            case 3:
                dataView.setVisibility(View.VISIBLE);
                break;

            case 4:
                dataView.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setState(state);
    }

    public void refreshCurrentList() {
        // getFragment returns null for a page the adapter has not instantiated or has already
        // destroyed; playback is stopped only when the current page is a video list.
        Fragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null && currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).stopPlayback();
        }
    }

    public void setHeaderHidden(boolean hidden) {
        if (hidden) {
            // Hiding the header also stops swiping between channels.
            titleBar.setVisibility(View.GONE);
            viewPager.setScrollable(false);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            viewPager.setScrollable(true);
        }
    }

    public void onEventMainThread(GetChannelEvent event) {
        if (getActivity() == null) return;
        // Responses for a different channel type are ignored, since they belong to another channel
        // fragment.
        if (event.req.type != getChannelType()) return;

        if (event.isSuccess()) {
            ArrayList<GetChannelEvent.Channel> list = event.rsp.data.channels;
            if (list != null && !list.isEmpty()) {
                // Tabs and pages are rebuilt only when the new list differs element by element
                // from the current one, so a reload that returns the same channels leaves the
                // existing pages alone.
                if (channels == null || channels.isEmpty() || !channels.equals(list)) {
                    channels = list;
                    String[] titles = new String[list.size()];
                    for (int i = 0; i < channels.size(); ++i) {
                        titles[i] = channels.get(i).c_name;
                    }
                    tabStripView.setTabs(titles);
                    pagerAdapter.setChannels(channels);
                }
                showState(2);
            } else {
                showState(3);
            }
        } else {
            // A failure switches to the error state only while the state view still reports
            // loading; otherwise the current content stays.
            if (loadDataStateView.isLoading()) {
                showState(4);
            }
        }
    }

    /**
     * The type sent with each channel request and used to filter responses. getItem and the search
     * button compare it with TYPE_VIDEO to choose video or news behaviour.
     */
    public int getChannelType() {
        return 0;
    }

    abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records each fragment the base class instantiates, keyed by position, and forgets it
         * when that page is destroyed, so getFragment can reach the live page at a position.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();

        public CachedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    class ChannelPagerAdapter extends CachedFragmentPagerAdapter {
        private ArrayList<GetChannelEvent.Channel> channels;

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Either kind of page gets only its position's channel id as the channel_id argument.
            // The video type yields a VideoListFragment, any other type a NewsListFragment.
            CarouselTagFragment fragment;
            if (getChannelType() == GetChannelEvent.GetChannelReq.TYPE_VIDEO) {
                Bundle args = new Bundle();
                args.putString("channel_id", channels.get(position).channel_id);
                fragment = VideoListFragment.newInstance(args);
            } else {
                Bundle args = new Bundle();
                args.putString("channel_id", channels.get(position).channel_id);
                fragment = NewsListFragment.newInstance(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // There are no pages until setChannels has supplied a list.
            return channels == null ? 0 : channels.size();
        }

        public void setChannels(ArrayList<GetChannelEvent.Channel> channels) {
            this.channels = channels;
            // Notifying makes the pager read getCount again and build pages for the new list.
            notifyDataSetChanged();
        }
    }
}
