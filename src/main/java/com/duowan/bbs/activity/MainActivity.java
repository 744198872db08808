/*
 * Hosts the four bottom tabs of the forum's main screen and swaps their fragments in and out of
 * R.id.main_container. Every tab change goes through selectTab, whether it comes from a click, a
 * restored state, a new intent, a login result or setShowForum. selectTab builds one
 * FragmentTransaction that shows the chosen tab's fragment and hides the rest. Tabs other than the
 * square tab need an account with a yyuid, so clicking them without one launches login and resumes
 * in onActivityResult. Unread-message counts arrive through onEventMainThread and drive the badge,
 * and setTabVisible slides the tab bar by changing its bottom margin.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.IntPair;
import com.duowan.bbs.result.CommonResult;
import com.duowan.bbs.util.NetworkUtils;
import com.duowan.bbs.util.AppUtils;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import de.greenrobot.event.EventBus;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Order matters: a tab's position here is the index stored in currentIndex and pendingIndex
     * and passed to selectTab, so 0 is attention, 1 square, 2 message and 3 mine.
     */
    private static final int[] tabIds = new int[]{
            R.id.main_tab_attention, R.id.main_tab_square, R.id.main_tab_message, R.id.main_tab_mine
    };

    private View tabContainer;
    private TextView messageCountView;
    private View attentionTab, squareTab, messageTab, mineTab;
    private View tipView;

    /**
     * Fragment references stay null until their tab is first selected, and are looked up again by
     * tag after a restore; the attention tab holds at most one of attentionFragment and
     * recommendForumFragment at a time.
     */
    private AttentionFragment attentionFragment;
    private RecommendForumFragment recommendForumFragment;
    private SquareFragment squareFragment;
    private MessageFragment messageFragment;
    private UserCenterFragment userCenterFragment;

    /**
     * Tab index the user clicked while lacking a yyuid, or -1 when no login is pending;
     * onActivityResult consumes it.
     */
    private int pendingIndex = -1;
    private int currentIndex;
    /**
     * When true the attention tab shows AttentionFragment, otherwise RecommendForumFragment.
     */
    private boolean showForum;
    /**
     * Time in ms of the last back press that only showed the exit hint.
     */
    private long lastBackPressTime;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushManager.startWork(getApplicationContext(),
                0,
                AppUtils.getMetaDataString(this, "api_key"));

        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers below
        // receive events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.bbs_activity_main);
        tabContainer = findViewById(R.id.main_tab_container);

        attentionTab = findViewById(R.id.main_tab_attention);
        attentionTab.setOnClickListener(this);

        squareTab = findViewById(R.id.main_tab_square);
        squareTab.setOnClickListener(this);

        messageTab = findViewById(R.id.main_tab_message);
        messageTab.setOnClickListener(this);

        mineTab = findViewById(R.id.main_tab_mine);
        mineTab.setOnClickListener(this);

        messageCountView = (TextView) findViewById(R.id.tv_message_count);
        messageCountView.setVisibility(View.GONE);

        tipView = findViewById(R.id.tip_view);
        tipView.setOnClickListener(this);

        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by the same tags selectTab adds them under; creating them again would stack
        // duplicates in the container.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            showForum = savedInstanceState.getBoolean("com.duowan.bbs.FORUM");
            attentionFragment = (AttentionFragment) getSupportFragmentManager().findFragmentByTag("attentionFragment");
            recommendForumFragment = (RecommendForumFragment) getSupportFragmentManager().findFragmentByTag("recommendForumFragment");
            squareFragment = (SquareFragment) getSupportFragmentManager().findFragmentByTag("squareFragment");
            messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("messageFragment");
            userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag("userCenterFragment");
        } else {
            // On a fresh start, a user with a yyuid opens on attention (0), or on message (2) when
            // launched with a "message" extra; everyone else opens on square (1), the only tab
            // that needs no login.
            if(CurrentAccount.getCurrent().hasYyuid()){
                if (getIntent() != null && getIntent().hasExtra("message")) {
                    currentIndex = 2;
                } else {
                    currentIndex = 0;
                }
            }else{
                currentIndex=1;
            }
            showForum = true;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }

        BbsApi.loadBasicInfo();
        selectTab(currentIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the existing activity receives a new intent; only a "message" extra switches
        // tabs.
        if (intent != null && intent.hasExtra("message")) {
            currentIndex = 2;
            selectTab(currentIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses for the login screen. The pending tab opens only
        // if login left an account with a yyuid; otherwise pendingIndex stays set.
        if (requestCode == 1) {
            if (CurrentAccount.getCurrent().hasYyuid() && pendingIndex != -1) {
                selectTab(pendingIndex);
                pendingIndex = -1;
            }
        }
    }

    public void onEventMainThread(CommonResult result) {
        if (!result.isSuccess()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("com.duowan.bbs.INDEX", currentIndex);
        outState.putBoolean("com.duowan.bbs.FORUM", showForum);
    }

    /**
     * Fades the tip in unless the "tip_main" pref is set. Clearing the listener stops the one
     * hideTip left on this view's shared animator from hiding the tip again when the fade-in ends.
     */
    public void showTip() {
        if (!AppPrefs.getBoolean("tip_main")) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0);
            tipView.animate().alpha(1).setListener(null);
        }
    }

    private void hideTip() {
        // After the fade-out ends the tip leaves the layout and "tip_main" is set, so showTip
        // never shows it again.
        tipView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.setVisibility(View.GONE);
                AppPrefs.putBoolean("tip_main", true);
            }
        });
    }

    /**
     * Rebuilds the tab only when the flag changes and the attention tab is current, since that is
     * the only tab whose fragment depends on it; on other tabs the new value applies at the next
     * selectTab(0).
     */
    public void setShowForum(boolean showForum) {
        if (this.showForum != showForum) {
            this.showForum = showForum;
            if (currentIndex == 0) {
                selectTab(currentIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tip_view) {
            hideTip();
            return;
        }
        // The position of the clicked id in tabIds becomes the tab index; ids not in the array
        // fall through with no effect.
        for (int i = 0; i < tabIds.length; i++) {
            int tabId = tabIds[i];
            if (tabId == id) {
                // Every tab except square needs a yyuid, so the index is parked in pendingIndex
                // and the login screen starts with request code 1, which onActivityResult checks.
                if (id != R.id.main_tab_square && !CurrentAccount.getCurrent().hasYyuid()) {
                    pendingIndex = i;
                    Intent intent = LoginManager.getLoginIntent(this);
                    startActivityForResult(intent, 1);
                } else {
                    selectTab(i);
                }
                break;
            }
        }
    }

    public void selectSquareTab() {
        selectTab(1);
    }

    /**
     * Each of the four blocks below sets its tab's selected state and then shows or creates that
     * tab's fragment, or hides it, so after the commit only the chosen tab's fragment is visible.
     * selectIndex must be 0 to 3, or the tabIds lookup throws.
     */
    private void selectTab(int selectIndex) {
        int id = tabIds[selectIndex];
        currentIndex = selectIndex;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        boolean selected = id == R.id.main_tab_attention;
        attentionTab.setSelected(selected);
        if (selected) {
            // The attention tab holds one of two fragments. The unwanted one is removed and nulled
            // rather than hidden, so toggling showForum later creates a fresh instance.
            if (showForum) {
                if (recommendForumFragment != null) {
                    ft.remove(recommendForumFragment);
                    recommendForumFragment = null;
                }
                if (attentionFragment != null) {
                    showFragment(ft, attentionFragment);
                } else {
                    attentionFragment = AttentionFragment.newInstance();
                    ft.add(R.id.main_container, attentionFragment, "attentionFragment");
                }
            } else {
                if (attentionFragment != null) {
                    ft.remove(attentionFragment);
                    attentionFragment = null;
                }
                if (recommendForumFragment != null) {
                    showFragment(ft, recommendForumFragment);
                } else {
                    recommendForumFragment = RecommendForumFragment.newInstance();
                    ft.add(R.id.main_container, recommendForumFragment, "recommendForumFragment");
                }
            }
        } else {
            hideFragment(ft, attentionFragment);
            hideFragment(ft, recommendForumFragment);
        }

        selected = id == R.id.main_tab_square;
        squareTab.setSelected(selected);
        if (selected) {
            if (squareFragment != null) {
                showFragment(ft, squareFragment);
            } else {
                squareFragment = SquareFragment.newInstance();
                ft.add(R.id.main_container, squareFragment, "squareFragment");
            }
        } else {
            hideFragment(ft, squareFragment);
        }

        selected = id == R.id.main_tab_message;
        messageTab.setSelected(selected);
        if (selected) {
            if (messageFragment != null) {
                showFragment(ft, messageFragment);
                // An already created message list reloads its first page (offset 0, cacheResponse
                // false) only when the badge text parses to a count above zero.
                if (!TextUtils.isEmpty(messageCountView.getText().toString()) && Integer.parseInt(messageCountView.getText().toString()) > 0) {
                    messageFragment.loadData(0, false);
                }
            } else {
                messageFragment = MessageFragment.newInstance();
                ft.add(R.id.main_container, messageFragment, "messageFragment");
            }
        } else {
            hideFragment(ft, messageFragment);
        }

        selected = id == R.id.main_tab_mine;
        mineTab.setSelected(selected);
        if (selected) {
            if (userCenterFragment != null) {
                showFragment(ft, userCenterFragment);
            } else {
                userCenterFragment = UserCenterFragment.newInstance();
                ft.add(R.id.main_container, userCenterFragment, "userCenterFragment");
            }
        } else {
            hideFragment(ft, userCenterFragment);
        }

        // Committing only a non-empty transaction skips the commit when the selected tab was
        // already showing and nothing needed hiding.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    private void showFragment(FragmentTransaction ft, Fragment fragment) {
        // Adds a show op only for a hidden fragment, which keeps the transaction empty when
        // nothing changes; unlike hideFragment it needs a non-null fragment, which the callers
        // check first.
        if (fragment.isHidden()) {
            ft.show(fragment);
        }
    }

    private void hideFragment(FragmentTransaction ft, Fragment fragment) {
        if (fragment != null) {
            if (!fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // A second back press within 3000 ms of the hint falls through to the default handling;
        // otherwise the time is recorded and the hint shown. For example, presses at 10000 and
        // 12500 exit, while presses at 10000 and 13500 only show the hint again.
        if (time - lastBackPressTime < 3000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = time;
            Toast.makeText(this, R.string.main_back_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean tabVisible = true;

    public boolean isTabVisible() {
        return tabVisible;
    }

    /**
     * Moves the tab bar through its bottom margin: 0 when shown, minus the tab height when hidden.
     * With a 150 px height, hiding goes from 0 by -150 to -150, and showing goes from -150 by +150
     * back to 0; calls that match the current state do nothing.
     */
    public void setTabVisible(boolean visible, boolean animate) {
        if (visible != tabVisible) {
            tabVisible = visible;
            int dimension = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            final float fromOffset = visible ? -dimension : 0;
            final float toOffset = visible ? dimension : -dimension;
            if (animate) {
                // slides the tab bar by moving its bottom margin from fromOffset by toOffset
                Animation animation = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        // interpolatedTime runs from 0 to 1, so halfway through hiding a 150 px
                        // bar the margin is 0 + -150 * 0.5 = -75.
                        lp.bottomMargin = (int) (fromOffset + toOffset * interpolatedTime);
                        tabContainer.setLayoutParams(lp);
                    }
                };
                animation.setDuration(300);
                tabContainer.startAnimation(animation);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                // Same end value the animation reaches at interpolatedTime 1.
                lp.bottomMargin =(int) (fromOffset + toOffset);
                tabContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * The badge shows the sum of both counts. A zero or negative sum writes "0" and hides the
     * badge, which keeps the text numeric for the parseInt calls in selectTab and the Integer
     * handler.
     */
    public void onEventMainThread(IntPair pair) {
        if (pair.first + pair.second > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(String.valueOf(pair.first + pair.second));
        } else {
            messageCountView.setText(String.valueOf(0));
            messageCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the posted number to the badge's current count, then reloads the message list's first
     * page if that fragment is attached.
     */
    public void onEventMainThread(Integer number) {
        int sum = Integer.parseInt(messageCountView.getText().toString()) + number;
        messageCountView.setText(String.valueOf(sum));
        messageCountView.setVisibility(View.VISIBLE);
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.loadData(0, false);
        }
    }
}
