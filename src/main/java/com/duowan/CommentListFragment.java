/*
 * Shows the paginated comment list for one article, with a bottom bar for going back, sharing,
 * jumping to the comments and writing a comment. The article id and URL come from the fragment
 * arguments. loadData sends a list request, and the GetCommentEvent handler turns the response
 * into hot comments followed by regular comments for the adapter. Writing goes through a comment
 * box: tapping the edit button or a comment opens it, replyTarget records which comment is being
 * answered, and sendComment posts either a top-level comment or a reply. Reply and vote responses
 * patch the Comment objects the adapter already holds instead of reloading the list. A global
 * layout listener tracks whether the soft keyboard is up and shows a mask over the list while it
 * is.
 */
package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.Comment;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.dwcr.R;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;

import java.util.ArrayList;

public class CommentListFragment extends RecyclerViewFragment implements View.OnClickListener {
    public static CommentListFragment newInstance(Bundle bundle) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String articleId;
    public String articleUrl;
    /**
     * Filled from the info block of a comment-list response and passed along with every comment,
     * reply and item bind.
     */
    public String sessionId;
    public String contentKey;
    /**
     * totalCount is shown in the bar and bumped locally on each successful post; hotCount is the
     * size of the latest hot list and marks where regular comments start.
     */
    public int totalCount;
    public int commentCount;
    public int hotCount;

