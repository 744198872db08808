/*
 * Hosts two tabs for one user, threads and replies, each backed by a fragment that is created on
 * its first selection and afterwards only shown or hidden. The user id comes from the launching
 * intent, and the activity finishes without it. The title and tab labels switch to the other-user
 * strings when the id is positive and differs from the signed-in account's id. The selected tab
 * index survives recreation, and on restore the fragments are found again by tag so selectTab
 * reuses them.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.CurrentAccount;

public class UserThreadsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The uid travels as an extra; selectTab later passes these same extras as arguments to each
     * new fragment.
     */
    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserThreadsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.duowan.bbs.UID", uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Index order matters: 0 is threads and 1 is replies. onClick maps view ids back to these
     * indexes, and the saved index refers to them.
     */
    private static final int TAB_IDS[] = new int[]{
            R.id.fl_threads_tab,
            R.id.fl_replies_tab,
    };

    private View threadsTab, threadsDivider, repliesTab, repliesDivider;
    /**
     * Defaults to 0, so a fresh start opens the threads tab.
     */
    private int currentTab;
    private UserThreadsFragment threadsFragment;
    private UserRepliesFragment repliesFragment;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_threads);

        // Finishing here also skips the view setup and tab selection below.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("com.duowan.bbs.UID")) {
            finish();
            return;
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView threadsText = (TextView) findViewById(R.id.tv_threads_tab);
        TextView repliesText = (TextView) findViewById(R.id.tv_replies_tab);
        uid = getIntent().getExtras().getInt("com.duowan.bbs.UID");
        // A uid of 0 or below is treated as the signed-in user's own page.
        if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            tvTitle.setText(getString(R.string.ta_threads));
            threadsText.setText(getString(R.string.ta_posts));
            repliesText.setText(getString(R.string.ta_replies));
        } else {
            tvTitle.setText(getString(R.string.my_threads));
            threadsText.setText(getString(R.string.my_posts));
            repliesText.setText(getString(R.string.my_replies));
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        threadsTab = findViewById(R.id.fl_threads_tab);
        threadsTab.setOnClickListener(this);
        threadsDivider = findViewById(R.id.threads_divider);
        repliesTab = findViewById(R.id.fl_replies_tab);
        repliesTab.setOnClickListener(this);
        repliesDivider = findViewById(R.id.replies_divider);

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            // A saved index outside the table falls back to the threads tab instead of indexing
            // TAB_IDS out of bounds.
            if (currentTab < 0 || currentTab >= TAB_IDS.length) {
                currentTab = 0;
            }
            // After recreation the fragment manager restores the fragments itself; finding them
            // under the tags selectTab used keeps it from adding a second copy.
            threadsFragment = (UserThreadsFragment) getSupportFragmentManager().findFragmentByTag("userThreadsFragment");
            repliesFragment = (UserRepliesFragment) getSupportFragmentManager().findFragmentByTag("userRepliesFragment");
        }
        selectTab(currentTab);

    }

    /**
     * For each tab, acts only when its selected state must change: the newly selected tab's
     * fragment is shown, or added if it does not exist yet, and the deselected tab's fragment is
     * hidden. A tab already in the wanted state is left alone, so tapping the current tab again
     * builds an empty transaction.
     */
    private void selectTab(int index) {
        int tab = TAB_IDS[index];
        currentTab = index;
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        boolean selected;

        selected = tab == R.id.fl_threads_tab;
        if (selected != threadsTab.isSelected()) {
            threadsTab.setSelected(selected);
            threadsDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (threadsFragment != null) {
                    trx.show(threadsFragment);
                } else {
                    threadsFragment = UserThreadsFragment.newInstance();
                    // The extras carry the uid that the fragment reads in onViewCreated.
                    threadsFragment.setArguments(getIntent().getExtras());
                    trx.add(R.id.fragment_container, threadsFragment, "userThreadsFragment");
                }
            } else {
                if (threadsFragment != null) {
                    trx.hide(threadsFragment);
                }
            }
        }

        selected = tab == R.id.fl_replies_tab;
        if (selected != repliesTab.isSelected()) {
            repliesTab.setSelected(selected);
            repliesDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (repliesFragment != null) {
                    trx.show(repliesFragment);
                } else {
                    repliesFragment = UserRepliesFragment.newInstance();
                    repliesFragment.setArguments(getIntent().getExtras());
                    trx.add(R.id.fragment_container, repliesFragment, "userRepliesFragment");
                }
            } else {
                if (repliesFragment != null) {
                    trx.hide(repliesFragment);
                }
            }
        }

        // Commits only when a step was added, which skips the commit when the current tab is
        // tapped again.
        if (!trx.isEmpty()) {
            trx.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.duowan.bbs.INDEX", currentTab);
    }

    @Override
    public void onClick(View v) {
        // The back icon goes through the same path as the system Back key.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
            return;
        }
        // Looks up the clicked view id in TAB_IDS; an id not in the table leaves index at -1 and
        // changes no tab.
        int index = -1;
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectTab(index);
        }
        if (v.getId() == R.id.fl_threads_tab) {
            if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            }
        } else {
            if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            }
        }
        if (uid == 0) {
            CurrentAccount.getCurrent().getUserId();
        }
    }
}
