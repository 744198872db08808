/*
 * Shows one comment thread, the parent comment followed by its replies, with a reply box in the
 * list footer. The arguments are read in onAttach, loadData asks ApiRequests for the thread, and
 * the results come back through the onEventMainThread handlers, which fill the adapter. Tapping a
 * row stores it in replyingTo and opens the box. sendComment posts the reply, and a successful
 * ReplyEvent inserts the new comment locally. A layout listener tracks whether the soft keyboard
 * is open, and closing it or tapping the overlay clears the reply state.
 */
package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.dwcr.R;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;

import java.util.ArrayList;

public class CommentFragment extends RecyclerViewFragment {

    /**
     * Id of the thread's parent comment. It is used as both target and parent id when no row was
     * picked, and as the parent id of every locally inserted reply.
     */
    private String commentId;
    private String articleUrl;

    private String sessionId;
    private String contentKey;

    private String flagId;

    private View commentBoxLayout;
    private EditText commentBoxEdit;
    private TextView commentBoxSend;
    private ProgressDialogFragment progressDialog;

    /**
     * Comment picked from the list. Null means the reply goes to the thread parent.
     * resetReplyState clears it.
     */
    private Comment replyingTo;
    /**
     * Result of the last height check in the layout listener. The row click listener reads it so
     * it does not open an already open keyboard.
     */
    private boolean keyboardVisible;

