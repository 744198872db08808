/*
 * Shows one forum thread as a paged, endlessly scrolling list of posts, and handles replying,
 * favouriting, author and order filters and sharing. Each page is requested through
 * BbsApi.getThreadPosts, and the answer comes back as a ViewThreadResult through EventBus, so the
 * fragment registers before the first request and unregisters when its view is destroyed. The
 * loaded posts, the postIds set that drops duplicates and the pageOffsets list of cumulative page
 * ends form one state shared by the scroll listener, the loaders and the result handler. firstPage
 * and nextPage mark the loaded page range, which grows at either end. Each filter change clears
 * that state and reloads from the first page.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.FavorThreadResult;
import com.duowan.bbs.result.SendReplyResult;
import com.duowan.bbs.result.UploadAttachResult;
import com.duowan.bbs.result.ViewThreadResult;
import com.duowan.bbs.result.ZanResult;
import com.duowan.bbs.widget.CommentView;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

/**
 * Fragment for one thread. Adapter positions are post indexes plus one, because one leading item
 * sits before the posts, so every notify and scroll call below adds 1 to a post index.
 */
public class ThreadFragment extends BaseFragment {

    /**
     * Stores the thread id and an optional post id in the arguments. onCreate reads them back, and
     * a non-zero pid makes the first request jump to the page holding that post.
     */
    public static ThreadFragment newInstance(int tid, int pid) {
        ThreadFragment fragment = new ThreadFragment();
        Bundle args = new Bundle();
        args.putInt("tid", tid);
        args.putInt("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the comment panels before leaving, so that no open panel is left behind when the
     * swipe-back gesture goes back.
     */
    private SwipeBackView.OnSwipeBackListener mOnSwipeBackListener = new SwipeBackView.OnSwipeBackListener() {
        @Override
        public void onSwipeBack() {
            commentView.hidePanels();
            getActivity().onBackPressed();
        }
    };

    //当前帖子
    private ViewThreadVar.ForumThread thread;

    //楼层列表，sub type:ViewThreadVar.ForumPost
    private ArrayList<ViewThreadVar.ForumPost> posts;
    //楼层id集合，用于去重
    private HashSet<Integer> postIds;
    //每页的末尾位置
    private ArrayList<Integer> pageOffsets;

    //加载状态
    private int loadState;
    //加载中
    private static final int LOADSTATE_LOADING = 1;
    //正常浏览
    private static final int LOADSTATE_NORMAL = 2;
    //加载失败
    private static final int LOADSTATE_ERROR = 3;

    private LoadDataStateView stateView;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the thread and the post list that the adapter draws. The handlers set its fields and
     * then call the matching notify method, so the two must change together.
     */
    private ThreadAdapter adapter;
    private ThreadAdapter.ThreadData adapterData;

    private View authorButton;
    private View collectButton;
    private View moreButton;
    private CommentView commentView;
    /**
     * Kept so that opening the menu again first dismisses the popup still showing.
     */
    private ThreadPopupMenu moreMenu;
    /**
     * Shown while a reply is being sent. The upload-failure handler and the reply-result handler
     * dismiss it.
     */
    private ProgressDialogFragment progressDialog;

    //帖子id
    private int threadId;
    //强制跳转的帖子id
    private int postId;
    //板块id
    private int forumId;
    //起始楼层id
    private int startPid;
    //作者id筛选
    private int authorFilterId;
    //顺序筛选
    private boolean reverseOrder;
    //编辑后需要刷新的楼层id
    private int quotePid;

    //起始页数
    private int firstPage;
    //下一个需要加载的页数
    private int nextPage;
    //当前浏览的页数
    private int currentPage;
    //总页数
    private int totalPages;
    //是否有更多下一页的数据
    private boolean hasMoreNext;
    //正在加载下一页的数据
    private boolean loadingNext;
    //是否有更多上一页的数据
    private boolean hasMorePrev;
    //正在加载上一页的数据
    private boolean loadingPrev;
    //编辑的是主楼，需要刷新帖子信息
    private boolean jumpToPost;

    /**
     * Delay in milliseconds before deferred page loads, taken from the platform's medium animation
     * duration.
     */
    private int mediumAnimTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        threadId = getArguments().getInt("tid");
        postId = getArguments().getInt("pid");
        // Read once here and used as the delay for the postDelayed calls below.
        mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is a SwipeBackView, and the cast relies on that.
        View view = inflater.inflate(R.layout.thread, container, false);
        ((SwipeBackView) view).setOnSwipeBackListener(mOnSwipeBackListener);

        stateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        // Retry after the first load failed. startPid is left unchanged, so a jump to a given post
        // is tried again too.
        stateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadState = LOADSTATE_LOADING;
                refreshView();
                loadPage(nextPage);
            }
        });
        contentView = view.findViewById(R.id.thread_content);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_refresh_layout);
        // Pull-to-refresh clears the jump target and reloads page 1 with fresh false. refreshView
        // enables it only while the loaded range starts at page 1, so the result replaces the
        // whole list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPid = 0;
                loadPageAt(1, false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.thread_recycler_view);
        // Any touch on the list closes open comment panels. Returning false lets the RecyclerView
        // still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!commentView.isPanelsClosed()) {
                    commentView.hidePanels();
                }
                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // onScrolled keeps the page indicator in step with the first visible post. Loading more
        // waits until scrolling stops, which avoids a request for every scroll frame.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                syncCurrentPage();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (loadState == LOADSTATE_NORMAL) {
                        loadMoreIfNeeded();
                    }
                }
            }
        });

        // The adapter shares this holder, so later assignments to adapterData.thread and
        // adapterData.posts are what it displays.
        adapterData = new ThreadAdapter.ThreadData();
        adapter = new ThreadAdapter(getActivity(), adapterData);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.thread_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hidePanels();
                getActivity().onBackPressed();
            }
        });
        authorButton = view.findViewById(R.id.thread_toolbar_author);
        authorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hidePanels();
                if (loadState != LOADSTATE_NORMAL) {
                    return;
                }
                if (thread == null || posts == null) {
                    return;
                }

                //仅看/全部筛选
                startPid = 0;

                // Toggles between showing only the thread author's posts and showing all posts.
                // authorFilterId goes into every request and is also checked when results arrive,
                // so answers to the old filter are dropped.
                if (authorFilterId == 0) {
                    try {
                        authorFilterId = thread.authorid;
                    } catch (NumberFormatException ne) {
                        return;
                    }
                } else {
                    authorFilterId = 0;
                }

                //清理数据
                firstPage = 1;
                // Resets paging to a fresh first page. Setting loadingNext to true keeps
                // loadMoreIfNeeded from sending a second request while this one is pending.
                nextPage = 1;
                currentPage = 1;
                totalPages = 1;
                hasMoreNext = true;
                loadingNext = true;
                hasMorePrev = false;
                loadingPrev = false;

                // Clearing the list, not replacing it, keeps the adapter's reference valid. An
                // empty posts list also makes the result handler take its rebuild branch.
                posts.clear();
                postIds.clear();
                pageOffsets.clear();

                adapter.notifyDataSetChanged();
                adapter.setBottomFooter(true, null, null);
                adapter.setTopFooter(false, false, null, null);
                layoutManager.scrollToPositionWithOffset(0, 0);
                refreshView();
                loadPage(nextPage);
            }
        });
        collectButton = view.findViewById(R.id.thread_toolbar_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hidePanels();
                if (loadState != LOADSTATE_NORMAL) {
                    return;
                }
                if (thread == null) {
                    return;
                }

                // Favouriting needs a logged-in account with a Yy uid. Without one, the login
                // screen opens instead.
                if (!CurrentAccount.getCurrent().hasYyuid()) {
                    startActivity(LoginManager.getLoginIntent(getActivity()));
                    return;
                }

                // Passes false when the thread is already favoured and true otherwise.
                // favour_status changes only after FavorThreadResult arrives, from its
                // request.favor flag.
                if (thread.favour_status != 0) {
                    BbsApi.removeFavorite(threadId, false);
                } else {
                    BbsApi.removeFavorite(threadId, true);
                }
                refreshView();
            }
        });
        moreButton = view.findViewById(R.id.thread_toolbar_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState != LOADSTATE_NORMAL) {
                    return;
                }

                // Unlike the other toolbar buttons, the panels stay open when the click is ignored
                // during loading.
                commentView.hidePanels();
                showMoreMenu();
            }
        });

        commentView = (CommentView) view.findViewById(R.id.comment_view);
        commentView.setOnCommentListener(new CommentView.OnCommentListener() {
            @Override
            public void onCommentClick() {
                // Sending a reply needs login. With pictures selected they are uploaded first, and
                // the upload callback passes the attachment paths on to sendReply. Without
                // pictures the reply is sent at once.
                if (!CurrentAccount.getCurrent().hasYyuid()) {
                    startActivity(LoginManager.getLoginIntent(getActivity()));
                } else {
                    progressDialog = ProgressDialogFragment.newInstance();
                    progressDialog.showDialog(ThreadFragment.this.getActivity());
                    ArrayList<ImageItem> picList = commentView.getSelectedPicList();
                    if (picList != null && picList.size() > 0) {
                        BbsApi.uploadImages(picList, new BbsApi.Callback<UploadAttachResult>() {
                            @Override
                            public void onResult(UploadAttachResult result) {
                                // The upload callback goes into the same handler as the EventBus
                                // event, so the success and failure handling lives in one place.
                                onEventMainThread(result);
                            }
                        });
                    } else {
                        sendReply(null);
                    }
                }
            }
        });
        // Jumps straight to a page chosen in the comment view. The list is cleared and loading
        // restarts at that page, with no earlier pages loaded.
        commentView.setOnSelectPageListener(new CommentView.OnSelectPageListener() {
            @Override
            public void onPageSelected(int page) {
                if (loadState != LOADSTATE_NORMAL) {
                    return;
                }
                if (thread == null || posts == null) {
                    return;
                }

                // Example: choosing page 3 adds two zero entries below, so the index of
                // pageOffsets still equals page minus one until page 3's end count is added.
                startPid = 0;
                //清理数据
                firstPage = page;
                nextPage = page;
                currentPage = page;
                hasMoreNext = true;
                loadingNext = true;
                hasMorePrev = false;
                loadingPrev = false;

                posts.clear();
                postIds.clear();
                pageOffsets.clear();

                for (int i = 0; i < page - 1; i++) {
                    pageOffsets.add(Integer.valueOf(0));
                }

                adapter.notifyDataSetChanged();
                adapter.setBottomFooter(true, null, null);
                adapter.setTopFooter(false, false, null, null);
                layoutManager.scrollToPositionWithOffset(0, 0);
                refreshView();
                // totalPages is not reset here. It keeps its last value until the new result sets
                // it.
                loadPage(nextPage);
            }
        });

        return view;
    }

    /**
     * Sends the comment text with the current forum and thread ids. attachs is null when no
     * pictures were uploaded. The answer comes back as SendReplyResult.
     */
    private void sendReply(ArrayList<String> attachs) {
        String message = commentView.getText().toString();
        BbsApi.sendReply(new SendReplyReq(message, forumId, threadId, attachs));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts each view in the loading state, so a failed first load shows the error view
        // instead of a retry footer.
        loadState = LOADSTATE_LOADING;

        //清理数据
        forumId = 0;
        // The pid argument becomes the first request's jump target. Every later load sets startPid
        // to 0.
        startPid = postId;
        authorFilterId = 0;
        reverseOrder = false;

        firstPage = 1;
        nextPage = 1;
        currentPage = 1;
        totalPages = 1;
        hasMoreNext = true;
        loadingNext = false;
        hasMorePrev = false;
        loadingPrev = false;

        // posts, postIds and pageOffsets stay null until the first successful result builds them.
        // The handlers test posts for null before using the list.
        thread = null;
        posts = null;
        postIds = null;
        pageOffsets = null;

        refreshView();
        // Registering before the first request makes sure its result event can be delivered here.
        EventBus.getDefault().register(this);
        loadPage(nextPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, results that arrive late are no longer delivered to a fragment without a
        // view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The selected_pic extra holds the pictures picked for the reply, which are handed to
            // the comment view.
            if (requestCode == 1001) {
                ArrayList<ImageItem> picList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                commentView.setSelectedPics(picList);
            } else if (requestCode == 1002) {
                GetFriendVar.FriendItem friend = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                commentView.mentionFriend(friend);
            } else if (requestCode == 1003) {
                loadState = LOADSTATE_NORMAL;
                refreshView();

                // Without data, first is taken as true and quotePid as 0, so page 1 is reloaded.
                boolean first = data == null ? true : data.getIntExtra("first", 0) != 0;
                quotePid = data == null ? 0 : data.getIntExtra("pid", 0);

                // jumpToPost tells the edit handler to replace the thread info as well as the
                // post.
                if (first) {
                    jumpToPost = true;
                    requestPage(1, false, true);
                } else {
                    jumpToPost = false;
                    if (posts != null && quotePid > 0) {
                        // Finds the edited post's index. If the post is not in the list, the index
                        // ends at posts.size().
                        int index = 0;
                        Iterator<ViewThreadVar.ForumPost> iter = posts.iterator();
                        while (iter.hasNext()) {
                            if (iter.next().pid != quotePid) {
                                index++;
                            } else {
                                break;
                            }
                        }
                        // Maps the post index to a page: the first page whose end count is greater
                        // than the index. Example: offsets [20, 40, 55] and index 25 give entry 1,
                        // so page 2. A missing post (index 55) runs past the end and is clamped to
                        // page 3.
                        int page = 0;
                        for (; page < pageOffsets.size(); page++) {
                            if (index < pageOffsets.get(page)) {
                                break;
                            }
                        }
                        // The upper clamp covers an index beyond every page end. The lower clamp
                        // gives page 1 when pageOffsets is empty.
                        page = Math.min(page + 1, pageOffsets.size());
                        page = Math.max(page, 1);
                        requestPage(page, false, true);
                    }
                }
            }
        }
    }

    /**
     * Loads the next page when the last item is visible, and the previous page when the first item
     * is visible. The loading flags keep a page from being requested again while its request is
     * pending.
     */
    private void loadMoreIfNeeded() {
        if (hasMoreNext && !loadingNext) {
            // adapter.getItemCount() minus 1 is the last adapter position, so this fires once the
            // list is scrolled to its end.
            if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                startPid = 0;
                loadingNext = true;
                adapter.setBottomFooter(true, null, null);
                loadPage(nextPage);
            }
        }
        if (hasMorePrev && !loadingPrev) {
            // Position 0 is the leading item just above the earliest loaded post.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                startPid = 0;
                loadingPrev = true;
                adapter.setTopFooter(true, true, null, null);
                // The previous page is loaded with fresh false. The result is recognised as
                // backward because it equals max(firstPage - 1, 1).
                loadPageAt(Math.max(firstPage - 1, 1), false);
            }
        }
    }

    /**
     * Loads with fresh true. Retries, filter changes and forward paging use this.
     */
    private void loadPage(int page) {
        loadPageAt(page, true);
    }

    /**
     * fresh is passed on to BbsApi unchanged. Pull-to-refresh, previous-page loads and the reply
     * refresh pass false.
     */
    private void loadPageAt(int page, boolean fresh) {
        requestPage(page, fresh, false);
    }

    /**
     * Every request carries the current thread, jump target, author filter and order. The result
     * handler compares these with the current fields to drop stale results.
     */
    private void requestPage(int page, boolean fresh, boolean loadAfterEdit) {
        BbsApi.getThreadPosts(threadId, startPid, authorFilterId, reverseOrder, page, fresh, loadAfterEdit);
    }

    /**
     * Works out the page of the first visible post from pageOffsets, in the same way as the edit
     * lookup, and updates the toolbar only when the page changed.
     */
    private void syncCurrentPage() {
        // Subtracts the leading adapter item to get a post index. The result never goes below 0.
        int offset = Math.max(layoutManager.findFirstVisibleItemPosition() - 1, 0);
        int page = 0;
        for (; page < pageOffsets.size(); page++) {
            if (offset < pageOffsets.get(page)) {
                break;
            }
        }
        // Example: offsets [0, 0, 20] with the first visible post at index 5 give page 3, because
        // the zero entries of unloaded earlier pages are skipped.
        page = Math.min(page + 1, pageOffsets.size());
        page = Math.max(page, 1);

        if (currentPage != page) {
            currentPage = page;
            refreshView();
        }
    }

    /**
     * Merges one page result into the list. Edit reloads replace a single post. Other results
     * either rebuild the list, prepend an earlier page or append a later page, and then the paging
     * flags and footers are updated.
     */
    public void onEventMainThread(ViewThreadResult result) {
        // Edit reloads skip the stale-request check below and change only the post whose pid
        // equals quotePid.
        if (result.request.loadAfterEdit) {
            if (result.isSuccess() && posts != null && posts.size() > 0) {
                int index = 0;
                Iterator<ViewThreadVar.ForumPost> iter = posts.iterator();
                while (iter.hasNext()) {
                    if (iter.next().pid != quotePid) {
                        index++;
                    } else {
                        break;
                    }
                }

                // The index reaches posts.size() when the edited post is not in the list. In that
                // case nothing changes.
                if (index >= 0 && index < posts.size()) {
                    for (ViewThreadVar.ForumPost item : result.response.Variables.postlist) {
                        if (item.pid == quotePid) {
                            posts.set(index, item);
                            break;
                        }
                    }
                    if (jumpToPost) {
                        thread = result.response.Variables.thread;
                        adapterData.thread = thread;
                    }
                    adapterData.posts = posts;

                    // The post is redrawn and scrolled to the top. If the reloaded page does not
                    // contain it, the old post object is kept but still redrawn.
                    adapter.notifyItemChanged(index + 1);
                    layoutManager.scrollToPositionWithOffset(index + 1, 0);
                    return;
                }
            }
        } else {
            // Drops results of requests made with a thread, jump target, author filter or order
            // that is no longer current, for example from before a filter toggle.
            if (!(result.request.tid == threadId
                    && result.request.quoteReplyNoticePid == startPid
                    && result.request.author == authorFilterId
                    && result.request.reverseRead == reverseOrder)) {
                return;
            }

            // backward matches a previous-page load or pull-to-refresh. With firstPage 1 the
            // backward page is 1 itself. forward matches the pending next page or any jump
            // request. Any other page is a stale result and is ignored.
            boolean backward = result.request.quoteReplyNoticePid == 0 && result.request.pageIndex == Math.max(firstPage - 1, 1);
            boolean forward = result.request.quoteReplyNoticePid != 0 || result.request.pageIndex == nextPage;
            if (!(backward || forward)) {
                return;
            }

            // Only jump loads and backward or refresh loads can show the refresh spinner, so only
            // these stop it.
            if (result.request.quoteReplyNoticePid != 0 || result.request.pageIndex == Math.max(firstPage - 1, 1)) {
                refreshLayout.setRefreshing(false);
            }

            // Any server message is shown first. A missing thread then closes the activity, and
            // other failures depend on whether content is already shown.
            if (!result.isSuccess()) {
                if (result.response != null
                        && result.response.Message != null
                        && !TextUtils.isEmpty(result.response.Message.messagestr)) {
                    ToastHelper.makeText(getActivity(), result.response.Message.messagestr, Toast.LENGTH_SHORT).show();
                }

                if (result.response != null
                        && result.response.Message != null
                        && "thread_nonexistence".equals(result.response.Message.messageval)) {
                    getActivity().finish();
                } else if (loadState == LOADSTATE_LOADING) {
                    loadState = LOADSTATE_ERROR;
                    refreshView();
                } else if (loadState == LOADSTATE_NORMAL) {
                    // A failed previous page turns the top footer into a retry button. Any other
                    // failure turns the bottom footer into one. Both clear the has-more flag, so
                    // scrolling does not request the page again by itself.
                    if (firstPage > 1 && result.request.pageIndex == firstPage - 1) {
                        hasMorePrev = false;
                        loadingPrev = false;
                        adapter.setTopFooter(true, false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingPrev = true;
                                adapter.setTopFooter(true, true, null, null);
                                loadPageAt(Math.max(firstPage - 1, 1), false);
                            }
                        });
                    } else {
                        hasMoreNext = false;
                        loadingNext = false;
                        adapter.setBottomFooter(false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingNext = true;
                                adapter.setBottomFooter(true, null, null);
                                loadPage(nextPage);
                            }
                        });
                    }
                    refreshView();
                }
            } else {
                // forumId is taken from every successful page and used by sendReply.
                loadState = LOADSTATE_NORMAL;
                forumId = result.response.Variables.fid;

                int requestPage;
                // A jump request names a post, not a page, so the page actually returned comes
                // from jump_quote_reply_current_page.
                if (result.request.quoteReplyNoticePid != 0) {
                    requestPage = result.response.Variables.jump_quote_reply_current_page;
                } else {
                    requestPage = result.request.pageIndex;
                }
                totalPages = result.response.Variables.totalpage;

                // The list is rebuilt when the first page is loaded while firstPage is 1 (initial
                // load or refresh), for any jump, and when there are no posts yet. The last case
                // covers every filter change, page pick or retry after the list was cleared.
                if ((requestPage == 1 && firstPage == 1)
                        || result.request.quoteReplyNoticePid != 0
                        || posts == null
                        || posts.size() == 0) {

                    thread = result.response.Variables.thread;

                    posts = new ArrayList<>();
                    postIds = new HashSet<>();

                    if (result.response.Variables.postlist != null) {
                        posts.addAll(result.response.Variables.postlist);
                        for (ViewThreadVar.ForumPost item : result.response.Variables.postlist) {
                            postIds.add(item.pid);
                        }
                    }

                    firstPage = requestPage;
                    // nextPage is clamped to totalPages, so on the last page it equals
                    // requestPage. Loading it again then re-fetches that page to pick up new
                    // replies.
                    nextPage = Math.min(requestPage + 1, totalPages);
                    currentPage = requestPage;

                    // Example: a jump landing on page 3 with 20 posts gives [0, 0, 20], which
                    // keeps the page indexes in step with page numbers.
                    pageOffsets = new ArrayList<>();
                    for (int i = 0; i < requestPage - 1; i++) {
                        pageOffsets.add(Integer.valueOf(0));
                    }
                    pageOffsets.add(Integer.valueOf(posts.size()));

                    adapterData.thread = thread;
                    adapterData.posts = posts;

                    adapter.notifyDataSetChanged();
                    // The scroll position is kept when the user had scrolled into the posts.
                    // Otherwise the view goes to the first post at position 1.
                    int targetPosition = layoutManager.findFirstVisibleItemPosition();
                    int targetOffset = 0;
                    if (targetPosition >= 1) {
                        if (layoutManager.getChildCount() > 0) {
                            targetOffset = layoutManager.getChildAt(0).getTop();
                        } else {
                            targetOffset = 0;
                        }
                    } else {
                        targetPosition = 1;
                        targetOffset = 0;
                    }
                    // For a jump, the view goes to the target post when it is in the returned
                    // page.
                    if (result.request.quoteReplyNoticePid != 0) {
                        int index = 0;
                        for (; index < posts.size(); index++) {
                            if (posts.get(index).pid == result.request.quoteReplyNoticePid) {
                                break;
                            }
                        }
                        if (index < posts.size()) {
                            targetPosition = index + 1;
                            targetOffset = 0;
                        }
                    }
                    layoutManager.scrollToPositionWithOffset(targetPosition, targetOffset);
                    // Checks the edges again after the layout settles, so a page that does not
                    // fill the screen still triggers the next or previous load.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreIfNeeded();
                        }
                    }, mediumAnimTime);
                } else {
                    // Prepends the page just before firstPage. Posts already present (by pid) are
                    // skipped.
                    if (requestPage == firstPage - 1) {
                        int totalDiffs = 0;
                        if (result.response.Variables.postlist != null) {
                            ArrayList<ViewThreadVar.ForumPost> diffs = new ArrayList<>();
                            for (ViewThreadVar.ForumPost item : result.response.Variables.postlist) {
                                if (postIds.add(item.pid)) {
                                    diffs.add(item);
                                }
                            }
                            totalDiffs = diffs.size();

                            if (diffs.size() > 0) {
                                posts.addAll(0, diffs);

                                // Reads the top of child 1, the first post on screen, since a prev
                                // load starts only while position 0 is visible. After the insert,
                                // that post is scrolled back to the same offset, so the content on
                                // screen does not jump.
                                int offset = layoutManager.getChildAt(1).getTop();
                                adapter.notifyItemRangeInserted(1, diffs.size());
                                layoutManager.scrollToPositionWithOffset(1 + diffs.size(), offset);
                            }
                        }

                        firstPage = requestPage;
                        // Adds the inserted count to every page end from the new first page on.
                        // Example: firstPage 3 with [0, 0, 20, 40] and 20 new posts on page 2
                        // gives [0, 20, 40, 60].
                        for (int i = requestPage - 1; i < pageOffsets.size(); i++) {
                            pageOffsets.set(i, pageOffsets.get(i) + totalDiffs);
                        }
                    } else {
                        // Appends the later page, skipping duplicate pids, and tells the adapter
                        // only about the new range.
                        int oldCount = posts.size();
                        if (result.response.Variables.postlist != null) {
                            for (ViewThreadVar.ForumPost item : result.response.Variables.postlist) {
                                if (postIds.add(item.pid)) {
                                    posts.add(item);
                                }
                            }
                            if (posts.size() - oldCount > 0) {
                                adapter.notifyItemRangeInserted(1 + oldCount, posts.size() - oldCount);
                            }
                        }

                        nextPage = Math.min(requestPage + 1, totalPages);
                        // A page already recorded is reloaded, such as the last page fetched
                        // again. Entries after it are dropped and its end becomes the new list
                        // size. Example: [20, 40, 45] and page 3 returning 2 new posts gives [20,
                        // 40, 47].
                        if (requestPage - 1 < pageOffsets.size()) {
                            for (int i = pageOffsets.size() - 1; i >= requestPage; i--) {
                                pageOffsets.remove(i);
                            }
                            pageOffsets.set(requestPage - 1, posts.size());
                        } else {
                            pageOffsets.add(posts.size());
                        }
                    }
                }

                // When the first loaded page was just (re)loaded, prev loading ends, and the top
                // footer stays only when earlier pages exist.
                if (requestPage == firstPage) {
                    loadingPrev = false;
                    hasMorePrev = firstPage > 1;
                    adapter.setTopFooter(hasMorePrev, false, null, null);
                }

                // Matches the result of the pending next-page load. One pageOffsets entry per page
                // means that at totalPages entries every page is loaded.
                if (Math.min(requestPage + 1, totalPages) == nextPage) {
                    loadingNext = false;
                    if (pageOffsets.size() < totalPages) {
                        hasMoreNext = true;
                        adapter.setBottomFooter(false, null, null);
                    } else {
                        hasMoreNext = false;
                        // In reverse order the bottom footer only shows a label. In normal order
                        // it can be tapped to reload the last page and fetch newer replies.
                        if (reverseOrder) {
                            adapter.setBottomFooter(false, getString(R.string.all_loaded), null);
                        } else {
                            adapter.setBottomFooter(false, getString(R.string.no_more_data), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadingNext = true;
                                    adapter.setBottomFooter(true, null, null);
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadPage(nextPage);
                                        }
                                    }, mediumAnimTime);
                                }
                            });
                        }
                    }
                }
                refreshView();
            }
        }
    }

    /**
     * Sends the reply only when all pictures were uploaded. Otherwise the progress dialog is
     * dismissed and the server message, or a generic failure text, is shown.
     */
    public void onEventMainThread(UploadAttachResult result) {
        if (result.allUploaded) {
            sendReply(result.paths);
        } else {
            if (progressDialog != null) {
                progressDialog.dismissSafely();
            }

            if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                ToastHelper.makeText(getActivity(), "回复失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is dismissed before the thread check, so a result for another thread still closes
     * it.
     */
    public void onEventMainThread(SendReplyResult result) {
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }

        // Replies to other threads are ignored.
        if (result.request.tid != threadId) {
            return;
        }

        if (!result.isSuccess()) {
            if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else if (result.error != null) {
                ToastHelper.makeText(getActivity(), "回复失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastHelper.makeText(getActivity(), "回复成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
            commentView.clearInput();

            // With a single page, that page is reloaded through the append path so the new reply
            // appears. With more pages, nothing is reloaded here.
            if (totalPages == 1) {
                loadPageAt(nextPage, false);
            }
        }
    }

    /**
     * Updates the favourite mark from the flag the request was sent with, so the button shows the
     * new state after success.
     */
    public void onEventMainThread(FavorThreadResult result) {
        if (result.request.tid != threadId) {
            return;
        }

        if (!result.isSuccess()) {
            if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else if (result.error != null) {
                ToastHelper.makeText(getActivity(), result.request.favor ? "收藏失败" : "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastHelper.makeText(getActivity(), result.request.favor ? "收藏成功" : "取消收藏成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
            // The thread is not null here, because the collect button sends its request only after
            // a thread was loaded.
            thread.favour_status = result.request.favor ? 1 : 0;
            refreshView();
        }
    }

    /**
     * Shows a like on a post. The getActivity check skips events that arrive while the fragment is
     * detached.
     */
    public void onEventMainThread(ZanResult result) {
        if (getActivity() == null) {
            return;
        }

        if (result.request.tid != threadId) {
            return;
        }

        // A duplicate like is not treated as a failure and gets no message. Failure toasts appear
        // only while the fragment is resumed and visible.
        if (result.isSuccess()) {
            adapter.recommend(result.request.pid);
        } else if (!result.isDuplicate()) {
            if (isResumed() && isVisible()) {
                ToastHelper.makeText(getActivity(), "点赞失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the outcome of a report on this thread. Reports on other threads are ignored.
     */
    public void onEventMainThread(ReportThreadEvent result) {
        if (getActivity() == null) {
            return;
        }

        if (result.req.tid != threadId) {
            return;
        }

        if (result.isSuccess()) {
            ToastHelper.makeText(getActivity(), "举报成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(getActivity(), "举报失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps each load state to a state of the loading view, and shows the content only in the
     * normal state. The toolbar is refreshed only then.
     */
    private void refreshView() {
        switch (loadState) {
            case LOADSTATE_LOADING:
                stateView.setLoadState(1);
                contentView.setVisibility(View.GONE);
                break;
            case LOADSTATE_ERROR:
                stateView.setLoadState(4);
                contentView.setVisibility(View.GONE);
                break;
            case LOADSTATE_NORMAL:
                stateView.setLoadState(2);
                contentView.setVisibility(View.VISIBLE);
                // Refreshing reloads page 1, which rebuilds the list only when the loaded range
                // already starts at page 1.
                refreshLayout.setEnabled(firstPage == 1);
                updateToolbar();
                break;
        }
    }

    /**
     * Shows the page indicator, and marks the author filter and favourite buttons when active.
     */
    private void updateToolbar() {
        commentView.updatePageInfo(currentPage, totalPages);
        authorButton.setSelected(authorFilterId != 0);
        collectButton.setSelected(thread != null && thread.favour_status != 0);
    }

    /**
     * Builds a new popup each time. The flag passed in is the inverse of the current order.
     */
    private void showMoreMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
        moreMenu = new ThreadPopupMenu(ThreadFragment.this.getActivity(), !reverseOrder, new ThreadPopupMenu.OnThreadMenuListener() {
            @Override
            public void onMenuAction(int menuItem) {
                moreMenu.dismiss();
                switch (menuItem) {
                    // Action 1 flips the post order and clears the list, in the same way as the
                    // author filter. posts is null before the first successful load, and the
                    // action is then ignored.
                    case 1: {
                        if (posts == null) {
                            return;
                        }

                        //顺序/倒序筛选
                        startPid = 0;
                        reverseOrder = !reverseOrder;

                        //清理
                        firstPage = 1;
                        nextPage = 1;
                        currentPage = 1;
                        hasMoreNext = true;
                        loadingNext = true;
                        hasMorePrev = false;
                        loadingPrev = false;

                        posts.clear();
                        postIds.clear();
                        pageOffsets.clear();

                        adapter.notifyDataSetChanged();
                        adapter.setBottomFooter(true, null, null);
                        adapter.setTopFooter(false, false, null, null);
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        refreshView();
                        loadPage(nextPage);
                    }
                    break;
                    // Action 2 shares the thread.
                    case 2: {
                        shareThread();
                    }
                    break;
                }
            }
        }, null);
        moreMenu.show(moreButton);
    }

    /**
     * Shares the thread subject with empty text and the web address built from the thread id.
     */
    private void shareThread() {
        String title = thread.subject;
        String text = "";
        String url = String.format(ApiUrls.threadUrlFormat, thread.tid);
        ShareActivity.start(getActivity(), title, text, url, null);
    }
}
