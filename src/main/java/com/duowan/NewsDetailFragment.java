/*
 * Article detail screen built on the shared comment list: the first page is the article itself
 * plus recommended news, and comments follow. Loading page 1 requests the article detail; when its
 * event arrives the detail rows are delivered, and only then is the first comment page requested.
 * headerCount records how many detail rows sit above the comments, and the adapter combines it
 * with the hot-comment count to place section headers and the divider.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.Comment;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.dwcr.R;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class NewsDetailFragment extends CommentListFragment implements View.OnClickListener {
    private String gameId;
    private String shareTitle, shareDigest;
    /**
     * Number of detail rows (the article row plus recommended items) before the first comment; it
     * is reset on each successful detail load.
     */
    private int headerCount;

    public static NewsDetailFragment newInstance(Bundle bundle){
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gameId = getArguments().getString("game_id");
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new NewsDetailAdapter();
    }

    @Override
    public int getListOffset() {
        return headerCount;
    }

    @Override
    public void loadData(int pageNo, boolean showLoading) {
        // Page 1 or below loads the article detail instead of comments; comments for page 1 are
        // requested from the detail event handler.
        if (pageNo <= 1) {
            ApiRequests.loadNewsDetail(gameId, articleId);
        }else{
            super.loadData(pageNo, showLoading);
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        setFooterVisible(true);
    }

    @Override
    public void share() {
        // Sharing does nothing until a detail load has supplied a title.
        if(!TextUtils.isEmpty(shareTitle)) {
            ShareActivity.launch(getActivity(), shareTitle, shareDigest
                    , articleUrl, null);
        }
    }

    @Override
    public int getPageIndex(GetCommentEvent event) {
        // Page indices up to 1 are shifted by one, so 0 becomes 1 and 1 becomes 2, while 2 and
        // above pass through unchanged.
        int pageIndex = event.req.pageIndex;
        if(pageIndex<=1)
            pageIndex += 1;
        return pageIndex;
    }

    public void onEventMainThread(GetNewsDetailEvent event) {
        // Events for another article, or ones arriving after the fragment has detached, are
        // ignored.
        if (getActivity() != null && event.req.mArticleId.equals(articleId)) {
            if (event.isSuccess()) {
                footerLayout.setVisibility(View.VISIBLE);
                ArrayList<Object> news = new ArrayList<>();
                headerCount = 0;

                news.add(event.rsp.data);
                headerCount += 1;

                if(event.rsp.data.article!=null){
                    shareTitle = event.rsp.data.article.title;
                    shareDigest = event.rsp.data.article.digest;
                    articleUrl = event.rsp.data.article.url;
                }

                if(event.rsp.data.recommend!= null){
                    headerCount += event.rsp.data.recommend.size();
                    news.addAll(event.rsp.data.recommend);
                }

                onDataLoaded(true, news, true, 1, 1);
                // Comments start loading only after the detail rows are in place, so they are
                // positioned after headerCount.
                super.loadData(1, true);
            } else {
                footerLayout.setVisibility(View.GONE);
                onDataLoaded(false, null, false, 1, 1);
            }
        }
    }

    class NewsDetailAdapter extends LoadMoreAdapter<Object, NewsDetailViewHolder>{

        public NewsDetailAdapter() {
            super(R.layout.item_view_news_detail, NewsDetailViewHolder.class);
        }

        @Override
        public void bindItem(NewsDetailViewHolder holder, Object obj, int position) {
            if(obj instanceof GetNewsDetailEvent.AppcodeInfo){
                holder.infoView.setVisibility(View.VISIBLE);
                holder.newsItemView.setVisibility(View.GONE);
                holder.commentView.setVisibility(View.GONE);
                holder.infoView.setData((GetNewsDetailEvent.AppcodeInfo) obj);
            }else if(obj instanceof NewsModel){
                holder.infoView.setVisibility(View.GONE);
                holder.newsItemView.setVisibility(View.VISIBLE);
                holder.commentView.setVisibility(View.GONE);
                // Only the last recommended item, the row just before the first comment, shows its
                // divider.
                holder.newsItemView.bind(getActivity(), (NewsModel) obj, position==getHeaderCount()+headerCount-1);
            }else if(obj instanceof Comment){
                holder.infoView.setVisibility(View.GONE);
                holder.newsItemView.setVisibility(View.GONE);
                holder.commentView.setVisibility(View.VISIBLE);
                // Headers go on the first comment and on the first one after hotCount hot
                // comments. For example, with no adapter header, 3 detail rows and 2 hot comments,
                // rows 3 and 5 get headers: row 3 gets sum 0 for the hottest title and row 5 gets
                // commentCount.
                boolean withHeader = position==getHeaderCount()+headerCount
                        || position==getHeaderCount()+headerCount+hotCount;
                int sum = position==getHeaderCount()+headerCount ? 0 : commentCount;
                holder.bind((Comment) obj, articleUrl, sessionId, contentKey, withHeader, sum, commentClickListener);
            }
        }
    }

    /**
     * One item layout holds the info, news and comment views, and bindItem shows exactly one of
     * them per row.
     */
    public static class NewsDetailViewHolder extends CommentViewHolder{
        NewsInfoView infoView;
        NewsItemView newsItemView;

        public NewsDetailViewHolder(View itemView) {
            super(itemView);
            infoView = (NewsInfoView) itemView.findViewById(R.id.news_info_view);
            newsItemView = (NewsItemView) itemView.findViewById(R.id.news_item_view);
        }
    }
}