    public static CommentFragment newInstance(Bundle args) {
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the five string arguments by key. Without a bundle they stay null and are passed on
     * as null to the requests.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            commentId = getArguments().getString("comment_id");
            articleUrl = getArguments().getString("article_url");
            sessionId = getArguments().getString("session_id");
            contentKey = getArguments().getString("content_key");
            flagId = getArguments().getString("flag_id");
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Forces the footer visible. A failed thread load hides it again.
        footerLayout.setVisibility(View.VISIBLE);
        LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_box, footerLayout, true);
        commentBoxLayout = footerLayout.findViewById(R.id.comment_box_layout);
        commentBoxSend = (TextView) footerLayout.findViewById(R.id.comment_box_send);
        commentBoxSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentBoxEdit.getText().toString();
                sendComment(text);
            }
        });
        // Found after the send listener is attached, which is fine because the listener only reads
        // it when clicked.
        commentBoxEdit = (EditText) footerLayout.findViewById(R.id.comment_box_edit);
        commentBoxEdit.setHintTextColor(getResources().getColor(R.color.comment_box_hint_color));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayLayout.setBackgroundResource(R.color.popup_mask);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReplyState();
            }
        });

        // Runs on every layout pass of the view tree, so the keyboard state is recomputed whenever
        // the window resizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = commentBoxLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                boolean wasKeyboardVisible = keyboardVisible;
                // The keyboard counts as open when it takes more than a quarter of the root
                // height. Example: root 1920 and visible frame 0..1000 gives 920 > 480, so open. A
                // frame of 60..1920 gives 60, so closed.
                keyboardVisible = keypadHeight > screenHeight / 4;
                // Resets only on an open-to-closed transition. Dismissing the keyboard therefore
                // drops both the reply target and the typed text.
                if (!keyboardVisible && wasKeyboardVisible) {
                    resetReplyState();
                }
                overlayLayout.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new CommentAdapter();
    }

    @Override
    public void loadData(int page, boolean refresh) {
        // The page number is ignored because the whole thread is fetched at once. The result
        // arrives as a GetCommentReplyEvent.
        ApiRequests.loadCommentReplies(articleUrl, commentId, flagId, refresh);
    }

    /**
     * Logged-out users are sent to login and nothing is reset. Empty text sends nothing but still
     * resets the state. Without a target, commentId is passed as both the comment id and the
     * parent id. With a target, its own id and parent id are used.
     */
    private void sendComment(String text) {
        if (!CurrentAccount.getCurrent().hasYyuid()) {
            LoginActivity.start(getActivity());
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            // Kept in a field so the ReplyEvent handler can dismiss it.
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.showDialog(getActivity());
            if (replyingTo == null) {
                ApiRequests.postReply(articleUrl, commentId, commentId, sessionId, contentKey, text);
            } else {
                ApiRequests.postReply(articleUrl, replyingTo.comment_id, replyingTo.comment_parent_id,
                        sessionId, contentKey, text);
            }
        }
        resetReplyState();
    }

    private void resetReplyState() {
        replyingTo = null;
        commentBoxEdit.setText(null);
        hideKeyboard();
    }

    /**
     * Needs a focused view for its window token and returns silently without one.
     */
    private void showKeyboard() {
        Activity activity = ((Activity) getContext());
        if (activity == null || activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        Activity activity = ((Activity) getContext());
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Ignored once the fragment has no activity. On success the parent goes at index 0 and the
     * replies follow, matching the indentation rule in bindItem.
     */
    public void onEventMainThread(GetCommentReplyEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            GetCommentReplyEvent.ReplyData data = event.rsp.data;
            ArrayList<Comment> comments = new ArrayList<>();
            comments.add(data.parent);
            if (data.reply != null && data.reply.size() > 0) {
                comments.addAll(data.reply);
            }
            onDataLoaded(true, comments, false, 1, 1);
        } else {
            // Hides the footer so no reply box shows for a thread that failed to load.
            footerLayout.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }

    /**
     * On failure shows the server message. On success rsp.data is applied as a delta to the
     * matching row.
     */
    public void onEventMainThread(ZanEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (!event.isSuccess()) {
            ToastHelper.makeText(getActivity(), event.rsp.msg, Toast.LENGTH_SHORT).show();
        } else {
            updateZanState(event.req.mCommentId, event.rsp.data);
        }
    }

    public void onEventMainThread(ReplyEvent event) {
        if (getActivity() == null) {
            return;
        }
        // The dialog is dismissed whether or not the post succeeded, and allowing state loss lets
        // this still run after the state is saved.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        if (!event.isSuccess()) {
            ToastHelper.makeText(getActivity(), event.rsp.msg, Toast.LENGTH_SHORT).show();
        } else {
            // Builds the new reply from the response and the current account instead of reloading
            // the thread.
            Comment comment = new Comment();
            comment.comment_id = event.rsp.data.cid;
            comment.comment_parent_id = commentId;
            comment.contents = event.rsp.data.content;
            // Stored in seconds, because bind multiplies created by 1000.
            comment.created = System.currentTimeMillis() / 1000L;
            comment.username = event.rsp.data.username;
            comment.user_img_center = BbsUtils.avatarUrl(
                    CurrentAccount.getCurrent().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            adapter.insertItem(1, comment); // 插入在父评论之后
            ToastHelper.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 原地改变点赞数值
     */
    public void updateZanState(String commentId, int val) {
        // A linear scan that updates only the first row whose id matches, ignoring case. The vote
        // is clamped at zero. Example: vote 0 and val -1 gives -1, which becomes 0. is_zan takes
        // val itself, and bind treats only 1 as liked.
        int n = adapter.getItemCount();
        for (int i = 0; i < n; i++) {
            Comment comment = ((Comment) adapter.getItem(i));
            if (comment != null && commentId.equalsIgnoreCase(comment.comment_id)) {
                comment.vote += val;
                comment.is_zan = val;
                if (comment.vote < 0) {
                    comment.vote = 0;
                }
                adapter.setItem(i, comment);
                break;
            }
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        CommentItemView commentItemView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentItemView = (CommentItemView) itemView.findViewById(R.id.comment_item_view);
        }
    }

    class CommentAdapter extends LoadMoreAdapter<Comment, CommentViewHolder> {

        public CommentAdapter() {
            super(R.layout.item_view_reply_list, CommentViewHolder.class);
        }

        @Override
        public void bindItem(CommentViewHolder holder, final Comment item, final int position) {
            // Index 0 is the thread parent and stays unindented. Every later row is a reply and
            // gets indented.
            holder.commentItemView.setIndented(position > 0 ? true : false);
            holder.commentItemView.bind(item, articleUrl, sessionId, contentKey, flagId, itemClickListener);
        }
    }

    /**
     * Logged-out users go to login. Otherwise it stores the target, shows the footer and the box,
     * and focuses the box so showKeyboard has a focused view to use.
     */
    private CommentItemView.CommentClickListener itemClickListener = new CommentItemView.CommentClickListener() {
        @Override
        public void onCommentClick(Comment comment) {
            if (!CurrentAccount.getCurrent().hasYyuid()) {
                LoginActivity.start(getActivity());
                return;
            }
            replyingTo = comment;
            footerLayout.setVisibility(View.VISIBLE);
            commentBoxLayout.setVisibility(View.VISIBLE);
            commentBoxLayout.requestFocus();

            if (!keyboardVisible) {
                showKeyboard();
            }
        }
    };
}
