/*
 * Lists thread search results using the paging and list handling of BaseRecyclerViewFragment. A
 * search starts from searchKeyword when the activity submits, or from loadData when the base class
 * asks for a page. Results come back as SearchThreadResult events. The handler keeps the request
 * that produced them, so later pages reuse that keyword rather than whatever is typed now.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SearchThreadAdapter;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.SearchThreadResult;

import java.util.ArrayList;

public class SearchThreadFragment extends BaseRecyclerViewFragment {

    private SearchReq searchReq;

    public static SearchThreadFragment newInstance() {
        return new SearchThreadFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setState(2);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new SearchThreadAdapter(getActivity());
    }

    @Override
    public void loadData(int pageIndex, boolean refresh) {
        // Until a result has arrived, a request is built from the activity's current text. Nothing
        // is sent while the keyword is empty.
        if (searchReq == null) {
            String keyword = ((SearchActivity) getActivity()).getKeyword();
            searchReq = new SearchReq(keyword, pageIndex, SearchReq.SUBMIT);
        }
        if (!TextUtils.isEmpty(searchReq.keyword)) {
            BbsApi.searchThreads(searchReq.keyword, pageIndex, refresh);
        }
    }

    /**
     * An empty keyword only hides the keyboard; otherwise the list enters state 1 and page 0 is
     * requested as a refresh.
     */
    public void searchKeyword(String keyword) {
        hideKeyboard();
        if (!TextUtils.isEmpty(keyword)) {
            setState(1);
            BbsApi.searchThreads(keyword, 0, true);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onEventMainThread(final SearchThreadResult searchResult) {
        if (getActivity() == null) return;
        // Keeping the returned request ties later page loads to the keyword that produced these
        // results.
        searchReq = searchResult.request;
        ArrayList searchResultList = null;
        if (searchResult.isSuccess()) {
            searchResultList = searchResult.response.Variables.searchresult;
        }
        ((SearchThreadAdapter) adapter).setHighlightKeyword(searchReq.keyword);
        // Passes success, whether the server asks for login, the page that was loaded, the result
        // list (null on failure) and 1 to the base class's result handling.
        onLoadResult(searchResult.isSuccess(), searchResult.response != null && searchResult.response.needLogin(), searchResult.request.pageIndex, searchResultList, 1);
    }
}
