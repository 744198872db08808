/*
 * Row view for one top-level comment in the article detail list: an optional section header, the
 * comment itself, up to three inline replies and a link to the rest of the thread. bindComment
 * resets every part on each call, so the same view can be rebound to another comment. The comment,
 * its replies and the thread link all share the id of the last loaded reply.
 */
package com.duowan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.Comment;
import com.duowan.dwcr.R;

import java.util.ArrayList;

public class NewsDetailCommentItemView extends LinearLayout {
    private View sectionView;
    private TextView headerView;
    private TextView sumView;
    private CommentItemView commentItemView;
    private LinearLayout repliesLayout;
    private View allReplyView;
    private TextView allReplyText;

    public NewsDetailCommentItemView(Context context) {
        this(context, null);
    }

    public NewsDetailCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.item_news_comment, this, true);
        bindViews();
    }

    private void bindViews() {
        sectionView = findViewById(R.id.section_view);
        headerView = (TextView) findViewById(R.id.news_comment_header);
        sumView = (TextView) findViewById(R.id.news_comment_sum);
        commentItemView = (CommentItemView) findViewById(R.id.comment_item_view);
        repliesLayout = (LinearLayout) findViewById(R.id.comment_replies);
        allReplyView = findViewById(R.id.news_all_reply);
        allReplyText = (TextView) findViewById(R.id.news_all_reply_text);
    }

    /**
     * withHeader shows the section bar; sum > 0 selects the newest-comments title with the count,
     * otherwise the hottest-comments title without a count. A null comment hides the whole row.
     */
    public void bindComment(final Comment comment, final String articleUrl, final String sessionId, final String contentKey, boolean withHeader, int sum, final CommentItemView.CommentClickListener commentClickListener) {
        if (comment == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (withHeader) {
            sectionView.setVisibility(VISIBLE);
            if(sum > 0){
                headerView.setText(R.string.newest_comment);
                sumView.setVisibility(VISIBLE);
                sumView.setText(String.valueOf(sum));
            }else{
                headerView.setText(R.string.hottest_comment);
                sumView.setVisibility(GONE);
            }
        }else{
            sectionView.setVisibility(GONE);
        }

        // Replies from a previous binding are dropped before the new ones are added.
        repliesLayout.removeAllViews();

        ArrayList<Comment> replies = comment.reply;
        // Comment id of the last loaded reply, or "0" when there are none; it is passed to the
        // comment, to each reply and to the thread screen.
        final String lastCid = replies != null && replies.size() > 0 ? replies.get(replies.size() - 1).comment_id : "0";
        commentItemView.bind(comment, articleUrl, sessionId, contentKey, lastCid, commentClickListener);

        if(replies != null && replies.size() > 0){
            repliesLayout.setVisibility(VISIBLE);
            // At most three replies are shown inline; for example, five loaded replies show only
            // the first three.
            int showReplies = replies.size() > 3 ? 3 : replies.size();

            CommentItemView itemView;
            for(int i=0;i<showReplies;i++){
                // Each reply gets a fresh CommentItemView laid out at full width.
                itemView = new CommentItemView(getContext());
                itemView.bind(replies.get(i), articleUrl, sessionId, contentKey, lastCid, commentClickListener);
                repliesLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // The remaining count comes from the server total, not the loaded list: a total of 10
            // shows 7 more.
            if(comment.comment_reply_total>3){
                allReplyView.setVisibility(VISIBLE);
                allReplyText.setText(getResources().getString(R.string.news_comment_check_remain, comment.comment_reply_total-3));
                allReplyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentActivity.start(getContext(), comment.comment_id
                                , articleUrl, sessionId, contentKey, lastCid);
                    }
                });
            }else{
                allReplyView.setVisibility(GONE);
                // Clearing the listener stops a reused row from opening the thread of a comment it
                // showed before.
                allReplyView.setOnClickListener(null);
            }

        }else{
            allReplyView.setVisibility(GONE);
            repliesLayout.setVisibility(GONE);
        }

    }
}
