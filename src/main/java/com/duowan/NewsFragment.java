/*
 * News list tab that reuses the shared news and video list with the news channel type.
 */
package com.duowan;

import com.duowan.api.event.GetChannelEvent;

public class NewsFragment extends NewsVideoFragment {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public int getChannelType() {
        return GetChannelEvent.GetChannelReq.TYPE_NEWS;
    }
}
