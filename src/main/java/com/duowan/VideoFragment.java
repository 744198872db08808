/*
 * Video tab: supplies the video channel type to NewsVideoFragment and refreshes the current list
 * each time the tab is hidden.
 */
package com.duowan;

import com.duowan.api.event.GetChannelEvent;

public class VideoFragment extends NewsVideoFragment {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public int getChannelType() {
        return GetChannelEvent.GetChannelReq.TYPE_VIDEO;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            refreshCurrentList();
        }
    }
}
