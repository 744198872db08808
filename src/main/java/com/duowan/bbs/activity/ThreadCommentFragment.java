/*
 * Shows the comments under one floor (post) of a thread, pages more in from the server as the list
 * is scrolled, and lets the signed-in user comment on the post or reply to a comment. Requests go
 * out through BbsApi, and their results come back to the onEventMainThread handlers, so the
 * fragment stays registered on EventBus for as long as its view exists. The field replyCommentId
 * drives the input box, the hint, the draft key and the scroll target. Drafts are kept per post
 * and reply target in SharedPreferences. The list of comments is shared with the adapter, so every
 * change to it is followed by an adapter notification.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R2;
import com.duowan.bbs.adapter.ThreadAdapter2;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.ViewThreadVar.ForumComment;
import com.duowan.bbs.comm.ViewThreadVar.ForumComments;
import com.duowan.bbs.comm.ViewThreadVar.ForumPost;
import com.duowan.bbs.comm.ViewThreadVar.ForumThread;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetCommentResult;
import com.duowan.bbs.result.SendCommentResult;
import com.duowan.bbs.result.ZanResult;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Displays the comments for a floor (post) of a thread
 */
public class ThreadCommentFragment extends BaseFragment
{
    /**
     * Both are parsed from the JSON arguments in onCreate, and neither is null after onCreate
     * returns.
     */
    private ForumThread thread;
    private ForumPost post;
    /**
     * A value below zero means no reply is in progress and the comment box is hidden. Zero means a
     * reply to the post itself, and a positive value is the id of the comment being replied to.
     */
    private int replyCommentId;

    /**
     * The next page to request. It starts at 1 and moves forward only after a full page has come
     * back.
     */
    private int pageIndex;
    /**
     * This list is shared with the adapter, which reads it directly, so each add, insert or clear
     * here must be followed by an adapter notify call.
     */
    private ArrayList<ForumComment> comments;
    /**
     * The ids of the comments loaded from the server, used to drop repeats when later pages
     * overlap earlier ones. It is null until the first successful page-1 result.
     */
    private HashSet<Integer> loadedCommentIds;

    /**
     * These guard the scroll-triggered load: nothing new is requested while a load is running or
     * after a short page has shown the end.
     */
    private boolean loadingMore;
    private boolean noMoreComments;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThreadAdapter2 adapter;

    private View commentBox;
    private EditText commentEditText;
    private Button sendButton;
    /**
     * Updated from layout changes in onGlobalLayout, not from the input method itself.
     */
    private boolean keyboardShown;

    private ProgressDialogFragment progressDialog;

    /**
     * Create a new thread comment fragment (for viewing comments)
     * @param threadJson JSON string of thread data (ViewThreadVar.ForumThread)
     * @param postJson JSON string of floor (post) data (ViewThreadVar.ForumPost)
     * @return The new thread comment fragment.
     */
    public static ThreadCommentFragment newInstance(String threadJson, String postJson, int replyCommentId)
    {
        ThreadCommentFragment fragment = new ThreadCommentFragment();
        Bundle args = new Bundle();

        // The arguments are read back and parsed in onCreate, so the fragment can be recreated
        // from them.
        args.putString("thread", threadJson);
        args.putString("post", postJson);
        args.putInt("reply_comment_id", replyCommentId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();

        try
        {
            thread = gson.fromJson(getArguments().getString("thread"), ForumThread.class);
        }
        catch (JsonSyntaxException ex) { }

        try
        {
            post = new Gson().fromJson(getArguments().getString("post"), ForumPost.class);
        }
        catch (JsonSyntaxException ex) { }

        // A missing or malformed argument leaves the field null, because the parse exceptions
        // above are swallowed, and it ends up here.
        if (thread == null)
            throw new IllegalArgumentException("Invalid thread.");

        if (post == null)
            throw new IllegalArgumentException("Invalid post.");

        replyCommentId = getArguments().getInt("reply_comment_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R2.LayoutRes.thread_comment, container, false);

        ((SwipeBackView)rootView).setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener()
        {
            @Override
            public void onSwipeBack()
            {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R2.id.thread_comment_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshComments();
            }
        });

        recyclerView = (RecyclerView)rootView.findViewById(R2.id.thread_comment_recycler_view);
        // A touch on the list cancels any reply in progress and hides the keyboard. It returns
        // false so that the list still scrolls normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (replyCommentId >= 0)
                    {
                        replyCommentId = -1;
                        updateHint();
                    }

                    if (keyboardShown)
                        hideKeyboard();
                }

                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Loading is only considered once scrolling has settled, and never while a load is
                // running or after the last page has been reached.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || noMoreComments || loadingMore)
                    return;

                // Fires when the last adapter item is visible. For example, with 12 items, a last
                // visible position of 11 starts the next page and shows the loading footer.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1)
                {
                    loadingMore = true;
                    adapter.setFooter(true, null, null);
                    loadCommentPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
        });

