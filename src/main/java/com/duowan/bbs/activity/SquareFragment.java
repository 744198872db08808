/*
 * Shows forum groups as a list of horizontal grids, built from the forum index and the user's
 * followed forums, with pull-to-refresh and a retry view. Both lists arrive as EventBus results on
 * the main thread and are kept in fields. Each arrival calls rebuildGroups, which refills the
 * shared groups list the adapter reads. Load state is an int passed to updateViewState: only state
 * 2 shows the list, and every value is forwarded to LoadDataStateView. Registration runs from
 * onViewCreated to onDestroyView, so no results are handled while there is no view.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.SquareGroupAdapter;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.ForumIndexResult;
import com.duowan.bbs.result.GetAttentionListResult;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SquareHorizontalGridView;
import com.duowan.login.AccountEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

public class SquareFragment extends BaseFragment {

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    /**
     * Shared with the adapter: rebuildGroups clears and refills this same instance rather than
     * replacing it, so the adapter's reference stays valid.
     */
    private ArrayList<SquareGroupAdapter.SquareGroup> groups = new ArrayList<SquareGroupAdapter.SquareGroup>();
    private SquareGroupAdapter adapter;
    private LoadDataStateView loadDataStateView;
    private AttentionSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until a successful forum index result arrives; while it is null, rebuildGroups
     * leaves groups untouched.
     */
    private ArrayList<ForumIndexVar.Forum> forums;
    /**
     * When null, no followed ids are known and no item is marked as followed.
     */
    private ArrayList<GetAttentionListVar.AttentionForum> attentionForums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square,container,false);
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        refreshLayout = (AttentionSwipeRefreshLayout) view.findViewById(R.id.square_refresh_layout);
        refreshLayout.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanScrollUpHandler() {
            @Override
            public boolean canScrollUp() {
                // Returning false lets the pull-to-refresh gesture start. That happens while the
                // state is not 2 or the list is empty, and at the very top of the list.
                if (loadDataStateView.getLoadDataState() != 2 || adapter.getItemCount() == 0) {
                    return false;
                }
                int position = layoutManager.getPosition(layoutManager.getChildAt(0));
                // && binds tighter than ||, so this is true when the first visible child is past
                // position 0, or is position 0 but scrolled partly off the top.
                if (position == 0 && layoutManager.getChildAt(0).getTop() < 0 || position > 0)
                    return true;
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        adapter = new SquareGroupAdapter(getContext(), groups, new SquareHorizontalGridView.OnItemClickListener() {
            @Override
            public void onItemClick(SquareHorizontalGridView.Item item) {
                AttentionActivity.start(getContext(), item.id);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.square_recycler_view);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // Clearing both lists makes a recreated view start from a fresh load instead of showing
        // data kept from a previous view.
        forums = null;
        attentionForums = null;
        rebuildGroups();
        // Hides the list and puts the load view in state 1 before the requests go out.
        updateViewState(1);

        loadData();

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Differs from loadData only in the boolean passed to getForumIndex: false here, true in
     * loadData.
     */
    private void refreshData() {
        BbsApi.getForumIndex(false);
        BbsApi.getAttentionList(0);
    }

    private void loadData() {
        BbsApi.getForumIndex(true);
        BbsApi.getAttentionList(0);
    }

    /**
     * On an account change the followed set is dropped and the items are rebuilt without the
     * followed mark. The followed list is fetched again only if the new account has a yyuid.
     */
    public void onEventMainThread(AccountEvent event) {
        attentionForums = null;
        rebuildGroups();
        updateViewState(loadDataStateView.getLoadDataState());

        if (event.account.hasYyuid()) {
            BbsApi.getAttentionList(0);
        }
    }

    public void onEventMainThread(ForumIndexResult result) {
        refreshLayout.setRefreshing(false);
        int state = loadDataStateView.getLoadDataState();
        // Example: success with 12 forums gives state 2, and success with a null or empty list
        // gives 3. A failure while in state 1 gives 4, and a failure in any other state keeps that
        // state, so a failed refresh leaves the shown list in place.
        if (result.isSuccess()) {
            forums = result.response.Variables.forums;
            rebuildGroups();
            if (forums != null && forums.size() > 0) {
                state = 2;
            } else {
                state = 3;
            }
        } else {
            if (state == 1) {
                state = 4;
            }
        }
        updateViewState(state);
    }

    public void onEventMainThread(GetAttentionListResult result) {
        // Only results for uid 0, the request this fragment sends, are used. A failure keeps the
        // previous followed set.
        if (result.request.uid == 0 && result.isSuccess()) {
            attentionForums = result.response.Variables.forumlist;
            rebuildGroups();
            updateViewState(loadDataStateView.getLoadDataState());
        }
    }

    /**
     * A forum is attached by looking up its fup among the groups already seen, so groups must come
     * before their forums in the index order. A forum whose group comes later, or is missing, is
     * dropped. Example: [group fid 1, forum fid 5 fup 1, group fid 2] gives group 1 with one item,
     * while group 2 ends up empty and is removed.
     */
    private void rebuildGroups() {
        // Ids of the followed forums, used to set each item's attention flag.
        HashSet<Object> attentions = new HashSet<Object>();
        if (attentionForums != null) {
            for (GetAttentionListVar.AttentionForum f : attentionForums) {
                attentions.add(f.fid);
            }
        }

        if (forums != null) {
            ArrayList<SquareGroupAdapter.SquareGroup> squareGroups = new ArrayList<SquareGroupAdapter.SquareGroup>();
            HashMap<Object, ArrayList<SquareHorizontalGridView.Item>> itemMap = new HashMap<Object, ArrayList<SquareHorizontalGridView.Item>>();
            for (ForumIndexVar.Forum forum : forums) {
                if (ForumIndexVar.GROUP.equals(forum.type)) {
                    SquareGroupAdapter.SquareGroup group = new SquareGroupAdapter.SquareGroup();
                    group.name = forum.name;
                    group.items = new ArrayList<SquareHorizontalGridView.Item>();
                    squareGroups.add(group);
                    itemMap.put(forum.fid, group.items);
                } else {
                    ArrayList<SquareHorizontalGridView.Item> items = itemMap.get(forum.fup);
                    if (items != null) {
                        SquareHorizontalGridView.Item item = new SquareHorizontalGridView.Item();
                        item.id = forum.fid;
                        item.imageUrl = forum.icon;
                        item.title = forum.name;
                        item.attention = attentions.contains(forum.fid);
                        items.add(item);
                    }
                }
            }

            // drop groups that ended up without forums
            for (int i = squareGroups.size() - 1; i >= 0; i--) {
                // The loop runs from the end, so removing index i does not shift the groups that
                // are still to be checked.
                SquareGroupAdapter.SquareGroup group = squareGroups.get(i);
                if (group.items.size() == 0) {
                    squareGroups.remove(i);
                }
            }

            groups.clear();
            groups.addAll(squareGroups);
            // A full data-set change, since any group or item may have been added, dropped or
            // reordered.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only state 2 shows the refresh layout and list. Every other value hides it and leaves
     * LoadDataStateView to show its own view for that state.
     */
    private void updateViewState(int state) {
        switch (state) {
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                refreshLayout.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setLoadState(state);
    }
}
