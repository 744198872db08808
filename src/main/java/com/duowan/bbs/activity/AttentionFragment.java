/*
 * Shows one forum as a scrolling page with a collapsing header, a tab bar for threads, top hot
 * threads, videos and news, and popups to switch forum, sub-forum or thread filter. With a forum
 * id of 0 it first fetches the user's attention list and shows the forum chosen from it; any other
 * id pins the page to that forum. Requests go out through BbsApi and come back as EventBus events,
 * whose handlers drop responses that no longer match the current forum and filters, fill the
 * shared lists, and call setLoadState. setLoadState and updateHeaderLayout redraw the header,
 * filter bar, toolbar and compose button from the load state and from scrollOffset, which the
 * scroll listener updates on every scroll. Each switch of forum, sub-forum or filter clears the
 * lists, resets pageIndex to 1 and calls loadPage again.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.AttentionAdapter;
import com.duowan.bbs.adapter.NewsListAdapter;
import com.duowan.bbs.adapter.ThreadListAdapter;
import com.duowan.bbs.adapter.VideosListAdapter;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.AttentionResult;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.result.ForumDisplayNewsResult;
import com.duowan.bbs.result.ForumDisplayResult;
import com.duowan.bbs.result.ForumDisplayVideosResult;
import com.duowan.bbs.result.GetAttentionListResult;
import com.duowan.bbs.result.IntPair;
import com.duowan.bbs.result.SignResult;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.AttentionFilterView;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.AccountEvent;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class AttentionFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the forum id that onAttach reads back.
     */
    private static final String ARG_FORUM_ID = "fid";

    /**
     * Forum the page is pinned to. A value of 0 selects attention-list mode, where the forum comes
     * from GetAttentionListResult and the title can open the forum popup.
     */
    private int forumId;

    /**
     * Distance in pixels from ViewConfiguration; a single scroll step at least this large shows or
     * hides the host's tab bar.
     */
    private int touchSlop;
    /**
     * Fling threshold in pixels per second; BackToTopScrollTracker compares the negative of it
     * with the measured upward scroll speed.
     */
    private int minFlingVelocity;

    // header
    private View headerImageContainer;
    private SimpleDraweeView headerImage;

    private View headerInfo;
    private SimpleDraweeView headerIcon;
    private TextView attentionCountText;
    private TextView postCountText;
    private View headerAttention;
    private View headerLevel;
    private TextView headerLevelText;
    private ProgressBar levelProgressBar;
    private View signCalendarView;
    private View calendarView;
    private View signView;
    private TextView signText;

    private View userInfo;
    private SimpleDraweeView userAvatar;
    private TextView usernameText;
    private ImageView newMessageIcon;

    // tab, filter list
    private AttentionSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AttentionFilterView filterView;
    private View backToTopView;

    // attention popup
    private GameAttentionPopup forumPopup;
    /**
     * Attention forums sorted by pvalue, highest first. It is null until a list arrives and stays
     * null when forumId is not 0, because the list handler returns early in that mode, so
     * showForumPopup then does nothing.
     */
    private ArrayList<GetAttentionListVar.AttentionForum> forumList;
    /**
     * Forum picked from the attention list, kept across list refreshes; currentForumId can differ
     * from it after a redirect to a sub-forum or a pick in the sub-forum popup.
     */
    private int selectedForumId;

    // filter popup
    private FilterPopup subForumPopup;
    /**
     * Sub-forum categories from the last page-1 response; they fill the sub-forum popup and supply
     * the redirect target of a sub-forum-only board.
     */
    private ArrayList<ForumDisplayVar.SubListItem> subForums;

    private FilterPopup morePopup;

    // toolbar, compose
    private View toolbar;
    private View toolbarBack;
    private TextView toolbarTitle;
    private View toolbarSearch;
    private View composeView;

    // generic
    private LoadDataStateView loadDataStateView;
    private View tipView;
    /**
     * Forum whose threads, news and videos are requested; each result handler drops responses
     * whose request fid differs from it.
     */
    private int currentForumId;
    /**
     * Next thread page to request. Each accepted response sets it from its request and then
     * increments it, so after page 1 it holds 2.
     */
    private int pageIndex;
    /**
     * Pixels the list has scrolled past its top, computed in the scroll listener; 0 means at the
     * top. It drives updateHeaderLayout and decides whether pull-to-refresh may start.
     */
    private int scrollOffset;
    /**
     * True while a thread page request is outstanding; it keeps the idle-scroll check from asking
     * for the next page a second time.
     */
    private boolean loading;

    /**
     * Shown tab: 1 threads, 2 top hot threads, 3 videos, 4 news. Tabs 5 and 6 only open popups and
     * are never stored here.
     */
    private int selectedTab;
    /**
     * Thread filters sent with every thread request and compared in ForumDisplayResult; typeId 0
     * means no custom thread type.
     */
    private int typeId;
    private boolean digestOnly;
    private boolean recommendOnly;
    private boolean orderBySubject;

    private String forumName;
    /**
     * Forum data from the last page-1 response; null means nothing is loaded yet, and most click
     * handlers do nothing while it is null.
     */
    private ForumDisplayVar.Forum forum;
    private ForumDisplayVar.ThreadTypes threadTypes;
    private ForumDisplayVar.Prestige prestige;

    private ArrayList<ForumDisplayVar.ForumThread> threads = new ArrayList<>();
    /**
     * Tids already present in threads, so later pages skip threads that shifted in from an earlier
     * page.
     */
    private HashSet<Integer> threadIds = new HashSet<>();
    private ArrayList<ForumDisplayVar.ForumTopHotThreadItem> topHotThreads = new ArrayList<>();
    private ArrayList<ForumDisplayNewsVar.NewsItem> newsItems = new ArrayList<>();
    private ArrayList<ForumDisplayVideosVar.VideosItem> videoItems = new ArrayList<>();
    /**
     * Level progress animation; animateLevelProgress ends a running one before starting the next,
     * so two never drive the progress bar at once.
     */
    private AnimatorSet animatorSet;

    private ThreadListAdapter threadAdapter;
    private AttentionAdapter topHotThreadAdapter;
    private NewsListAdapter newsAdapter;
    private VideosListAdapter videosAdapter;

    /**
     * Whether the current forum offers news and videos, true when forum.news or forum.videos is 1;
     * they decide whether tabs 4 and 3 are shown.
     */
    private boolean hasNews;
    private boolean hasVideos;

    private BackToTopScrollTracker scrollTracker;

    // tabs: 1 threads, 2 top hot threads, 3 videos, 4 news, 5 sub forums, 6 more
    private AttentionFilterView.TabListener filterListener = new AttentionFilterView.TabListener() {
        @Override
        public void onTabSelected(int tab) {
            // Tab 1 falls through into the tab 2 block. When threads are already shown it only
            // scrolls to the top, and the tab 2 block then does nothing because selectedTab
            // already equals tab; when another tab is shown, the tab 2 block stores 1 as
            // selectedTab.
            switch (tab) {
                case 1:
                    if (forum != null && selectedTab == tab) {
                        // selecting threads again scrolls back to the top
                        scrollOffset = 0;
                        recyclerView.scrollToPosition(0);
                        setLoadState(loadDataStateView.getLoadDataState());
                    }
                case 2:
                    // Reached by tab 2 and, through the fall-through, by tab 1; it switches tabs
                    // only once a forum has loaded.
                    if (forum != null && selectedTab != tab) {
                        selectedTab = tab;
                        scrollOffset = 0;
                        setLoadState(loadDataStateView.getLoadDataState());
                    }
                    break;
                case 3:
                    if (forum != null && selectedTab != tab) {
                        selectedTab = tab;
                        scrollOffset = 0;
                        // Videos are fetched only while the list is empty; the footer spinner
                        // stays until ForumDisplayVideosResult turns it off.
                        if (videoItems.size() == 0) {
                            videosAdapter.setFooter(true, null);
                            BbsApi.getForumVideos(currentForumId, true);
                        }
                        // Passing the current state just redraws; updateHeader then swaps the
                        // RecyclerView adapter to the one for the new tab.
                        setLoadState(loadDataStateView.getLoadDataState());
                    }
                    break;
                case 4:
                    if (forum != null && selectedTab != tab) {
                        selectedTab = tab;
                        scrollOffset = 0;
                        if (newsItems.size() == 0) {
                            newsAdapter.setFooter(true, null);
                            BbsApi.getForumNews(currentForumId, true);
                        }
                        setLoadState(loadDataStateView.getLoadDataState());
                    }
                    break;
                case 5:
                    showSubForumPopup();
                    break;
                case 6:
                    showMorePopup();
                    break;
            }
        }
    };

    /**
     * Attention-list mode, with forum id 0.
     */
    public static AttentionFragment newInstance() {
        return newInstance(0);
    }

    public static AttentionFragment newInstance(int forumId) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FORUM_ID, forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the arguments bundle that newInstance sets.
        forumId = getArguments().getInt(ARG_FORUM_ID);

        // Read once here because both scroll listeners compare against these values on every
        // scroll event.
        ViewConfiguration cfg = ViewConfiguration.get(getContext());
        touchSlop = cfg.getScaledTouchSlop();
        minFlingVelocity = cfg.getScaledMinimumFlingVelocity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attention, container, false);

        // Inside AttentionActivity the root view is a SwipeBackView, and swiping back finishes the
        // activity.
        if (getActivity() instanceof AttentionActivity) {
            SwipeBackView swipeBackView = (SwipeBackView) view;
            swipeBackView.setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().finish();
                }
            });
        }

        swipeRefreshLayout = (AttentionSwipeRefreshLayout) view.findViewById(R.id.attention_container);
        // Returning true reports that the list can still scroll up, which blocks the refresh
        // gesture; so a refresh can start only when content is loaded and scrollOffset is 0.
        swipeRefreshLayout.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanScrollUpHandler() {
            @Override
            public boolean canScrollUp() {
                // state 2: content loaded
                return loadDataStateView.getLoadDataState() == 2 && scrollOffset != 0;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCurrentTab();
            }
        });

        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Repeats whichever request loadPage chooses: the attention list if none is held
                // yet, else the current thread page.
                loadPage();
            }
        });

        tipView = view.findViewById(R.id.tip_view);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTip();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.attention_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next thread page when scrolling stops with the last adapter position
                // visible, only on the threads tab and only once a forum has loaded. The footer
                // spinner shows until ForumDisplayResult removes it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && forum != null
                        && !loading
                        && selectedTab != 2
                        && selectedTab != 4
                        && selectedTab != 3
                        && layoutManager.findLastVisibleItemPosition() >= threadAdapter.getItemCount() - 1) {
                    loading = true;

                    threadAdapter.setFooter(true, null);
                    loadPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A dy of 0 leaves the offset and the tab bar unchanged.
                if (dy != 0) {
                    if (Math.abs(dy) >= touchSlop) {
                        // Scrolling toward the top by at least touchSlop shows the host's tab bar
                        // and scrolling down hides it; smaller steps are ignored so small jitters
                        // do not toggle it.
                        setTabBarVisible(dy < 0, true);
                    }
                    // track the scroll offset to lay out the header
                    if (layoutManager.getPosition(layoutManager.getChildAt(0)) == 0) {
                        // While item 0 is attached the offset is exact: top padding 400 and item
                        // top 250 give 150. Once item 0 is gone the offset is held at the full top
                        // padding.
                        scrollOffset = AttentionFragment.this.recyclerView.getPaddingTop() - layoutManager.getChildAt(0).getTop();
                    } else {
                        scrollOffset = AttentionFragment.this.recyclerView.getPaddingTop();
                    }
                    updateHeaderLayout();
                }
            }
        });

        // Second scroll listener, which shows the back-to-top hint after a sustained fast upward
        // scroll on the threads tab.
        scrollTracker = new BackToTopScrollTracker();
        recyclerView.addOnScrollListener(scrollTracker);

        // Each adapter wraps one of the shared lists; the event handlers change the lists and then
        // notify the adapter.
        threadAdapter = new ThreadListAdapter(getActivity(), threads, new ThreadListAdapter.OnThreadClickListener() {
            @Override
            public void onItemClick(int position) {
                int tid = threadAdapter.getThread(position).tid;
                ThreadActivity.startThread(getActivity(), tid);
            }
        });

        topHotThreadAdapter = new AttentionAdapter(getActivity(), topHotThreads, new AttentionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                int tid = topHotThreadAdapter.getThread(position).tid;
                ThreadActivity.startThread(getActivity(), tid);
            }
        });

        newsAdapter = new NewsListAdapter(getActivity(), newsItems, new NewsListAdapter.OnNewsClickListener() {
            @Override
            public void onItemClick(int position) {
                String link = newsAdapter.getNews(position).link;
                WebActivity.start(getActivity(), link, null);
            }
        });

        videosAdapter = new VideosListAdapter(getActivity(), videoItems, new VideosListAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(int position) {
                String url = videosAdapter.getVideo(position).url;
                WebActivity.start(getActivity(), url, null);
            }
        });

        headerImageContainer = view.findViewById(R.id.attention_header_image_container);
        headerImage = (SimpleDraweeView) view.findViewById(R.id.attention_header_image);

        headerInfo = view.findViewById(R.id.attention_header_info);
        headerIcon = (SimpleDraweeView) view.findViewById(R.id.attention_header_icon);
        attentionCountText = (TextView) view.findViewById(R.id.attention_header_attention_count);
        postCountText = (TextView) view.findViewById(R.id.attention_header_post_count);
        headerAttention = view.findViewById(R.id.attention_header_attention);
        headerLevel = view.findViewById(R.id.attention_header_level);
        headerLevelText = (TextView) view.findViewById(R.id.attention_header_level_text);
        levelProgressBar = (ProgressBar) view.findViewById(R.id.attention_header_level_progress_bar);
        signCalendarView = view.findViewById(R.id.attention_header_sign_calendar);
        calendarView = view.findViewById(R.id.attention_header_calendar);
        signView = view.findViewById(R.id.attention_header_sign);
        signText = (TextView) view.findViewById(R.id.attention_header_sign_text);

        userInfo = view.findViewById(R.id.attention_user_info);
        userAvatar = (SimpleDraweeView) view.findViewById(R.id.attention_user_avatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.start(getActivity(), 0);
            }
        });
        usernameText = (TextView) view.findViewById(R.id.attention_username);
        newMessageIcon = (ImageView) view.findViewById(R.id.iv_new_message);

        headerAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the current forum; AttentionResult handles the outcome.
                if (forum != null) {
                    BbsApi.addAttention(new int[]{currentForumId});
                }
            }
        });

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs in to the current forum; SignResult updates the header and the forum list
                // shown in the popup.
                if (forum != null) {
                    BbsApi.sign(currentForumId);
                }
            }
        });

        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getActivity(), ApiUrls.signDailyUrl, getString(R.string.sign_calendar));
                // One second after the sign calendar page opens, asks MainActivity to show its
                // tip, but only when it hosts this fragment.
                calendarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showTip();
                        }
                    }
                }, 1000);
            }
        });

        filterView = (AttentionFilterView) view.findViewById(R.id.attention_filter);
        filterView.setListener(filterListener);

        backToTopView = view.findViewById(R.id.attention_tips_back_to_top);

        toolbar = view.findViewById(R.id.attention_toolbar);
        toolbarBack = view.findViewById(R.id.attention_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        toolbarTitle = (TextView) view.findViewById(R.id.attention_toolbar_title);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForumPopup();
            }
        });

        toolbarSearch = view.findViewById(R.id.attention_toolbar_search);
        toolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(getActivity());
            }
        });

        composeView = view.findViewById(R.id.attention_compose);
        composeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum != null) {
                    if (threadTypes != null) {
                        ComposeThreadActivity.start(getActivity(), currentForumId, typeId, threadTypes.types, threadTypes.required);
                    } else {
                        ComposeThreadActivity.start(getActivity(), currentForumId, typeId, null, false);
                    }
                }
            }
        });

        // Pinned-forum mode shows the back button inside AttentionActivity and drops the title's
        // drawables.
        if (forumId != 0) {
            if (getActivity() instanceof AttentionActivity) {
                toolbarBack.setVisibility(View.VISIBLE);
            }
            toolbarTitle.setCompoundDrawables(null, null, null, null);

            int composeMarginBottom = getResources().getDimensionPixelOffset(R.dimen.post_compose_margin_bottom);
            int tabHeight = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) composeView.getLayoutParams();
            // The compose button starts at its margin minus the tab height, the same margin
            // setTabBarVisible gives it with the tab bar hidden; a margin of 80 and a tab height
            // of 56 give 24.
            params.bottomMargin = composeMarginBottom - tabHeight;
            composeView.setLayoutParams(params);
        }

        // The debuggable layout shows the user info block: the list padding covers the header
        // image plus the filter bar, and the filter bar starts just below the image. Otherwise the
        // forum info header is used with its own padding and filter margin. updateHeaderLayout
        // later moves the filter bar starting from these same margins.
        if (AppContext.getInstance().isDebuggable()) {
            headerInfo.setVisibility(View.GONE);

            refreshUserInfo();

            int imageHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
            int filterHeight = getResources().getDimensionPixelOffset(R.dimen.attention_filter_height);
            recyclerView.setPadding(0, imageHeight + filterHeight, 0, 0);

            FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) filterView.getLayoutParams();
            filterParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
            filterView.setLayoutParams(filterParams);
        } else {
            headerInfo.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.GONE);

            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.attention_list_padding_top);
            recyclerView.setPadding(0, paddingTop, 0, 0);

            FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) filterView.getLayoutParams();
            filterParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.attention_filter_margin_top);
            filterView.setLayoutParams(filterParams);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so the event handlers only run while
        // the views they update exist.
        EventBus.getDefault().register(this);

        // resetState needs the adapters built in onCreateView and leaves the error state, so the
        // loading state is set right after it, before the first request.
        resetState();
        // state 1: loading
        setLoadState(1);
        loadPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the tab bar at once on return unless the fragment is hidden, since scrolling may
        // have hidden it.
        if (!isHidden()) {
            setTabBarVisible(true, false);
        }
    }

    /**
     * Returns every forum, filter and list field to its starting value: the pinned forum, or no
     * forum at all in attention mode. It leaves the view in the error state, so callers that want
     * data call setLoadState(1) and loadPage afterwards. News and video footers stay on, so those
     * tabs show a spinner until their first response.
     */
    private void resetState() {
        forumName = null;
        selectedForumId = 0;

        currentForumId = forumId;
        selectedTab = 1;
        typeId = 0;
        digestOnly = false;
        recommendOnly = false;
        orderBySubject = false;
        pageIndex = 1;

        loading = false;
        forumList = null;
        forum = null;
        subForums = null;
        threadTypes = null;
        prestige = null;

        threads.clear();
        threadIds.clear();
        threadAdapter.notifyDataSetChanged();
        threadAdapter.setFooter(false, null);

        topHotThreads.clear();
        topHotThreadAdapter.notifyDataSetChanged();
        topHotThreadAdapter.setFooter(false, null);

        hasNews = false;
        newsItems.clear();
        newsAdapter.notifyDataSetChanged();
        newsAdapter.setFooter(true, null);

        hasVideos = false;
        videoItems.clear();
        videosAdapter.notifyDataSetChanged();
        videosAdapter.setFooter(true, null);

        // state 4: error
        setLoadState(4);
    }

    private void showTipIfNeeded() {
        // Shows the first-run tip only in attention mode with the forum info header, when it is
        // not already visible and the tip_attention preference is unset.
        if (!AppContext.getInstance().isDebuggable()
                && forumId == 0
                && tipView.getVisibility() == View.GONE
                && !AppPrefs.getBoolean("tip_attention")) {

            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0);
            tipView.animate().alpha(1).setListener(null);
        }
    }

    private void dismissTip() {
        if (forumId == 0) {
            tipView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The preference is written when the fade-out ends; from then on
                    // showTipIfNeeded no longer shows the tip.
                    AppPrefs.putBoolean("tip_attention", true);
                    tipView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Pull-to-refresh fetches page 1 of the shown tab with the current filters. ForumDisplayResult
     * accepts page 1 whatever pageIndex is, so a refresh replaces the thread list even after
     * several pages were loaded.
     */
    private void reloadCurrentTab() {
        switch (selectedTab) {
            case 1:
            case 2:
                // In attention mode the forum list is fetched again as well, so changes in
                // followed forums show up.
                if (forumId == 0) {
                    // refresh attention list
                    BbsApi.getAttentionList(0);
                }
                // reload the first page
                BbsApi.getForumThreads(currentForumId, typeId, digestOnly, recommendOnly, orderBySubject, 1, false);
                break;
            case 3:
                BbsApi.getForumVideos(currentForumId, false);
                break;
            case 4:
                BbsApi.getForumNews(currentForumId, false);
                break;
        }
    }

    private void loadPage() {
        // In attention mode without a forum list, the list is fetched first; its handler then
        // calls loadPage again, which this time requests threads. Otherwise this requests page
        // pageIndex of currentForumId with the current filters.
        if (forumId == 0 && (forumList == null || forumList.size() == 0)) {
            BbsApi.getAttentionList(0);
        } else {
            BbsApi.getForumThreads(currentForumId, typeId, digestOnly, recommendOnly, orderBySubject, pageIndex, true);
        }
    }

    public void onEventMainThread(IntPair newReply) {
        // newReply holds two counts; the new message icon shows when their sum is positive.
        if (newReply.first + newReply.second > 0) {
            newMessageIcon.setVisibility(View.VISIBLE);
        } else {
            newMessageIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Outside the debuggable layout, an account change restarts attention mode: an account with a
     * yyuid reloads from the attention list, any other leaves the error state with no forum.
     * Pinned forums ignore the event outside the debuggable layout.
     */
    public void onEventMainThread(AccountEvent event) {
        if (AppContext.getInstance().isDebuggable()) {
            refreshUserInfo();
        } else {
            if (forumId == 0) {
                if (event.account.hasYyuid()) {
                    resetState();
                    setLoadState(1);
                    loadPage();
                } else {
                    resetState();
                }
            }
        }
    }

    public void onEventMainThread(EditProfileResult result) {
        // Only the debuggable layout shows the avatar, and only a changed avatar triggers a
        // reload.
        if (getActivity() != null && AppContext.getInstance().isDebuggable() && result.isSuccess()) {
            if (!TextUtils.isEmpty(result.request.avatar)) {
                AppContext.getInstance().prefetchAvatar(CurrentAccount.getCurrent().getUserId());
                // Appending the current time gives a new URI on each change, so the view requests
                // the image again instead of showing the one it has for the previous URI.
                String avatarUrl = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
                userAvatar.setImageURI(Uri.parse(avatarUrl));
            }
        }
    }

    public void onEventMainThread(GetAttentionListResult result) {
        // Only the current user's list, uid 0, in attention mode is handled.
        if (forumId != 0 || result.request.uid != 0) {
            return; // ignore
        }

        if (!result.isSuccess()) {
            // A login-required failure opens the login screen unless the fragment is hidden. The
            // error view appears only if the page was still loading, so a failed background
            // refresh keeps the content already shown.
            if (!isHidden() && result.response != null && result.response.needLogin()) {
                startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
            }
            if (loadDataStateView.getLoadDataState() == 1) {
                setLoadState(4);
            }
        } else {
            forumList = new ArrayList<>(result.response.Variables.forumlist);
            // Sorts by pvalue descending, so the forum with the most points comes first and
            // becomes the default choice.
            Collections.sort(forumList, new Comparator<GetAttentionListVar.AttentionForum>() {
                @Override
                public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                    return rhs.pvalue - lhs.pvalue;
                }
            });
            if (forumList.size() > 0) {

                // Keeps the current choice if the refreshed list still contains it, refreshing its
                // name; otherwise falls back to the first forum.
                boolean matched = false;
                if (selectedForumId != 0) {
                    for (GetAttentionListVar.AttentionForum f : forumList) {
                        if (f.fid == selectedForumId) {
                            forumName = f.forum_name;
                            matched = true;
                            break;
                        }
                    }
                }

                if (!matched) {
                    forumName = forumList.get(0).forum_name;
                    selectedForumId = forumList.get(0).fid;
                }

                // Reloads only when the choice changed or nothing has loaded yet. A
                // pull-to-refresh that keeps the same loaded forum only redraws, while unfollowing
                // the shown forum switches the page to the top forum.
                if (!matched || forum == null) {
                    currentForumId = selectedForumId;

                    selectedTab = 1;
                    typeId = 0;
                    digestOnly = false;
                    recommendOnly = false;
                    orderBySubject = false;
                    pageIndex = 1;

                    loading = true;
                    forum = null;
                    subForums = null;
                    threadTypes = null;
                    prestige = null;

                    threads.clear();
                    threadIds.clear();
                    threadAdapter.notifyDataSetChanged();
                    threadAdapter.setFooter(true, null);

                    topHotThreads.clear();
                    topHotThreadAdapter.notifyDataSetChanged();
                    topHotThreadAdapter.setFooter(true, null);

                    hasNews = false;
                    newsItems.clear();
                    newsAdapter.notifyDataSetChanged();
                    newsAdapter.setFooter(true, null);

                    hasVideos = false;
                    videoItems.clear();
                    videosAdapter.notifyDataSetChanged();
                    videosAdapter.setFooter(true, null);

                    scrollOffset = 0;
                    // Scrolls the list to the top so scrollOffset 0 matches what is on screen.
                    layoutManager.scrollToPosition(0);

                    setLoadState(loadDataStateView.getLoadDataState());
                    loadPage();
                } else {
                    setLoadState(loadDataStateView.getLoadDataState());
                }
                ((MainActivity) getActivity()).setShowForum(true);
            } else {
                // With no followed forums nothing can be shown; resetState puts the view in the
                // error state and the host is told to hide the forum.
                resetState();
                ((MainActivity) getActivity()).setShowForum(false);
            }
        }
    }

    public void onEventMainThread(ForumDisplayResult result) {
        // Accepts only responses whose forum and filters match the current ones and whose page is
        // either the expected next page or 1. With pageIndex 3, a late page-2 response is dropped,
        // while a page-1 refresh is kept.
        if (result.request.fid != currentForumId
                || result.request.typeid != typeId
                || result.request.digest != digestOnly
                || result.request.recommend != recommendOnly
                || result.request.orderBySubject != orderBySubject
                || !(result.request.pageIndex == pageIndex || result.request.pageIndex == 1)) {
            // may be a stale response, just ignore
            return;
        }

        // Page 1 is what pull-to-refresh requests, so its arrival ends the refresh spinner.
        if (result.request.pageIndex == 1) {
            // stop refreshing
            swipeRefreshLayout.setRefreshing(false);
        }

        // A failed first load turns into the error view. A failed later page only removes the
        // footer and clears loading, so scrolling to the end again retries the same page.
        if (!result.isSuccess()) {
            if (loadDataStateView.getLoadDataState() == 1) {
                setLoadState(4);
            } else if (loadDataStateView.getLoadDataState() == 2) {
                loading = false;
                threadAdapter.setFooter(false, null);
                setLoadState(loadDataStateView.getLoadDataState());
            }
        } else {

            // pageIndex is taken from the request, so a page-1 refresh restarts paging before the
            // increment below.
            pageIndex = result.request.pageIndex;
            loading = false;

            if (pageIndex == 1) {
                forum = result.response.Variables.forum;
                forumName = forum.gamename;
                subForums = result.response.Variables.sublist;

                // A sub-forum-only board has no threads of its own: the page redirects to
                // mainboard when it is positive, else to the first forum of the first sub-forum
                // category. If neither exists, the board's own response is shown.
                boolean subOnly = false;
                int nextForumId = 0;
                if (forum.subforumonly && forum.mainboard > 0) {
                    subOnly = true;
                    nextForumId = forum.mainboard;
                } else if (forum.subforumonly
                        && subForums != null
                        && subForums.size() > 0
                        && subForums.get(0).data != null
                        && subForums.get(0).data.size() > 0) {
                    subOnly = true;
                    nextForumId = subForums.get(0).data.get(0).fid;
                }

                threadTypes = result.response.Variables.threadtypes;
                prestige = result.response.Variables.prestige;

                hasNews = (forum.news == 1);
                hasVideos = (forum.videos == 1);

                // Page 1 replaces the thread and top hot lists and rebuilds threadIds from
                // scratch.
                if (!subOnly) {
                    threads.clear();
                    threadIds.clear();
                    if (result.response.Variables.forum_threadlist != null) {
                        threads.addAll(result.response.Variables.forum_threadlist);
                        for (ForumDisplayVar.ForumThread thread : result.response.Variables.forum_threadlist) {
                            threadIds.add(thread.tid);
                        }
                    }
                    threadAdapter.notifyDataSetChanged();
                    threadAdapter.setFooter(false, null);

                    topHotThreads.clear();
                    if (result.response.Variables.forumtophotthread != null
                            && result.response.Variables.forumtophotthread.data != null) {
                        topHotThreads.addAll(result.response.Variables.forumtophotthread.data);
                    }
                    topHotThreadAdapter.notifyDataSetChanged();
                    topHotThreadAdapter.setFooter(false, null);

                    // Page 1 is done, so the next request asks for page 2.
                    pageIndex++;
                    setLoadState(2);
                    showTipIfNeeded();
                } else {
                    // The board's forum data stays set while page 1 of the target forum is
                    // requested; pageIndex is already 1 here, taken from this response's request.
                    currentForumId = nextForumId;
                    setLoadState(loadDataStateView.getLoadDataState());
                    loadPage();
                }
            } else {
                // Later pages append only threads whose tid is new and report the exact inserted
                // range: with 20 threads and a page of 20 that holds 3 repeats, 17 items are
                // inserted at position 20.
                int oldItemCount = threads.size();
                if (result.response.Variables.forum_threadlist != null) {
                    for (ForumDisplayVar.ForumThread thread : result.response.Variables.forum_threadlist) {
                        boolean added = threadIds.add(thread.tid);
                        if (added) {
                            threads.add(thread);
                        }
                    }
                }
                threadAdapter.notifyItemRangeInserted(oldItemCount, threads.size() - oldItemCount);
                threadAdapter.setFooter(false, null);
                pageIndex++;

                setLoadState(2);
            }
        }
    }

    public void onEventMainThread(AttentionResult result) {
        boolean found = false;
        // A follow result counts only if its request included the current forum.
        for (int i = 0; i < result.request.fids.length; i++) {
            if (result.request.fids[i] == currentForumId) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }

        // Login-required failures open the login screen unless the fragment is hidden; other
        // failures show the server message if there is one, else a generic text.
        if (!result.isSuccess()) {
            if (!isHidden() && result.response != null && result.response.needLogin()) {
                startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
            } else if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The response maps each fid to whether following worked; a missing or false entry for
            // the current forum counts as failure.
            Boolean success = result.response.Variables.list.get(currentForumId);
            if (success == null || !success) {
                ToastHelper.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                // here we refresh attention list
                BbsApi.getAttentionList(0);

                // Takes the prestige from the response and redraws, so the header reflects the new
                // follow state; the attention list was requested again just above.
                prestige = result.response.Variables.prestige;
                setLoadState(loadDataStateView.getLoadDataState());
            }
        }
    }

    public void onEventMainThread(SignResult result) {
        // update in forum popup
        if (forumList != null && result.isSuccess()
                && result.response.Variables != null && result.response.Variables.signdata != null) {

            // Any successful sign marks the matching forum in forumList as signed, whether or not
            // it is the one on screen, so the forum popup shows it signed.
            for (GetAttentionListVar.AttentionForum f : forumList) {
                if (f.fid == result.response.Variables.signdata.gameid) {
                    f.sign_status = 1;
                    break;
                }
            }
        }

        if (!result.isSuccess()) {
            // Errors are reported only for the forum on screen.
            if (result.request.fid == currentForumId) {
                if (!isHidden() && result.response != null && result.response.needLogin()) {
                    startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
                } else if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                    ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(getActivity(), R.string.attention_header_sign_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The header changes only when the signed game is the current forum or its fup, and
            // prestige is known.
            if (result.response.Variables != null
                    && result.response.Variables.signdata != null
                    && forum != null
                    && (result.response.Variables.signdata.gameid == forum.fid
                    || result.response.Variables.signdata.gameid == forum.fup)
                    && this.prestige != null) {

                // Marks today's sign as done, which disables the sign button on the next redraw.
                this.prestige.sign_status = true;
                // Points and level change only for a followed forum: add_all_pvalue is added, and
                // a non-zero upgrade replaces the level name and number; the bar then animates
                // from the old pvalue.
                if (this.prestige.attention_status && result.response.Variables.signdata != null) {
                    int oldPvalue = this.prestige.pvalue;
                    this.prestige.pvalue = this.prestige.pvalue + result.response.Variables.signdata.add_all_pvalue;
                    if (result.response.Variables.signdata.upgrade != 0) {
                        this.prestige.pname = result.response.Variables.signdata.newpname;
                        this.prestige.plevel = result.response.Variables.signdata.newplevel;
                    }
                    animateLevelProgress(oldPvalue);
                }
                setLoadState(loadDataStateView.getLoadDataState());
            }
        }
    }

    public void onEventMainThread(ForumDisplayNewsResult result) {
        // News and video responses for another forum are dropped; accepted ones replace their
        // whole list and also stop the refresh spinner, since pull-to-refresh on those tabs
        // requests them.
        if (result.request.fid != currentForumId) {
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        if (!result.isSuccess()) {
            newsAdapter.setFooter(false, null);
        } else {
            newsItems.clear();
            if (result.response.Variables.list != null) {
                newsItems.addAll(result.response.Variables.list);
            }
            newsAdapter.notifyDataSetChanged();
            newsAdapter.setFooter(false, null);
        }
    }

    public void onEventMainThread(ForumDisplayVideosResult result) {
        if (result.request.fid != currentForumId) {
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        if (!result.isSuccess()) {
            videosAdapter.setFooter(false, null);
        } else {
            videoItems.clear();
            if (result.response.Variables.list != null) {
                videoItems.addAll(result.response.Variables.list);
            }
            videosAdapter.notifyDataSetChanged();
            videosAdapter.setFooter(false, null);
        }
    }

    private void refreshUserInfo() {
        // Shows the avatar and name only for an account with a yyuid.
        if (CurrentAccount.getCurrent().hasYyuid()) {
            userInfo.setVisibility(View.VISIBLE);
            AppContext.getInstance().prefetchAvatar(CurrentAccount.getCurrent().getUserId());
            String avatarUrl = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            userAvatar.setImageURI(Uri.parse(avatarUrl));
            usernameText.setText(CurrentAccount.getCurrent().getUserName());
        } else {
            userInfo.setVisibility(View.GONE);
        }
    }

    /**
     * State 2 enables pull-to-refresh, shows the list and refills the header; any other state
     * disables refresh and hides the list. Callers pass the current state to redraw after changing
     * fields.
     */
    private void setLoadState(int state) {
        switch (state) {
            case 2: // content loaded
                swipeRefreshLayout.setEnabled(true);
                recyclerView.setVisibility(View.VISIBLE);
                updateHeader();
                break;
            default:
                swipeRefreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setLoadState(state);
        updateHeaderLayout();
    }

    /**
     * Fills header content from forum and prestige, sets tab visibility and the title, and
     * attaches the adapter for selectedTab.
     */
    private void updateHeader() {
        // header image
        String appBanner = forum != null ? forum.appbanner : null;
        headerImage.setImageURI(appBanner == null ? null : Uri.parse(appBanner));

        // header info
        String forumIcon = forum != null ? forum.forumicon : null;
        headerIcon.setImageURI(forumIcon == null ? null : Uri.parse(forumIcon));
        // A sub-forum-only forum keeps whatever counts were shown before.
        if (forum != null && !forum.subforumonly) {
            attentionCountText.setText(String.valueOf(forum.attentioncount));
            postCountText.setText(forum.posts);
        } else if (forum == null) {
            attentionCountText.setText(null);
            postCountText.setText(null);
        }

        // The level header appears only when the forum has levels (open_pname): a follow button
        // for a non-follower, otherwise level name, icon, progress and, when open_sign is set, the
        // sign area.
        if (prestige != null && prestige.open_pname) {
            if (!prestige.attention_status) {
                headerAttention.setVisibility(View.VISIBLE);
                headerLevel.setVisibility(View.INVISIBLE);
                signCalendarView.setVisibility(View.INVISIBLE);
            } else {
                headerAttention.setVisibility(View.INVISIBLE);

                headerLevel.setVisibility(View.VISIBLE);
                headerLevelText.setText(prestige.pname);
                // Level n uses icon n-1; levels 0 and 1 both use the first icon.
                int icon = forumIcons[prestige.plevel - 1 <= 0 ? 0 : prestige.plevel - 1];
                headerLevelText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

                // Only the percent within the current level is shown; with thresholds {1:100,
                // 2:300} and pvalue 150 the bar shows 25.
                Pair<Integer, Integer> levelProgress = getLevelProgress(prestige.plevel_setting, prestige.pvalue);
                levelProgressBar.setProgress(levelProgress.second);

                signCalendarView.setVisibility(prestige.open_sign ? View.VISIBLE : View.GONE);
                signView.setEnabled(!prestige.sign_status);
                signText.setText(getString(prestige.sign_status ? R.string.attention_header_signed : R.string.attention_header_sign));
            }
        } else {
            headerAttention.setVisibility(View.INVISIBLE);
            headerLevel.setVisibility(View.INVISIBLE);
            signCalendarView.setVisibility(View.INVISIBLE);
        }

        // Tab 1 needs a loaded forum, tab 2 at least one top hot thread, tabs 3 and 4 the forum's
        // video and news flags.
        filterView.setTabVisible(1, forum != null);
        filterView.setTabVisible(2, topHotThreads.size() > 0);
        filterView.setTabVisible(3, hasVideos);
        filterView.setTabVisible(4, hasNews);
        filterView.setSelectedTab(selectedTab);
        toolbarTitle.setText(forumName);

        RecyclerView.Adapter<?> adapter = null;
        switch (selectedTab) {
            case 1:
                adapter = threadAdapter;
                break;
            case 2:
                adapter = topHotThreadAdapter;
                break;
            case 3:
                adapter = videosAdapter;
                break;
            case 4:
                adapter = newsAdapter;
                break;
        }

        // Adapters are swapped only on a tab change, so redraws within one tab do not rebind the
        // whole list.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void updateHeaderLayout() {
        // Outside state 2 every overlay is hidden, so no header or toolbar floats over the loading
        // or error view.
        if (loadDataStateView.getLoadDataState() != 2) {
            headerImageContainer.setVisibility(View.GONE);
            headerInfo.setVisibility(View.GONE);
            userInfo.setVisibility(View.GONE);

            filterView.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            composeView.setVisibility(View.GONE);
        } else {

            int toolbarHeight = toolbar.getHeight();

            // header image
            int headerImageHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
            // The header image hides once the toolbar would cover the rest of it: with a 300 px
            // image and a 100 px toolbar it hides from offset 200.
            if (scrollOffset < headerImageHeight - toolbarHeight) {
                headerImageContainer.setVisibility(View.VISIBLE);
            } else {
                headerImageContainer.setVisibility(View.GONE);
            }

            int filterMarginTop;
            int toolbarFadeEnd;
            // filterMarginTop and toolbarFadeEnd follow the layout variant chosen in onCreateView,
            // so at offset 0 the filter bar sits where onCreateView first put it.
            if (AppContext.getInstance().isDebuggable()) {

                filterMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
                toolbarFadeEnd = getResources().getDimensionPixelOffset(R.dimen.attention_user_info_margin_top);

                // user info
                if (scrollOffset < headerImageHeight) {
                    if (CurrentAccount.getCurrent().hasYyuid()) {
                        userInfo.setVisibility(View.VISIBLE);
                    }
                    // The info block moves up with the list through a negative top margin and
                    // hides once scrolled past. Layout params are set only when the margin
                    // changes, to avoid needless layout passes.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) userInfo.getLayoutParams();
                    if (params.topMargin != -scrollOffset) {
                        params.topMargin = -scrollOffset;
                        userInfo.setLayoutParams(params);
                    }
                } else {
                    userInfo.setVisibility(View.GONE);
                }
            } else {
                // Same following scheme for the forum info header, which hides once the offset
                // reaches its own height.
                int headerInfoHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_info_height);
                filterMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_filter_margin_top);
                toolbarFadeEnd = getResources().getDimensionPixelOffset(R.dimen.attention_header_info_icon_margin_top);

                // header info
                if (scrollOffset < headerInfoHeight) {
                    headerInfo.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerInfo.getLayoutParams();
                    if (params.topMargin != -scrollOffset) {
                        params.topMargin = -scrollOffset;
                        headerInfo.setLayoutParams(params);
                    }
                } else {
                    headerInfo.setVisibility(View.GONE);
                }
            }

            filterView.setVisibility(View.VISIBLE);

            // filter view
            int filterY = filterMarginTop - scrollOffset;
            // The filter bar scrolls up with the list but stops under the toolbar: margin 300,
            // offset 250 and toolbar 100 give 50, raised to 100.
            filterY = Math.max(filterY, toolbarHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterView.getLayoutParams();
            if (params.topMargin != filterY) {
                params.topMargin = filterY;
                filterView.setLayoutParams(params);

                // move back to top view
                params = (FrameLayout.LayoutParams) backToTopView.getLayoutParams();
                // The back-to-top hint sits just under the filter bar and moves only when the
                // filter bar does.
                params.topMargin = filterY + filterView.getHeight();
                backToTopView.setLayoutParams(params);
            }

            // toolbar
            toolbar.setVisibility(View.VISIBLE);
            int bgColor = getResources().getColor(R.color.toolbar_bg);
            // The toolbar background fades in over the first threshold pixels: threshold 200 and
            // offset 50 give alpha 50*255/200 = 63. At or past the threshold the color keeps its
            // own alpha.
            int threshold = toolbarFadeEnd - toolbarHeight;

            if (scrollOffset < threshold) {
                int alpha = scrollOffset * 255 / threshold;
                bgColor = (bgColor & 0x00ffffff) | (alpha << 24);
                toolbar.setBackgroundColor(bgColor);
            } else {
                toolbar.setBackgroundColor(bgColor);
            }

            // compose
            composeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only a MainActivity host has a tab bar; nothing happens when it already has the wanted
     * visibility.
     */
    private void setTabBarVisible(boolean visible, boolean animation) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.isTabVisible() != visible) {
                activity.setTabVisible(visible, animation);

                int composeMarginBottom = getResources().getDimensionPixelOffset(R.dimen.post_compose_margin_bottom);
                int tabHeight = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
                // The compose button moves with the tab bar: with margin 80 and tab height 56,
                // showing moves its bottom margin from 24 to 80 and hiding from 80 to 24.
                float startMargin = visible ? (composeMarginBottom - tabHeight) : composeMarginBottom;
                float endOffset = visible ? tabHeight : -tabHeight;

                if (animation) {
                    // Moves the margin by endOffset over 300 ms, setting layout params on each
                    // animation frame.
                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) composeView.getLayoutParams();
                            params.bottomMargin = (int) (startMargin + endOffset * interpolatedTime);
                            composeView.setLayoutParams(params);
                        }
                    };
                    anim.setDuration(300);
                    composeView.startAnimation(anim);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) composeView.getLayoutParams();
                    params.bottomMargin = (int) (startMargin + endOffset);
                    composeView.setLayoutParams(params);
                }
            }
        }
    }

    private void showForumPopup() {
        if (forumPopup != null) {
            forumPopup.dismiss();
        }
        // No list, as in pinned-forum mode, means no popup.
        if (forumList == null || forumList.size() == 0) {
            // ignore
        } else {
            ArrayList<GameAttentionPopup.GameItem> games = new ArrayList<>();
            for (GetAttentionListVar.AttentionForum forum : forumList) {
                // Any non-zero sign_status counts as signed.
                games.add(new GameAttentionPopup.GameItem(forum.fid, forum.forum_name, forum.icon, forum.sign_status != 0));
            }
            forumPopup = new GameAttentionPopup(getActivity(), games, selectedForumId, new GameAttentionPopup.OnGameSelectedListener() {
                @Override
                public void onGameSelected(GameAttentionPopup.GameItem game) {
                    // The pick is highlighted at once and the popup closes 50 ms later, so the
                    // highlight is seen.
                    forumPopup.setSelectedId(game.id);
                    filterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forumPopup.dismiss();
                        }
                    }, 50);

                    // Choosing another forum clears everything tied to the old one, keeps the
                    // current load state and requests the new forum's first page; choosing the
                    // shown forum only closes the popup.
                    if (game.id != selectedForumId) {
                        forumName = game.title;
                        selectedForumId = game.id;
                        currentForumId = selectedForumId;

                        selectedTab = 1;
                        typeId = 0;
                        digestOnly = false;
                        recommendOnly = false;
                        orderBySubject = false;
                        pageIndex = 1;

                        loading = true;
                        forum = null;
                        subForums = null;
                        threadTypes = null;
                        prestige = null;

                        threads.clear();
                        threadIds.clear();
                        threadAdapter.notifyDataSetChanged();
                        threadAdapter.setFooter(true, null);

                        topHotThreads.clear();
                        topHotThreadAdapter.notifyDataSetChanged();
                        topHotThreadAdapter.setFooter(true, null);

                        hasNews = false;
                        newsItems.clear();
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.setFooter(true, null);

                        hasVideos = false;
                        videoItems.clear();
                        videosAdapter.notifyDataSetChanged();
                        videosAdapter.setFooter(true, null);

                        scrollOffset = 0;
                        setLoadState(loadDataStateView.getLoadDataState());
                        loadPage();
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    toolbarTitle.setSelected(false);
                }
            });
            forumPopup.show();
            toolbarTitle.setSelected(true);
        }
    }

    private void showSubForumPopup() {
        if (subForumPopup != null) {
            subForumPopup.dismiss();
        }
        if (subForums == null || subForums.size() == 0) {
            // ignore
        } else {
            // One group per sub-forum category, each forum keyed by its fid as text, with the
            // current forum preselected.
            ArrayList<FilterPopup.FilterGroup> groups = new ArrayList<>();
            for (ForumDisplayVar.SubListItem category : subForums) {
                FilterPopup.FilterGroup group = new FilterPopup.FilterGroup();
                groups.add(group);

                group.title = category.category;
                group.items = new ArrayList<>();
                if (category.data != null) {
                    for (ForumDisplayVar.Forum item : category.data) {
                        group.items.add(new FilterPopup.FilterItem(String.valueOf(item.fid), item.name));
                    }
                }
            }

            HashSet<String> selectedKeys = new HashSet<>();
            selectedKeys.add(String.valueOf(currentForumId));

            subForumPopup = new FilterPopup(getActivity(), 2, groups, selectedKeys, new FilterPopup.FilterListener() {
                @Override
                public void onFilterSelected(FilterPopup.FilterItem item) {
                    HashSet<String> selectedKeys = new HashSet<>();
                    selectedKeys.add(item.key);
                    subForumPopup.setSelectedKeys(selectedKeys);
                    filterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            subForumPopup.dismiss();
                        }
                    }, 50);

                    int newForumId = Integer.valueOf(item.key);
                    // Unlike a forum switch, forum, subForums, threadTypes and prestige are kept
                    // until the new page-1 response replaces them, so the header and this popup
                    // stay filled meanwhile.
                    if (newForumId != currentForumId) {
                        currentForumId = newForumId;

                        selectedTab = 1;
                        typeId = 0;
                        digestOnly = false;
                        recommendOnly = false;
                        orderBySubject = false;
                        pageIndex = 1;

                        loading = true;

                        threads.clear();
                        threadIds.clear();
                        threadAdapter.notifyDataSetChanged();
                        threadAdapter.setFooter(true, null);

                        topHotThreads.clear();
                        topHotThreadAdapter.notifyDataSetChanged();
                        topHotThreadAdapter.setFooter(true, null);

                        hasNews = false;
                        newsItems.clear();
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.setFooter(true, null);

                        hasVideos = false;
                        videoItems.clear();
                        videosAdapter.notifyDataSetChanged();
                        videosAdapter.setFooter(true, null);

                        scrollOffset = 0;
                        setLoadState(loadDataStateView.getLoadDataState());
                        loadPage();
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterView.setSubForumSelected(false);
                }
            });
            subForumPopup.show(filterView);
            filterView.setSubForumSelected(true);
        }
    }

    private void showMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
        // No forum loaded means no filters to offer.
        if (forum == null) {
            // ignore
        } else {
            ArrayList<FilterPopup.FilterGroup> groups = new ArrayList<>();

            FilterPopup.FilterGroup typeGroup = new FilterPopup.FilterGroup();
            groups.add(typeGroup);
            typeGroup.title = getString(R.string.attention_popup_more_content);
            typeGroup.items = new ArrayList<>();
            typeGroup.items.add(new FilterPopup.FilterItem("content-all", getString(R.string.attention_popup_more_content_all)));
            typeGroup.items.add(new FilterPopup.FilterItem("content-digest", getString(R.string.attention_popup_more_content_digest)));
            typeGroup.items.add(new FilterPopup.FilterItem("content-recommend", getString(R.string.attention_popup_more_content_recommend)));
            // Custom thread types add keys of the form content-custom-<key>, whose numeric suffix
            // becomes typeId.
            if (threadTypes != null && threadTypes.types != null) {
                for (Map.Entry<String, String> customType : threadTypes.types.entrySet()) {
                    typeGroup.items.add(new FilterPopup.FilterItem("content-custom-" + customType.getKey(), customType.getValue()));
                }
            }

            FilterPopup.FilterGroup orderGroup = new FilterPopup.FilterGroup();
            groups.add(orderGroup);
            orderGroup.title = getString(R.string.attention_popup_more_order);
            orderGroup.items = new ArrayList<FilterPopup.FilterItem>() {
                {
                    add(new FilterPopup.FilterItem("order-reply", getString(R.string.attention_popup_more_order_reply)));
                    add(new FilterPopup.FilterItem("order-subject", getString(R.string.attention_popup_more_order_subject)));
                }
            };

            HashSet<String> selectedItems = new HashSet<>();
            // Only one content key is preselected: digest wins over recommend, which wins over a
            // custom type; digestOnly with typeId 5 preselects content-digest.
            String defaultContendKey = digestOnly
                    ? "content-digest"
                    : recommendOnly
                    ? "content-recommend"
                    : typeId != 0
                    ? "content-custom-" + typeId
                    : "content-all";
            selectedItems.add(defaultContendKey);
            String defaultOrderKey = orderBySubject ? "order-subject" : "order-reply";
            selectedItems.add(defaultOrderKey);

            morePopup = new FilterPopup(getActivity(), 3, groups, selectedItems, new FilterPopup.FilterListener() {
                @Override
                public void onFilterSelected(FilterPopup.FilterItem item) {
                    HashSet<String> selectedItems = new HashSet<>();

                    // A pick in one group keeps the other group's current key: picking
                    // order-subject while digest is on yields content-digest and order-subject.
                    if (item.key.startsWith("content-")) {
                        selectedItems.add(item.key);
                    } else {
                        selectedItems.add(defaultContendKey);
                    }

                    if (item.key.startsWith("order-")) {
                        selectedItems.add(item.key);
                    } else {
                        selectedItems.add(defaultOrderKey);
                    }

                    morePopup.setSelectedKeys(selectedItems);
                    filterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            morePopup.dismiss();
                        }
                    }, 50);

                    // Parses the type id from a custom key, so content-custom-7 gives 7; any other
                    // content key leaves 0.
                    int newTypeId = 0;
                    for (String key : selectedItems) {
                        if (key.startsWith("content-custom-")) {
                            newTypeId = Integer.valueOf(key.substring("content-custom-".length()));
                        }
                    }
                    boolean newDigest = selectedItems.contains("content-digest");
                    boolean newRecommend = selectedItems.contains("content-recommend");
                    boolean newOrderBySubject = selectedItems.contains("order-subject");

                    // Page 1 of the same forum is reloaded only when a filter actually changed.
                    if (newTypeId != typeId
                            || newDigest != digestOnly
                            || newRecommend != recommendOnly
                            || newOrderBySubject != orderBySubject) {
                        selectedTab = 1;
                        typeId = newTypeId;
                        digestOnly = newDigest;
                        recommendOnly = newRecommend;
                        orderBySubject = newOrderBySubject;
                        pageIndex = 1;

                        loading = true;

                        threads.clear();
                        threadIds.clear();
                        threadAdapter.notifyDataSetChanged();
                        threadAdapter.setFooter(true, null);

                        topHotThreads.clear();
                        topHotThreadAdapter.notifyDataSetChanged();
                        topHotThreadAdapter.setFooter(true, null);

                        hasNews = false;
                        newsItems.clear();
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.setFooter(true, null);

                        hasVideos = false;
                        videoItems.clear();
                        videosAdapter.notifyDataSetChanged();
                        videosAdapter.setFooter(true, null);

                        scrollOffset = 0;
                        setLoadState(loadDataStateView.getLoadDataState());
                        loadPage();
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterView.setMoreSelected(false);
                }
            });
            morePopup.show(filterView);
            filterView.setMoreSelected(true);
        }
    }


    /**
     * Each map entry is the pvalue cap of a level; the walk finds the first level whose cap is not
     * exceeded and the percent from the previous cap. With {1:100, 2:300}: 150 gives (2, 25), 50
     * gives (1, 50), and 400 passes the last cap and gives (2, 100). No map, or no level 1 entry,
     * gives (0, 0).
     */
    private Pair<Integer, Integer> getLevelProgress(HashMap<Integer, Integer> levelSetting, int pvalue) {
        if (levelSetting != null) {
            int level = 1;
            int base = 0;
            while (true) {
                Integer pvalueSetting = levelSetting.get(level);
                if (pvalueSetting != null && pvalue > pvalueSetting) {
                    base = pvalueSetting;
                    level++;
                } else {
                    if (pvalueSetting != null) {
                        return new Pair<Integer, Integer>(level, (pvalue - base) * 100 / (pvalueSetting - base));
                    } else if (level == 1) {
                        return new Pair<Integer, Integer>(0, 0);
                    } else {
                        return new Pair<Integer, Integer>(level - 1, 100);
                    }
                }
            }
        } else {
            return new Pair<Integer, Integer>(0, 0);
        }

    }

    private void animateLevelProgress(int oldPvalue) {
        // Runs only on HONEYCOMB and later, where ObjectAnimator exists, and only when pvalue
        // grew.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && prestige != null && oldPvalue < prestige.pvalue) {
            Pair<Integer, Integer> oldLevelProgress = getLevelProgress(prestige.plevel_setting, oldPvalue);
            Pair<Integer, Integer> newLevelProgress = getLevelProgress(prestige.plevel_setting, prestige.pvalue);

            ArrayList<Animator> animators = new ArrayList<>();
            int oldLevel = oldLevelProgress.first;
            int oldProgress = oldLevelProgress.second;
            int newLevel = newLevelProgress.first;
            int newProgress = newLevelProgress.second;

            // Each crossed level fills to 100 and restarts at 0, then the bar runs to the new
            // percent, 200 ms per step; with the map above, 50 to 150 plays 50 to 100, then 0 to
            // 25.
            for (int i = oldLevel; i < newLevel; i++) {
                animators.add(ObjectAnimator.ofInt(levelProgressBar, "progress", oldProgress, 100).setDuration(200));
                oldProgress = 0;
            }

            animators.add(ObjectAnimator.ofInt(levelProgressBar, "progress", oldProgress, newProgress).setDuration(200));
            // Ends any running animation first so two never drive the same bar.
            if (animatorSet != null) {
                animatorSet.end();
                animatorSet = null;
            }
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.start();
        }
    }

    /**
     * Shows the back-to-top hint after a fast upward scroll held for 3 seconds on the threads tab,
     * and hides it 3 seconds after it appears.
     */
    class BackToTopScrollTracker extends RecyclerView.OnScrollListener {

        /**
         * Start of the measured gesture in uptime milliseconds; 0 means none is measured.
         */
        private long startTime;
        /**
         * Sum of dy since startTime; it goes negative while scrolling toward the top.
         */
        private int scrollDistance;
        /**
         * True once the speed passed the threshold and the delayed show check is pending.
         */
        private boolean isTracking;

        /**
         * Only the threads tab of a loaded forum tracks scrolling.
         */
        private boolean isActiveTab() {
            return forum != null && selectedTab == 1;
        }

        /**
         * Average speed in pixels per second since startTime: -600 px over 300 ms gives -2000,
         * where negative means toward the top.
         */
        private long getScrollSpeed() {
            long scrollSpeed = 0;
            if (startTime != 0) {
                long duration = SystemClock.uptimeMillis() - startTime;
                if (duration != 0) {
                    scrollSpeed = 1000L * scrollDistance / duration;
                }
            }
            return scrollSpeed;
        }

        /**
         * Restarts the measurement and schedules the show check 3 seconds later, replacing any
         * pending one.
         */
        private void startTracking() {
            startTime = SystemClock.uptimeMillis();
            scrollDistance = 0;
            isTracking = true;

            backToTopView.removeCallbacks(showBackToTopRunnable);
            backToTopView.postDelayed(showBackToTopRunnable, 3000);
        }

        /**
         * Clears the measurement and cancels a pending show; the hide step, if already scheduled,
         * still runs.
         */
        private void stopTracking() {
            if (startTime != 0) {
                startTime = 0;
                scrollDistance = 0;
                isTracking = false;

                backToTopView.removeCallbacks(showBackToTopRunnable);
            }
        }

        /**
         * A drag starts the clock. Later non-idle states check the speed so far and start tracking
         * when upward speed reaches the fling threshold, else stop; going idle stops.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (isActiveTab()) {
                if (startTime == 0) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        startTime = SystemClock.uptimeMillis();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stopTracking();
                } else {
                    if (getScrollSpeed() <= -minFlingVelocity) {
                        if (!isTracking) {
                            startTracking();
                        }
                    } else {
                        stopTracking();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isActiveTab()) {
                // A dy of 0 or a downward step ends tracking.
                if (dy < 0) {
                    // scrolling towards the top
                    if (startTime > 0) {
                        // Only adds distance while a gesture is being measured.
                        scrollDistance += dy;
                    }
                } else {
                    stopTracking();
                }
            }
        }

        private Runnable showBackToTopRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the hint only if upward speed, averaged over the 3 seconds since
                // startTracking, still meets the threshold; it fades out 3 seconds later.
                if (isActiveTab() && getScrollSpeed() <= -minFlingVelocity) {
                    backToTopView.setVisibility(View.VISIBLE);
                    backToTopView.setAlpha(0);
                    backToTopView.animate().alpha(1).setListener(null);
                    backToTopView.removeCallbacks(hideBackToTopRunnable);
                    backToTopView.postDelayed(hideBackToTopRunnable, 3000);
                } else {
                    stopTracking();
                }
            }
        };

        private Runnable hideBackToTopRunnable = new Runnable() {
            @Override
            public void run() {
                backToTopView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backToTopView.setVisibility(View.GONE);
                    }
                });
            }
        };
    }

    /**
     * Level icons, indexed by level minus one in updateHeader.
     */
    private final Integer[] forumIcons = {
            R.drawable.ico_1,
            R.drawable.ico_2,
            R.drawable.ico_3,
            R.drawable.ico_4,
            R.drawable.ico_5,
            R.drawable.ico_6,
            R.drawable.ico_7,
            R.drawable.ico_8,
            R.drawable.ico_9,
            R.drawable.ico_10,
            R.drawable.ico_11,
            R.drawable.ico_12,
            R.drawable.ico_13,
            R.drawable.ico_14,
            R.drawable.ico_15
    };

    /**
     * Exposes the toolbar to the host; it is null before onCreateView.
     */
    public ViewGroup getToolbar() {
        return (ViewGroup) toolbar;
    }
}
