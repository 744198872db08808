/*
 * Shows a paged news list for one channel or one tag. onAttach reads the source from the
 * fragment's arguments, and loadData sends the matching request. Responses come back through
 * onEventMainThread, which drops those for other sources, flattens the rest into one item list and
 * passes it to onDataLoaded. Each row holds either a single news item or a whole carousel or link
 * list, and the adapter tells them apart by class.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.event.GetNewsListEvent;
import com.duowan.dwcr.R;

import java.util.ArrayList;

public class NewsListFragment extends CarouselTagFragment {
    private String channelId;
    private String gameId;
    private String newsTab;

    public static NewsListFragment newInstance(Bundle arguments) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set, as newInstance does. Any of the three keys may be absent, and
        // then the field reads null.
        channelId = getArguments().getString("channel_id");
        gameId = getArguments().getString("game_id");
        newsTab = getArguments().getString("news_tab");
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new NewsListAdapter();
    }

    @Override
    public void loadData(int nextPage, boolean force) {
        // A channel id takes precedence over a tag. With neither, loading ends at once with no
        // items on page 1, so the list does not wait for a response that no request will produce.
        if (!TextUtils.isEmpty(channelId)) {
            ApiRequests.loadNewsList(channelId, nextPage, force);
        } else if (!TextUtils.isEmpty(newsTab)) {
            ApiRequests.loadNewsByTag(gameId, newsTab, nextPage, force);
        } else {
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    public void onEventMainThread(GetNewsListEvent event) {
        if (getActivity() == null) return;
        // Several instances can receive the same responses, so one whose request names a different
        // channel or tag is ignored here.
        if (!TextUtils.isEmpty(channelId) && !event.req.channelId.equals(channelId)) return;
        if (!TextUtils.isEmpty(newsTab) && !event.req.newsTab.equals(newsTab)) return;
        if (event.isSuccess()) {
            if (event.rsp.data != null) {
                // The carousel and link lists each go in whole as one element, and only when
                // non-empty; news items follow one by one. For example, 2 carousel entries, 3
                // links and 10 news give 12 elements: the carousel list, the link list, then the
                // ten news items.
                ArrayList list = new ArrayList();
                if (event.rsp.data.carousel != null && event.rsp.data.carousel.size() > 0)
                    list.add(event.rsp.data.carousel);
                if (event.rsp.data.link != null && event.rsp.data.link.size() > 0)
                    list.add(event.rsp.data.link);
                if (event.rsp.data.news != null) {
                    list.addAll(event.rsp.data.news);
                }
                onDataLoaded(true, list, event.rsp.data.hasMore == 1, event.req.pageIndex, event.rsp.data.nextPage);
            } else {
                // A success without data reports no more pages and keeps the next page equal to
                // the requested one.
                onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
            }
        } else {
            onDataLoaded(false, null, false, event.req.pageIndex, 1);
        }
    }

    public static class NewsItemHolder extends HeaderViewHolder {
        NewsItemView newsItemView;

        public NewsItemHolder(View itemView) {
            super(itemView);
            newsItemView = (NewsItemView) itemView.findViewById(R.id.news_item_view);
        }
    }

    class NewsListAdapter extends LoadMoreAdapter<Object, NewsItemHolder> {
        public NewsListAdapter() {
            super(R.layout.item_view_news_list, NewsItemHolder.class);
        }

        @Override
        public void bindItem(NewsItemHolder viewHolder, Object item, int position) {
            if (item instanceof NewsModel) {
                viewHolder.newsItemView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setVisibility(View.GONE);
                viewHolder.carouselView.setVisibility(View.GONE);
                viewHolder.newsItemView.bind(getActivity(), (NewsModel) item, false);
            } else if (item instanceof ArrayList) {
                viewHolder.newsItemView.setVisibility(View.GONE);
                // Lists reach the adapter only when non-empty, so get(0) can pick the row kind
                // from the class of the first element.
                if (((ArrayList) item).get(0) instanceof LinkModel) {
                    viewHolder.carouselView.setVisibility(View.GONE);
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                    bindTags(viewHolder.tagsLayout, (ArrayList) item);
                } else if (((ArrayList) item).get(0) instanceof CarouselModel) {
                    viewHolder.headerView.setVisibility(View.GONE);
                    bindCarousel(viewHolder.carouselView, (ArrayList) item);
                }
            }
        }
    }
}
