/*
 * Search screen with one keyword box and two tabs, threads and users, each backed by a fragment
 * created on first use in a shared container. Switching tabs updates the tab highlight and
 * dividers, and shows, hides or adds fragments in a single transaction. The tab index is saved
 * across recreation, and the fragments are found again by tag so they are not added twice. The
 * keyboard's search action sends the keyword to whichever tab is current.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R2;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tab order: currentTab indexes this array, and submitSearch relies on index 0 being the
     * thread tab.
     */
    private static final int[] tabIds = new int[]{R2.id.fl_search_thread_tab, R2.id.fl_search_user_tab};
    private View threadTab;
    private View threadDivider;
    private View userTab;
    private View userDivider;
    private int currentTab;
    private SearchThreadFragment threadFragment;
    private SearchUserFragment userFragment;
    private EditText searchEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.activity_search);
        findViewById(R2.id.tv_cancel).setOnClickListener(this);
        threadTab = findViewById(R2.id.fl_search_thread_tab);
        threadTab.setOnClickListener(this);
        threadDivider = findViewById(R2.id.search_thread_divider);
        userTab = findViewById(R2.id.fl_search_user_tab);
        userTab.setOnClickListener(this);
        userDivider = findViewById(R2.id.search_user_divider);
        searchEdit = (EditText) findViewById(R2.id.et_search);
        searchEdit.setSelected(true);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean startSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    startSearch = true;
                }
                return startSearch;
            }
        });
        // Restores the saved tab, falling back to 0 when the value is out of range. The fragments
        // are looked up by tag because the fragment manager has already restored them, and
        // creating new ones would stack duplicates in the container.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            if (currentTab < 0 || currentTab >= tabIds.length) {
                currentTab = 0;
            }
            threadFragment = (SearchThreadFragment) getSupportFragmentManager().findFragmentByTag("searchThreadFragment");
            userFragment = (SearchUserFragment) getSupportFragmentManager().findFragmentByTag("searchUserFragment");
        }
        switchTab(currentTab);
    }

    /**
     * Each tab is touched only when its wanted state differs from its view's selected state. On
     * the first call both are unselected, so only the chosen tab's fragment is added or shown.
     * Tapping the tab that is already current leaves the transaction empty.
     */
    private void switchTab(int index) {
        int id = tabIds[index];
        currentTab = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean selected = id == R2.id.fl_search_thread_tab;
        if (selected != threadTab.isSelected()) {
            threadTab.setSelected(selected);
            threadDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (threadFragment != null) {
                    ft.show(threadFragment);
                } else {
                    threadFragment = SearchThreadFragment.newInstance();
                    ft.add(R2.id.fragment_container, threadFragment, "searchThreadFragment");
                }
            } else {
                if (threadFragment != null) {
                    ft.hide(threadFragment);
                }
            }
        }
        selected = id == R2.id.fl_search_user_tab;
        if (selected != userTab.isSelected()) {
            userTab.setSelected(selected);
            userDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (userFragment != null) {
                    ft.show(userFragment);
                } else {
                    userFragment = SearchUserFragment.newInstance();
                    ft.add(R2.id.fragment_container, userFragment, "searchUserFragment");
                }
            } else {
                if (userFragment != null) {
                    ft.hide(userFragment);
                }
            }
        }
        // An empty transaction is skipped rather than committed.
        if (!ft.isEmpty()) {
            ft.commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("com.duowan.bbs.INDEX", currentTab);
    }

    public String getKeyword() {
        return searchEdit.getText().toString();
    }

    /**
     * Index 0 goes to the thread fragment and anything else to the user fragment. The current
     * tab's fragment exists because switchTab created it when that tab was selected.
     */
    private void submitSearch() {
        String keyword = getKeyword();
        if (currentTab == 0) {
            threadFragment.searchKeyword(keyword);
        } else {
            userFragment.search(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R2.id.tv_cancel) {
            onBackPressed();
        } else {
            // Any tab tap clears the keyword, including a tap on the tab that is already current.
            searchEdit.setText(null);
            for (int i = 0; i < tabIds.length; i++) {
                if (tabIds[i] == v.getId()) {
                    switchTab(i);
                    break;
                }
            }
        }
    }
}
