package com.duowan;

public class NewsFragment extends NewsVideoFragment {

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public int getChannelType() {
        return 2;
    }
}