    private View commentBoxLayout;
    private View footerView;
    private EditText editText;
    private TextView totalText;
    private TextView sendButton;
    private ProgressDialogFragment progressDialog;
    private boolean keyboardShown;
    /**
     * Last value passed to setFooterVisible; setupListeners and resetInput read it to decide
     * whether the bottom bar may appear.
     */
    private boolean footerVisible;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Reads the same two keys, "id" and "article_url", that onAttach reads.
     */
    public void readArguments(Bundle args) {
        if (args != null) {
            articleId = args.getString("id");
            articleUrl = args.getString("article_url");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            articleId = getArguments().getString("id");
            articleUrl = getArguments().getString("article_url");
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        footerLayout.setVisibility(View.VISIBLE);
        // Inflates the bar layout straight into footerLayout, so every view looked up below is
        // found inside footerLayout rather than the fragment root.
        LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_detail, footerLayout, true);
        footerView = footerLayout.findViewById(R.id.news_comment_footer_fl);
        footerView.setBackgroundResource(R.color.comment_bar_background);
        // Applies the stored footerVisible flag, which stays false until setFooterVisible is
        // called.
        footerView.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        commentBoxLayout = footerLayout.findViewById(R.id.comment_box_layout);
        footerLayout.findViewById(R.id.news_comment_back).setOnClickListener(this);
        footerLayout.findViewById(R.id.news_comment_share).setOnClickListener(this);
        footerLayout.findViewById(R.id.news_comment_edit).setOnClickListener(this);
        totalText = (TextView) footerLayout.findViewById(R.id.news_comment_total);
        totalText.setOnClickListener(this);

        sendButton = (TextView) footerLayout.findViewById(R.id.comment_box_send);
        sendButton.setOnClickListener(this);
        editText = (EditText) footerLayout.findViewById(R.id.comment_box_edit);
        editText.setHintTextColor(getResources().getColor(R.color.comment_box_hint_color));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overlay is the dim mask shown while the keyboard is up; tapping it abandons the
        // current input.
        overlayLayout.setBackgroundResource(R.color.popup_mask);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetInput();
            }
        });

        ViewTreeObserver vto = view.getViewTreeObserver();
        // The visible window frame shrinks when the soft keyboard opens, so the difference between
        // the root view height and the visible frame height is taken as the keyboard height.
        vto.addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = commentBoxLayout.getRootView().getHeight();
                int keyboardHeight = screenHeight - (r.bottom - r.top);
                boolean wasShown = keyboardShown;
                // More than a quarter of the root height counts as a keyboard. For example, a 1920
                // px root with a 1100 px visible frame gives 820 > 480, so the keyboard counts as
                // shown; a 1850 px frame gives 70, so it counts as hidden.
                keyboardShown = keyboardHeight > (screenHeight / 4);
                // Only the shown-to-hidden transition resets input, so closing the keyboard any
                // way also clears the draft and the reply target.
                if (!keyboardShown && wasShown) {
                    resetInput();
                }
                overlayLayout.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The listener was added to this view's tree observer in onViewCreated and refers to the
        // fragment, so it is detached here before the view goes away.
        if (getView() != null && globalLayoutListener != null) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_back:
                getActivity().onBackPressed();
                break;
            case R.id.news_comment_share:
                share();
                break;
            case R.id.news_comment_edit:
                // Writing needs an account with a YY uid; otherwise the login screen opens and the
                // box stays closed.
                if (!CurrentAccount.getCurrent().hasYyuid()) {
                    LoginActivity.start(getActivity());
                } else {
                    // Swaps the bar for the comment box and focuses it, so showKeyboard, which
                    // needs a focused view, has one.
                    footerView.setVisibility(View.GONE);
                    commentBoxLayout.setVisibility(View.VISIBLE);
                    commentBoxLayout.requestFocus();
                    showKeyboard();
                }
                break;
            case R.id.news_comment_total:
                scrollToComments();
                break;
            case R.id.comment_box_send:
                sendComment(editText.getText().toString());
                break;
        }
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        // Also stores the adapter in the inherited field, which the event handlers, updateVote and
        // addReply read.
        adapter = new CommentAdapter();
        return adapter;
    }

    @Override
    public void loadData(int page, boolean updateUI) {
        // Requests one page for this article; the result arrives as a GetCommentEvent, handled
        // below.
        ApiRequests.loadCommentList(articleId, articleUrl, page, null, updateUI);
    }

    public void share() {

    }

    /**
     * Dereferences footerView, so it must be called after setupListeners. The stored flag also
     * lets resetInput restore the bar only when it is meant to be visible.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public class CommentAdapter extends LoadMoreAdapter<Comment, CommentViewHolder> {
        public CommentAdapter() {
            super(R.layout.item_view_comment_list, CommentViewHolder.class);
        }

        @Override
        public void bindItem(CommentViewHolder vh, Comment comment, int pos) {
            // Section headers go on the first hot comment and on the first regular comment. With
            // hotCount 3, positions 0 and 3 get a header; position 3 receives commentCount and
            // position 0 receives 0. With no hot comments, position 0 takes a header with count 0.
            boolean withHeader = pos == 0 || pos == hotCount;
            int count = 0;
            if (pos != 0) {
                count = commentCount;
            }
            vh.bind(comment, articleUrl, sessionId, contentKey, withHeader, count, commentClickListener);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        NewsDetailCommentItemView commentView;

        public CommentViewHolder(View view) {
            super(view);
            commentView = (NewsDetailCommentItemView) view.findViewById(R.id.comment_list_item_view);
        }

        public void bind(Comment data, String articleUrl, String sessionId, String contentKey, boolean withHeader, int count, CommentItemView.CommentClickListener commentClickListener) {
            commentView.bindComment(data, articleUrl, sessionId, contentKey, withHeader, count, commentClickListener);
        }
    }

    public int getPageIndex(GetCommentEvent event) {
        return event.req.pageIndex;
    }

    public void onEventMainThread(GetCommentEvent event) {
        if (getActivity() == null) {
            return;
        }
        // These events are not tied to one fragment, so responses for any other article URL are
        // ignored.
        if (!event.req.mArticleUrl.equals(articleUrl)) {
            return;
        }

        int pageIndex = getPageIndex(event);
        if (event.isSuccess()) {
            boolean hasMore = false;
            ArrayList<Comment> comments = new ArrayList<>();
            // nextPage stays at the requested page unless regular comments arrive. Page 2 with 20
            // comments reports more data and next page 3; an empty page reports no more and keeps
            // 2.
            int nextPage = event.req.pageIndex;
            if (event.rsp.data != null) {
                footerLayout.setVisibility(View.VISIBLE);
                if (event.rsp.data.info != null) {
                    contentKey = event.rsp.data.info.content_key;
                    sessionId = event.rsp.data.info.PHPSESSIONID;
                    totalCount = event.rsp.data.info.total_num;
                    commentCount = event.rsp.data.info.com_num;
                    updateTotalText();
                }
                if (event.rsp.data.hot != null) {
                    // hotCount is overwritten by every response that carries a hot list, and hot
                    // items are placed before the regular ones in the same batch.
                    hotCount = event.rsp.data.hot.size();
                    for (Comment comment : event.rsp.data.hot) {
                        // The adapter receives clones, so later in-place vote and reply changes
                        // touch the copies, not the response objects.
                        comments.add(comment.clone());
                    }
                }
                if (event.rsp.data.comment != null && event.rsp.data.comment.size() > 0) {
                    hasMore = true;
                    for (Comment comment : event.rsp.data.comment) {
                        comments.add(comment.clone());
                    }
                    nextPage++;
                }
            } else {
                // A success without data hides the bottom bar, the same as a failure does.
                footerLayout.setVisibility(View.GONE);
            }
            onDataLoaded(true, comments, hasMore, pageIndex, nextPage);
        } else {
            footerLayout.setVisibility(View.GONE);
            // A failure reports page 1 as the next page.
            onDataLoaded(false, null, false, pageIndex, 1);
        }
    }

    public void onEventMainThread(ReplyEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (!event.req.mArticleUrl.equals(articleUrl)) {
            return;
        }

        // The dialog opened by sendComment is closed on both success and failure.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        if (!event.isSuccess()) {
            ToastHelper.makeText(getActivity(), event.rsp.msg, Toast.LENGTH_SHORT).show();
        } else {
            totalCount++;
            updateTotalText();
            Comment comment = new Comment();
            comment.comment_id = event.rsp.data.cid;
            comment.contents = event.rsp.data.content;
            comment.created = System.currentTimeMillis() / 1000;
            comment.username = event.rsp.data.username;
            // The current user's avatar URL gets a millisecond-time suffix, so the URL differs on
            // every post.
            comment.user_img_center = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "middle") + "?time=" + System.currentTimeMillis();

            // An empty comment id means a top-level comment, which goes right after the hot
            // comments at list offset plus hotCount. For example, offset 1 with 3 hot comments
            // inserts at 4.
            if (TextUtils.isEmpty(event.req.mCommentId)) {
                int pos = getListOffset() + hotCount;
                adapter.insertItem(pos, comment);
                // The item pushed down by the insert is rebound, because bindItem decides headers
                // and counts from position.
                adapter.notifyItemChanged(pos + 1);
            } else {
                // Otherwise it is a reply, attached to the reply list of the matching comment.
                comment.comment_parent_id = event.req.mParentCommentId;
                addReply(event.req.mCommentId, event.req.mParentCommentId, comment);
            }
            setState(2);
            ToastHelper.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ZanEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (!event.req.mArticleUrl.equals(articleUrl)) {
            return;
        }

        if (!event.isSuccess()) {
            ToastHelper.makeText(getActivity(), event.rsp.msg, Toast.LENGTH_SHORT).show();
        } else {
            // The response data is the vote delta that updateVote applies.
            updateVote(event.req.mCommentId, event.req.mParentCommentId, event.rsp.data);
        }
    }

    /**
     * Scans every adapter item. A comment whose id matches gets the delta; a comment whose id
     * matches the parent id has its reply with the matching id updated. The delta is also stored
     * in is_zan, and the count is clamped at zero: vote 5 with -1 becomes 4, and vote 0 with -1
     * stays 0. All matching items are updated, not just the first.
     */
    public void updateVote(String commentId, String commentParentId, int voteCount) {
        int total = adapter.getItemCount();
        for (int i = 0; i < total; i++) {
            Object obj = adapter.getItem(i);
            if (obj != null && obj instanceof Comment) {
                if (commentId.equalsIgnoreCase(((Comment) obj).comment_id)) {
                    Comment comment = (Comment) obj;
                    comment.vote = comment.vote + voteCount;
                    comment.is_zan = voteCount;
                    if (comment.vote < 0) {
                        comment.vote = 0;
                    }
                    adapter.setItem(i, comment);
                } else if (commentParentId.equalsIgnoreCase(((Comment) obj).comment_id)) {
                    Comment comment = (Comment) obj;
                    ArrayList<Comment> replyList = comment.reply;
                    // Replies are searched only until the first match.
                    for (int j = 0; j < replyList.size(); j++) {
                        if (commentId.equalsIgnoreCase(replyList.get(j).comment_id)) {
                            Comment reply = replyList.get(j);
                            reply.vote = reply.vote + voteCount;
                            reply.is_zan = voteCount;
                            if (reply.vote < 0) {
                                reply.vote = 0;
                            }
                            replyList.set(j, reply);
                            comment.reply = replyList;
                            break;
                        }
                    }
                    adapter.setItem(i, comment);
                }
            }
        }
    }

    /**
     * Prepends the reply to the reply list of every item whose id equals either the replied
     * comment id or its parent id. It creates the list when null and bumps comment_reply_total, so
     * the newest reply shows first without a reload.
     */
    public void addReply(String commentId, String commentParentId, Comment reply) {
        int total = adapter.getItemCount();
        for (int i = 0; i < total; i++) {
            Object obj = adapter.getItem(i);
            if (obj != null && obj instanceof Comment) {
                if (commentId.equalsIgnoreCase(((Comment) obj).comment_id)
                        || commentParentId.equalsIgnoreCase(((Comment) obj).comment_id)) {
                    Comment comment = (Comment) obj;
                    ArrayList<Comment> replyList = comment.reply;
                    if (replyList == null) {
                        replyList = new ArrayList<>();
                    }
                    replyList.add(0, reply);
                    comment.reply = replyList;
                    comment.comment_reply_total++;
                    adapter.setItem(i, comment);
                }
            }
        }
    }

    private void updateTotalText() {
        totalText.setText(String.valueOf(totalCount));
    }

    /**
     * Empty text sends nothing, but resetInput still runs, hiding the keyboard and dropping the
     * reply target. With no reply target the text is posted as a top-level comment; otherwise the
     * target's id and parent id go with it. The result comes back as a ReplyEvent.
     */
    private void sendComment(String comment) {
        if (!CurrentAccount.getCurrent().hasYyuid()) {
            LoginActivity.start(getActivity());
        } else {
            if (!TextUtils.isEmpty(comment)) {
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.showDialog(getActivity());
                if (replyTarget == null) {
                    ApiRequests.sendReply(articleUrl, sessionId, contentKey, comment);
                } else {
                    ApiRequests.postReply(articleUrl, replyTarget.comment_id, replyTarget.comment_parent_id, sessionId, contentKey, comment);
                }
            }
            resetInput();
        }
    }

    /**
     * Scrolls so the item at the list offset, where the comments begin, sits at the top of the
     * view; the cast needs a LinearLayoutManager.
     */
    private void scrollToComments() {
        if (adapter != null) {
            int offset = getListOffset();
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(offset, 0);
        }
    }

    /**
     * Clears the draft and the reply target and hides the keyboard. The bar comes back only if
     * setFooterVisible last turned it on, and the comment box itself is not hidden here.
     */
    private void resetInput() {
        replyTarget = null;
        editText.setText(null);
        editText.requestFocus();
        hideKeyboard();
        if (footerVisible) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a focused view, which is why callers focus the comment box first.
     * toggleSoftInput flips the keyboard state, so calling it while the keyboard is up closes it.
     */
    private void showKeyboard() {
        Activity context = (Activity) getContext();
        if (context == null || context.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(context
                .getCurrentFocus().getWindowToken(), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        Activity context = (Activity) getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The comment being replied to; null means the next send is a top-level comment. A comment tap
     * sets it and resetInput clears it.
     */
    public Comment replyTarget;

    public CommentItemView.CommentClickListener commentClickListener = new CommentItemView.CommentClickListener() {
        @Override
        public void onCommentClick(Comment comment) {
            if (!CurrentAccount.getCurrent().hasYyuid()) {
                LoginActivity.start(getActivity());
            } else {
                replyTarget = comment;
                footerView.setVisibility(View.GONE);
                commentBoxLayout.setVisibility(View.VISIBLE);
                commentBoxLayout.requestFocus();
                // Skips the toggle when the keyboard is already up, because toggling would close
                // it.
                if (!keyboardShown) {
                    showKeyboard();
                }
            }

        }
    };
}
