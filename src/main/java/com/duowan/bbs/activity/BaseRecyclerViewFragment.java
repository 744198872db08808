/*
 * Shows a paged list in a RecyclerView with pull-to-refresh, a full-screen loading, empty or error
 * panel, and load-more on scroll, while subclasses do the fetching in loadData. onViewCreated
 * resets the paging fields and calls loadData. The subclass reports back through onLoadResult,
 * which replaces or extends the shared items list. updatePaging then moves page and hasMore
 * forward, and updateViewState picks the visible panels from the state field. The scroll listener
 * starts the next loadData when scrolling stops at the top or bottom edge, chosen by the direction
 * of the last result. Methods that touch views need onCreateView to have run first.
 */
package com.duowan.bbs.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.bbs.R2;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.login.AccountEvent;
import com.duowan.login.LoginManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseRecyclerViewFragment<T> extends BaseFragment {
    /**
     * View states read by updateViewState. onViewCreated and the retry button set
     * STATE_LOADING_INIT, and onLoadResult moves on from it.
     */
    private static final int STATE_LOADING_INIT = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_NO_CONTENT = 3;
    private static final int STATE_LOADING_ERROR = 4;
    /**
     * Direction codes passed to onLoadResult. NEXT appends and counts pages, CUR treats page as an
     * item offset, and PRE prepends and keys paging off the first item's msgid.
     */
    private static final int LOAD_FROM_NEXT_PAGE = 1;
    private static final int LOAD_FROM_CUR_PAGE = 2;
    private static final int LOAD_FROM_PRE_PAGE = 3;

    public LinearLayout headerLayout, footerLayout;
    public BaseListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View loadView, loadingView, emptyView, errorView;
    private Button retryButton;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private int state;
    /**
     * Cursor handed to loadData. It is a page number, an item count or a message id, depending on
     * the last direction.
     */
    private int page;
    /**
     * Set while a load-more request is running, so that the scroll listener does not send another.
     */
    private boolean loadingMore;
    private boolean hasMore;
    /**
     * Owned by onLoadResult: a refresh replaces it with the passed list and load-more adds to it
     * in place. It stays null until a non-null result arrives.
     */
    private ArrayList<T> items;
    private int loadDirection;

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R2.LayoutRes.fragment_base_recyclerview, container, false);
        headerLayout = (LinearLayout)view.findViewById(R2.id.ll_header);
        footerLayout = (LinearLayout)view.findViewById(R2.id.ll_footer);
        // Subclass hooks run before the list exists, so they can fill headerLayout and
        // footerLayout.
        initHeaderView();
        initFooterView();
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R2.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 0. onLoadResult treats any returned status of 1 or less
                // as a refresh.
                page = 0;
                loadData(page, false);
            }
        });
        loadView = view.findViewById(R2.id.load_view);
        loadingView = view.findViewById(R2.id.ll_loading_view);
        loadingImage = (ImageView)view.findViewById(R2.id.iv_loading);
        emptyView = view.findViewById(R2.id.ll_empty_view);
        errorView = view.findViewById(R2.id.ll_error_view);
        retryButton = (Button)view.findViewById(R2.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading panel again and asks for the same page with refresh set.
                state = STATE_LOADING_INIT;
                updateViewState();
                loadData(page, true);
            }
        });
        recyclerView = (RecyclerView)view.findViewById(R2.id.recycler_view);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads only when scrolling has stopped, the list is showing, more data remains
                // and no request is running. Only LinearLayoutManager is handled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && state == STATE_LOADED && hasMore && !loadingMore) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        if (loadDirection == LOAD_FROM_PRE_PAGE) {
                            // For older data, loading starts once the first visible position
                            // reaches the header area at the top.
                            if (((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition() <= adapter.getHeaderCount()) {
                                loadingMore = true;
                                adapter.resetFooter(true, getString(R2.StringRes.loading_more));
                                loadData(page, false);
                            }
                        } else {
                            // Otherwise loading starts once the last visible position reaches the
                            // data count, at the end of the list.
                            if (((LinearLayoutManager)layoutManager).findLastVisibleItemPosition() >= adapter.getDataCount()) {
                                loadingMore = true;
                                adapter.setFooter(true, getString(R2.StringRes.loading_more));
                                loadData(page, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // The scroll listener reads adapter only when scrolling happens, so creating it after the
        // listener is attached is enough.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so account events arrive only while
        // the views exist.
        EventBus.getDefault().register(this);
        state = STATE_LOADING_INIT;
        loadingMore = false;
        hasMore = false;
        page = 0;
        updateViewState();
        loadData(page, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses may override this, but scroll-triggered load-more works only with a
     * LinearLayoutManager.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public void initHeaderView() {

    }

    public void initFooterView() {

    }

    /**
     * The null check lets callers use this before onCreateView has run.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public abstract BaseListAdapter createAdapter();

    /**
     * The loading panel only goes away after onLoadResult or setState, so implementations must
     * report back through one of them.
     */
    public abstract void loadData(int page, boolean refresh);

    /**
     * Expects one of the STATE_ constants. Any other value leaves the views unchanged, because the
     * switch has no default.
     */
    public void setState(int state) {
        this.state = state;
        updateViewState();
    }

    /**
     * 处理数据加载结果
     */
    public void onLoadResult(boolean isSuccess, boolean isLoginRequire, int status, ArrayList<T> items, int direction) {
        // The direction is stored first so that the scroll listener uses the right edge even after
        // a failed load.
        loadDirection = direction;
        // On the first load this shows the error panel, then opens the login screen with request
        // code 1. Paging is left unchanged.
        if (isLoginRequire) {
            if (state == STATE_LOADING_INIT) {
                state = STATE_LOADING_ERROR;
                updateViewState();
            }

            startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);

            return;
        }

        // A failure after content is shown stops the refresh spinner and hides the footer, and
        // keeps the items already loaded.
        if (!isSuccess) {
            if (state == STATE_LOADING_INIT) {
                state = STATE_LOADING_ERROR;
                updateViewState();
            } else if (state == STATE_LOADED) {
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                adapter.setFooter(false, null);
                updateViewState();
            }

            return;
        }

        // The returned status becomes the new cursor. A value of 1 or less is taken as a fresh
        // first page.
        this.page = status;
        this.loadingMore = false;
        if (page <= 1) {//refresh
            refreshLayout.setRefreshing(false);
            // A null list on refresh keeps the previous items.
            if (items != null) {
                this.items = items;
            }
            adapter.setItems(this.items);
            layoutManager.scrollToPosition(0);
            adapter.setFooter(false, null);

            // Header rows count as content, so a list with only a header still shows as loaded.
            if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
                state = STATE_NO_CONTENT;
            } else {
                state = STATE_LOADED;
            }
        } else {//load more
            if (items != null) {
                // The index is computed before addAll. With 1 header and 30 items, appending 30
                // more inserts at 31 with a count of 30, while prepending inserts at 1.
                int insertIndex;
                if (direction == LOAD_FROM_PRE_PAGE) {
                    insertIndex = adapter.getHeaderCount();
                    this.items.addAll(0, items);
                } else {
                    insertIndex = adapter.getHeaderCount() + this.items.size();
                    this.items.addAll(items);
                }
                adapter.notifyItemRangeInserted(insertIndex, items.size());
            }

            adapter.setFooter(false, null);

            state = STATE_LOADED;
        }

        updatePaging(direction, items);
        updateViewState();
    }

    /**
     * NEXT: a page below 1 is raised to 1. hasMore holds while the total is at least page times
     * page size. With page 1 and 30 items, 30 < 30 is false, so hasMore is true and page becomes
     * 2. With 25 items, hasMore is false.
     */
    public void updatePaging(int direction, ArrayList<T> items) {
        if (direction == LOAD_FROM_NEXT_PAGE) {
            if (page < 1) {
                page++;
            }
            if (getPageSize() == 0) {
                // With a page size of 0, only whether the last batch was non-empty decides
                // hasMore.
                hasMore = (items != null && items.size() > 0);
            } else {
                hasMore = !(this.items == null || this.items.size() < page * getPageSize());
            }

            page++;
        } else if (direction == LOAD_FROM_CUR_PAGE) {
            if (this.items == null) {
                hasMore = false;
                page = 0;
            } else {
                // CUR: page acts as an offset. With page 30 and 60 items, 60 >= 60 gives hasMore,
                // and page becomes 60.
                hasMore = this.items.size() >= page + getPageSize();
                page = this.items.size();
            }
        } else if (direction == LOAD_FROM_PRE_PAGE) {
            // Keeps the cursor from before this update, so the list scrolls to the bottom only
            // when it was 0.
            int orignPage = page;
            if (this.items == null || this.items.size() == 0) {
                page = 0;
                hasMore = false;
            } else {
                // Requires the items to be GetChatVar.ChatItem. The next request is keyed by the
                // first, oldest shown message id.
                page = ((GetChatVar.ChatItem)this.items.get(0)).msgid;
                // With the default getMinItemCount of 0 this is always false.
                hasMore = this.items.size() < getMinItemCount();
            }

            // Adds 35dp of bottom padding, not clipped, so content scrolls into the padded area.
            recyclerView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 35.0F));
            recyclerView.setClipToPadding(false);

            // The header is shown only while older data remains.
            adapter.setHeaderVisible(hasMore);
            if (orignPage == 0) {
                scrollToBottom();
            }
        }
    }

    public void scrollToBottom() {
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    public int getMinItemCount() {
        return 0;
    }

    /**
     * 刷新items
     */
    public void refreshItems(ArrayList<T> items) {
        // Shows the given list without replacing items. Setting loadingMore blocks scroll loading
        // until onLoadResult or reloadItems clears it.
        loadingMore = true;
        adapter.setItems(items);
        layoutManager.scrollToPosition(0);
        adapter.setFooter(false, null);

        if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
            state = STATE_NO_CONTENT;
        } else {
            state = STATE_LOADED;
        }
        updateViewState();
    }

    /**
     * 用已加载的items重新显示列表
     */
    public void reloadItems() {
        // Shows items again and clears loadingMore, which lets scroll loading resume.
        loadingMore = false;
        adapter.setItems(this.items);
        layoutManager.scrollToPosition(0);
        adapter.setFooter(false, null);

        if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
            state = STATE_NO_CONTENT;
        } else {
            state = STATE_LOADED;
        }
        updateViewState();
    }

    /**
     * 在数据尾部添加Item
     */
    public void addItem(T item) {
        // Creates the list on first use, appends the item, shows the list and scrolls to the end.
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }

        items.add(item);
        adapter.notifyItemInserted(items.size());
        state = STATE_LOADED;
        updateViewState();
        scrollToBottom();
    }

    /**
     * 根据position删除RecyclerView中的Item
     */
    public void removeItem(int position) {
        // Positions are adapter positions, and header positions are ignored. With 1 header,
        // position 3 removes items index 2.
        if (position >= adapter.getHeaderCount()) {
            items.remove(position - adapter.getHeaderCount());
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
            state = STATE_LOADED;
            updateViewState();
        }
    }

    /**
     * 根据position替换RecyclerView中的Item
     */
    public void replaceItem(int position, T item) {
        // Uses the same mapping as removeItem, with the data index being position minus the header
        // count.
        if (position >= adapter.getHeaderCount()) {
            items.set(position - adapter.getHeaderCount(), item);
            adapter.notifyItemChanged(position);
        }
    }

    private void startLoadingAnimation() {
        // Sets the animation drawable each time before starting it.
        loadingImage.setImageResource(R2.DrawableRes.loading_view_anim);
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        loadingAnimation.stop();
    }

    private void updateViewState() {
        switch (state) {
            case STATE_LOADING_INIT:
                refreshLayout.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                startLoadingAnimation();
                break;
            case STATE_LOADED:
                // Only hides the load panel. Its child views keep the visibility they had before.
                loadView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                break;
            case STATE_NO_CONTENT:
                // The list stays visible under the empty panel, so pull-to-refresh still works.
                refreshLayout.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case STATE_LOADING_ERROR:
                refreshLayout.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                break;
        }
    }

    /**
     * Page size used by the NEXT and CUR paging math. Returning 0 switches NEXT to a check on the
     * last batch.
     */
    public int getPageSize() {
        return 30;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AccountEvent accountEvent) {
        // An account change drops the loaded items. It reloads the current cursor with refresh set
        // only when the account has a yyuid.
        items = null;
        updateViewState();

        if (accountEvent.account.hasYyuid()) {
            loadData(page, true);
        }
    }
}