        // Set toolbar back button
        rootView.findViewById(R2.id.thread_comment_toolbar_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        // Set toolbar title
        ((TextView)rootView.findViewById(R2.id.thread_comment_toolbar_title)).setText(post.number);

        commentBox = rootView.findViewById(R2.id.ll_comment_box);
        commentBox.setVisibility(View.GONE);

        commentEditText = (EditText)rootView.findViewById(R2.id.et_comment);
        commentEditText.addTextChangedListener(commentTextWatcher);
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    if (TextUtils.getTrimmedLength(commentEditText.getText()) > 0)
                        sendComment();
                    return true;
                }

                return false;
            }
        });

        sendButton = (Button)rootView.findViewById(R2.id.btn_comment);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendComment();
            }
        });

        // Detect if keyboard is shown
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect rectangle = new Rect();
                Activity activity = (Activity)getContext();

                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

                int screenHeight = rootView.getRootView().getHeight();
                // This treats the part of the root view that lies outside the visible window frame
                // as the keyboard. For example, with a 1920 px root and a visible frame of 0 to
                // 1000, the keypad is 920 px, which is more than 480, so the keyboard counts as
                // shown.
                int keypadHeight = screenHeight - (rectangle.bottom - rectangle.top);
                boolean oldKeyboardShown = keyboardShown;

                keyboardShown = keypadHeight > screenHeight / 4;

                // This acts only on the change from hidden to shown. Posting the scroll lets the
                // list lay out at its new, smaller height first.
                if (keyboardShown && !oldKeyboardShown && replyCommentId >= 0)
                {
                    // Scroll to reply comment when keyboard first shown
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollToReplyComment();
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        EventBus.getDefault().register(this);

        // Paging state is reset here, each time the view is created.
        pageIndex = 1;
        noMoreComments = false;
        loadingMore = false;
        // Comments that come embedded in the post are shown at once, before the first page
        // arrives. That page then replaces them.
        comments = new ArrayList<>();

        // Comments already included in the post
        if (post.comments != null && post.comments.list != null)
            comments.addAll(post.comments.list);

        // This stays null until a page-1 result succeeds. Later pages are only requested after
        // that, because pageIndex grows only after a successful page 1.
        loadedCommentIds = null;

        adapter = new ThreadAdapter2(getContext(), thread, post, comments, new ThreadAdapter2.PostActionListener()
        {
            @Override
            public void onReply(int commentId, int authorId, String author)
            {
                // A user who is not signed in is sent to the login screen instead of starting a
                // reply.
                if (!CurrentAccount.getCurrent().hasYyuid())
                {
                    hideKeyboard();
                    startActivity(LoginManager.getLoginIntent(getActivity()));
                }
                else
                {
                    // Replying to one's own comment cancels reply mode. A reply to the post itself
                    // (commentId 0) is allowed even for one's own post.
                    if (commentId > 0 && authorId == CurrentAccount.getCurrent().getUserId())
                    {
                        // Ignore if user is trying to reply to own comments
                        hideKeyboard();
                        replyCommentId = -1;
                        updateHint();
                    }
                    else
                    {
                        replyCommentId = commentId;
                        updateHint();
                        // This loads the draft for the new target, and it also focuses the box and
                        // brings up the keyboard or scrolls to the target.
                        restoreDraft();
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // This sets up the initial state of the box from the replyCommentId passed in.
        updateHint();

        // Restore draft
        recyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs 100 ms after view creation. For a reply target of -1 it just empties
                // the box.
                restoreDraft();
            }
        }, 100);

        // This requests the current page, which is page 1 at this point.
        loadCommentPage();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // This pairs with the register call in onViewCreated, so no results are delivered once the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    private void updateHint()
    {
        if (replyCommentId < 0)
        {
            commentBox.setVisibility(View.GONE);
        }
        else
        {
            commentBox.setVisibility(View.VISIBLE);

            String hint = "";

            // The hint is built from the list that is loaded now. If the target comment is not
            // loaded, the hint stays empty and shows only ":".
            if (replyCommentId > 0)
            {
                // Replying a comment, attempt to get user name
                for (ForumComment comment : comments)
                {
                    if (comment.id == replyCommentId)
                    {
                        hint = getString(R2.StringRes.thread_button_comment) + "#" + comment.author;
                        break;
                    }
                }
            }
            else
            {
                // Replying the post itself
                hint = post.number + "#" + post.author;
            }

            commentEditText.setHint(hint + ":");
        }
    }

    private void restoreDraft()
    {
        if (replyCommentId < 0)
        {
            commentEditText.setText("");
        }
        else
        {
            // The key combines post and target. For example, pid 10 replying to comment 55 gives
            // "pid-10-cid-55", and a reply to the post itself gives "pid-10-cid-0".
            String draft = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE).getString("pid-" + post.pid + "-cid-" + replyCommentId, "");
            commentEditText.setText(draft);
            commentEditText.setSelection(draft.length());
            commentEditText.requestFocus();

            // If the keyboard is already up, no layout change will trigger the scroll, so the
            // scroll is done directly here.
            if (keyboardShown)
                scrollToReplyComment();
            else
                showKeyboard();
        }
    }

    private void saveDraft()
    {
        if (replyCommentId >= 0)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE);
            String key = "pid-" + post.pid + "-cid-" + replyCommentId;
            // This is called on every text change through the watcher. The setText calls in
            // restoreDraft and clearDraft also pass through here.
            prefs.edit().putString(key, commentEditText.getText().toString()).apply();
        }
    }

    private void clearDraft()
    {
        if (replyCommentId >= 0)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE);
            String key = "pid-" + post.pid + "-cid-" + replyCommentId;
            // This must run while replyCommentId still names the target, or the wrong key is
            // removed.
            prefs.edit().remove(key).apply();
            commentEditText.setText("");
        }
    }

    private void scrollToReplyComment()
    {
        if (replyCommentId == 0)
        {
            // This converts 38 dp to pixels, rounding to the nearest value. For example, at
            // density 3.0 it gives 114 + 0.5, which truncates to 114 px.
            int padding = (int)(38 * getResources().getDisplayMetrics().density + 0.5f);
            layoutManager.scrollToPositionWithOffset(1, padding);
        }
        else if (replyCommentId > 0)
        {
            for (int i = 0; i < comments.size(); i++)
            {
                if (comments.get(i).id == replyCommentId)
                {
                    // The offset is the full list height, so the target item's top is placed at
                    // the bottom edge of the list, just above the keyboard. Nothing moves if the
                    // comment is not in the loaded list.
                    int padding = recyclerView.getHeight();
                    layoutManager.scrollToPositionWithOffset(i + 2, padding);
                    break;
                }
            }
        }
    }

    private TextWatcher commentTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Empty
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Send is enabled only when the text has non-whitespace content. The same trimmed
            // check guards the keyboard send action.
            sendButton.setEnabled(TextUtils.getTrimmedLength(commentEditText.getText()) > 0);
            saveDraft();
        }
    };

    private void sendComment()
    {
        hideKeyboard();

        if (!CurrentAccount.getCurrent().hasYyuid())
        {
            startActivity(LoginManager.getLoginIntent(getActivity()));
        }
        else
        {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.showDialog(getActivity());

            // The current replyCommentId is sent as the target: 0 for the post, or a comment id.
            SendCommentReq comment = new SendCommentReq(commentEditText.getText().toString(), post.tid, post.pid, replyCommentId);
            BbsApi.sendComment(comment);
        }
    }

    private void showKeyboard()
    {
        final Activity activity = (Activity)getContext();

        if (activity != null)
        {
            commentEditText.requestFocus();

            InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard()
    {
        final Activity activity = (Activity)getContext();

        if (activity != null)
        {
            commentEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        }
    }

    private void refreshComments()
    {
        // A refresh always asks for page 1. Its result replaces the whole list and resets the
        // paging position.
        BbsApi.getPostComments(post.tid, post.pid, 1, false);
    }

    private void loadCommentPage()
    {
        BbsApi.getPostComments(post.tid, post.pid, pageIndex, true);
    }

    public void onEventMainThread(ZanResult zanResult)
    {
        // The fragment reacts only to likes on its own thread. On the first floor the request pid
        // is 0, and on other floors it must equal this post's pid.
        if (getActivity() != null && zanResult.request.tid == post.tid && ((post.first == 1 && zanResult.request.pid == 0) || (post.first != 1 && zanResult.request.pid == post.pid)))
        {
            if (zanResult.isSuccess())
                adapter.markRecommended();
            else if (!zanResult.isDuplicate() && isResumed() && isVisible())
                ToastHelper.makeToast(getActivity(), "点赞失败", R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(SendCommentResult sendResult)
    {
        // Results for other posts are ignored, and their progress dialog is left alone.
        if (sendResult.request.tid != post.tid || sendResult.request.pid != post.pid)
            return;

        if (progressDialog != null)
        {
            progressDialog.dismissSafely();
            progressDialog = null;
        }

        if (sendResult.isSuccess())
        {
            ToastHelper.makeToast(getActivity(), "点评成功", R2.DrawableRes.pic_success, Toast.LENGTH_SHORT).show();

            if (post.comments == null)
                post.comments = new ForumComments();

            // The shared post object is updated in place so that the comment count shown by the
            // adapter rises.
            post.comments.count++;

            ForumComment newComment = new ForumComment();

            // The locally built comment has no server id, so it gets one from the uptime clock.
            // That id is truncated to an int.
            newComment.id = (int)SystemClock.uptimeMillis();
            newComment.comment = sendResult.request.message;
            newComment.authorid = sendResult.response.Variables.member_uid;
            newComment.author = sendResult.response.Variables.member_username;

            // For a reply, the replied-to user is copied from the target comment, but only when
            // that comment is in the loaded list.
            if (replyCommentId > 0)
            {
                for (ForumComment comment : comments)
                {
                    if (comment.id == replyCommentId)
                    {
                        newComment.replied_uid = comment.authorid;
                        newComment.replied_username = comment.author;
                        break;
                    }
                }
            }

            // The new comment goes at the front of the shared list, so the adapter is told about
            // an insert followed by changes to the items around it.
            comments.add(0, newComment);

            adapter.notifyItemInserted(1);

            if (comments.size() >= 2)
                adapter.notifyItemChanged(2);

            adapter.notifyItemChanged(0);

            // The draft is cleared before reply mode ends, because the draft key depends on
            // replyCommentId. Then the box is hidden and emptied.
            clearDraft();
            replyCommentId = -1;
            updateHint();
            restoreDraft();
        }
        else
        {
            // A message from the server is preferred. The generic toast is shown only for a
            // transport error, and otherwise nothing is shown.
            if (sendResult.response != null && sendResult.response.Message != null && sendResult.response.Message.messagestr != null)
                ToastHelper.makeToast(getActivity(), sendResult.response.Message.messagestr, R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
            else if (sendResult.error != null)
                ToastHelper.makeToast(getActivity(), "点评失败", R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(GetCommentResult commentResult)
    {
        if (commentResult.request.tid != post.tid || commentResult.request.pid != post.pid)
            return;

        // This drops results for pages other than the current one. Page 1 is always accepted,
        // since a refresh can arrive at any time.
        if (commentResult.request.pageIndex != pageIndex && commentResult.request.pageIndex != 1)
            return;

        // Only a page-1 request can come from the pull-to-refresh gesture, so only its result
        // stops the spinner.
        if (commentResult.request.pageIndex == 1)
            refreshLayout.setRefreshing(false);

        if (!commentResult.isSuccess())
        {
            loadingMore = false;

            // On failure the footer offers a retry, which requests the same pageIndex again.
            adapter.setFooter(false, getString(R2.StringRes.load_retry), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadingMore = true;
                    adapter.setFooter(true, null, null);
                    loadCommentPage();
                }
            });
        }
        else
        {
            // The paging position follows the page that arrived, so a page-1 refresh rewinds it to
            // 1.
            pageIndex = commentResult.request.pageIndex;

            if (pageIndex == 1)
            {
                // Replace all
                int prevSize = adapter.getItemCount();

                comments.clear();
                // The seen-id set is rebuilt from scratch on every page-1 result.
                loadedCommentIds = new HashSet<>();

                if (commentResult.response.Variables.list != null)
                {
                    comments.addAll(commentResult.response.Variables.list);

                    for (ForumComment comment : commentResult.response.Variables.list)
                        loadedCommentIds.add(comment.id);
                }

                adapter.notifyDataSetChanged();
            }
            else
            {
                // Load next page
                int prevSize = comments.size();

                if (commentResult.response.Variables.list != null)
                {
                    for (ForumComment comment : commentResult.response.Variables.list)
                    {
                        // Skip comments that were already loaded
                        if (loadedCommentIds.add(comment.id))
                            comments.add(comment);
                    }

                    // The insert is notified after the existing rows. For example, with 20
                    // comments and 7 new ones, it notifies 7 items starting at position 21.
                    if (comments.size() - prevSize > 0)
                        adapter.notifyItemRangeInserted(1 + prevSize, comments.size() - prevSize);
                }
            }

            loadingMore = false;

            // A full page means more may follow. For example, with a perpage of 20, a page of 20
            // moves to the next page, while a page of 7, or an empty page, marks the end.
            if (commentResult.response.Variables.list != null && commentResult.response.Variables.list.size() == commentResult.response.Variables.perpage)
            {
                ++pageIndex;
                noMoreComments = false;
                adapter.setFooter(false, null, null);
            }
            else
            {
                noMoreComments = true;
                adapter.setFooter(false, null, null);
            }
        }
    }
}
