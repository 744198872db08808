/*
 * Blacklist list screen that reuses the base list's loading, refresh and paging behaviour,
 * supplying a BlacklistAdapter and its own loadData.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.BlacklistAdapter;

public class BlacklistFragment extends BaseRecyclerViewFragment {

    public static BlacklistFragment newInstance() {
        return new BlacklistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int page, boolean first) {

    }

    @Override
    public BaseListAdapter createAdapter() {
        // Called once by the base onCreateView, and the adapter is bound to the Activity context.
        return new BlacklistAdapter(getActivity());
    }
}
