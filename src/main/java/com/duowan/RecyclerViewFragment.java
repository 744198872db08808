/*
 * Base fragment for paged lists: it inflates a layout holding a pull-to-refresh container, a state
 * view and a RecyclerView, wires them together, and leaves the adapter and the actual request to
 * subclasses through createAdapter and loadData. Every load (first, retry, pull refresh or scroll
 * to the end) calls loadData with the current page, and the subclass must answer with
 * onDataLoaded. onDataLoaded updates the list, footer, page counter and shown state. The fields
 * page, isLoading and hasMore are shared between the scroll listener and onDataLoaded and decide
 * whether another page may be requested.
 */
package com.duowan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.dwcr.R;
import com.duowan.view.LoadDataStateView;
import com.duowan.view.PullRefreshLayout;
import com.duowan.view.RefreshHeaderView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class RecyclerViewFragment extends BaseFragment {
    private LoadDataStateView loadDataStateView;
    private PullRefreshLayout pullRefreshLayout;

    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public FrameLayout overlayLayout;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    public LoadMoreAdapter adapter;

    /**
     * Page to request next; reset to 1 by the refresh paths and replaced by the nextPage value
     * passed to onDataLoaded.
     */
    private int page;
    /**
     * True while a scroll-triggered load-more is in flight; set by the scroll listener and cleared
     * only in onDataLoaded, so a loadData that never reports back blocks further load-more.
     */
    private boolean isLoading;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        headerLayout = (LinearLayout) view.findViewById(R.id.ll_header_view);
        footerLayout = (LinearLayout) view.findViewById(R.id.ll_footer_view);
        overlayLayout = (FrameLayout) view.findViewById(R.id.overlay_view);

        // These hooks run before the state view, refresh layout, RecyclerView and adapter are
        // looked up below, so overrides can only rely on the header, footer and overlay layouts.
        setupViews();
        setupListeners();

        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retries with the current page; page only advances on success, so a failed
                // request is repeated as it was.
                loadData(page, false);
            }
        });
        loadDataStateView.setState(1);

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.ptr_frame_layout);
        RefreshHeaderView pullRefreshHeader = new RefreshHeaderView(getActivity());
        pullRefreshHeader.setOnPtrUIPositionChangeListener(new RefreshHeaderView.OnPositionChangeListener() {
            @Override
            public void onOffsetChanged(int offset) {
                RecyclerViewFragment.this.onPositionChanged(offset);
            }
        });
        pullRefreshLayout.setHeader(pullRefreshHeader);
        pullRefreshLayout.setOnChangeListener(pullRefreshHeader);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down always restarts from the first page; onDataLoaded treats pageIndex
                // 1 as a replacement of all items.
                page = 1;
                loadData(page, false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyc, int newState) {
                // Load-more fires only once scrolling stops, while content is shown, no pull
                // refresh runs, the last response reported more data, and no load-more is already
                // pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        loadDataStateView.isContentShown() &&
                        !pullRefreshLayout.isRefreshing() &&
                        hasMore &&
                        !isLoading) {
                    // Only a LinearLayoutManager or a subclass of it, such as GridLayoutManager,
                    // can trigger load-more; any other layout manager from createLayoutManager
                    // gets none.
                    if (layoutManager instanceof LinearLayoutManager) {
                        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Positions at or beyond the data count lie past the last data item; with
                        // 20 items, a last visible position of 20 requests the next page.
                        if (lastVisibleItem >= adapter.getDataCount()) {
                            adapter.setFooterState(true, getString(R.string.loading_more));
                            // Set before the request so later idle events do not start a second
                            // load for the same page.
                            isLoading = true;
                            loadData(page, false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerViewFragment.this.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so overrides can rely on adapter and recyclerView.
        onAdapterReady();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, matching the view's lifetime.
        EventBus.getDefault().register(this);

        isLoading = false;
        hasMore = false;
        page = 1;
        showState(1);
        // The only call that passes true as the refresh flag; every other load passes false.
        loadData(page, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置是否可下拉刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        pullRefreshLayout.setEnabled(enabled);
    }

    /**
     * 数据加载完成
     *
     * @param success 数据加载是否成功
     * @param result  请求结果
     * @param more    是否有更多数据
     * @param pageIndex 加载的页码
     * @param nextPage  下一页页码
     */
    public void onDataLoaded(boolean success, ArrayList result, boolean more, int pageIndex, int nextPage) {
        // On failure page, hasMore and the items stay unchanged; only the indicator that was
        // active is reset.
        if (!success) {
            if (loadDataStateView.isLoading()) {
                // A failure during the initial load or refresh() replaces the spinner with the
                // failed state.
                showState(4);
            } else if (loadDataStateView.isContentShown()) {
                if (pullRefreshLayout.isRefreshing()) {
                    pullRefreshLayout.setRefreshing(false);
                } else if (isLoading) {
                    isLoading = false;
                    // Clearing isLoading and the footer lets the user scroll to the end again to
                    // retry; with more false the footer reads the no-more-data text.
                    adapter.setFooterState(false, more ? null : getString(R.string.no_more_data));
                }
            }
        } else {
            int state = 2;
            // A first page replaces the list: an empty or null result gives the empty state,
            // otherwise items are set and the list scrolls to the top.
            if (pageIndex <= 1) {
                pullRefreshLayout.setRefreshing(false);
                if (result == null || result.isEmpty()) {
                    state = 3;
                } else {
                    adapter.setItems(result);
                    layoutManager.scrollToPosition(0);
                    adapter.setFooterState(false, more ? null : getString(R.string.no_more_data));
                }
            } else {
                if (result != null && !result.isEmpty()) {
                    // When nextPage equals the stored page, the page did not advance, so items are
                    // merged at getListOffset instead of appended; page 3 with nextPage 4 appends,
                    // page 3 with nextPage 3 merges.
                    if (this.page != nextPage) {
                        adapter.addItems(result);
                    } else {
                        adapter.mergeItems(getListOffset(), result);
                    }
                }
                adapter.setFooterState(false, more ? null : getString(R.string.no_more_data));
            }
            // Stored only after the branch above so that comparison still sees the previous page.
            this.page = nextPage;
            this.hasMore = more;
            this.isLoading = false;
            showState(state);
        }
    }

    // 1: 加载中, 2: 显示内容, 3: 空数据, 4: 加载失败
    private void showState(int state) {
        switch (state) {
            case 1: {
                pullRefreshLayout.setVisibility(View.GONE);
                break;
            }
            case 2: {
                pullRefreshLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                pullRefreshLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                pullRefreshLayout.setVisibility(View.GONE);
                break;
            }
            default: break;
        }
        loadDataStateView.setState(state);
    }

    public void refresh() {
        // Clears the items and shows the loading state before reloading page 1, so a failure lands
        // in the failed state rather than the footer.
        adapter.setItems((ArrayList) null);
        showState(1);

        page = 1;
        loadData(page, false);
    }

    public void setState(int state) {
        showState(state);
    }

    /**
     * 创建布局管理器
     *
     * @return {@link LinearLayoutManager}
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * 合并数据时使用的位置
     */
    public int getListOffset() {
        // Position passed to adapter.mergeItems when a reply repeats the current page; 0 unless
        // overridden.
        return 0;
    }

    public void setupViews() {

    }

    public void setupListeners() {

    }

    public void onAdapterReady() {

    }

    /**
     * @param dx        水平方向上偏移量
     * @param dy        垂直方向上偏移量
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * 下拉头位置变化回调
     */
    public void onPositionChanged(int offset) {

    }

    /**
     * 创建适配器
     *
     * @return {@link LoadMoreAdapter}
     */
    public abstract LoadMoreAdapter createAdapter();

    /**
     * 加载数据
     *
     * @param offset  偏移页码
     * @param refresh 是否为首次加载
     */
    public abstract void loadData(int offset, boolean refresh);
}
