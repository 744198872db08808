package com.duowan;

public class VideoFragment extends NewsVideoFragment {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            refreshCurrentList();
        }
    }
}
