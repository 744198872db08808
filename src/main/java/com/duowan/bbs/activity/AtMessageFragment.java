/*
 * Supplies the list screen behind AtMessageActivity: newInstance creates it with an empty argument
 * bundle, and createAdapter hands the base RecyclerView fragment an AtMessageAdapter built with
 * the hosting activity.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;

import com.duowan.bbs.adapter.AtMessageAdapter;
import com.duowan.bbs.adapter.BaseListAdapter;

public class AtMessageFragment extends BaseRecyclerViewFragment {

    @Override
    public BaseListAdapter createAdapter() {
        return getAdapter();
    }

    public static AtMessageFragment newInstance() {
        Bundle args = new Bundle();
        AtMessageFragment fragment = new AtMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AtMessageAdapter getAdapter() {
        return new AtMessageAdapter(getActivity());
    }

    @Override
    public void loadData(int page, boolean clean) {
    }
}
