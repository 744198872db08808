/*
 * Hosts the app's five bottom tabs. Each tab is backed by a fragment that is created lazily in a
 * single container and then shown or hidden rather than replaced, so every tab keeps its state. On
 * a fresh start, a splash/guide fragment covers the content while config and home data start
 * loading. Once the guide reports it is finished and the activity is resumed, onSplashFinished
 * runs an automatic update check, removes the splash and handles the launch intent's extras. After
 * recreation the fragments are recovered by tag and the saved tab is reselected. Update results
 * arrive over EventBus between onStart and onStop and drive the update dialog, the Mine tab's
 * version, or a "latest version" toast.
 */
package com.duowan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.api.ApiRequests;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.bbs.activity.AttentionFragment;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.helper.UpdateHelper;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View statusView;
    private View tabContainer;
    private View tabNews;
    private View tabVideo;
    private View tabRecommender;
    private View tabBbs;
    private View tabMine;

    /**
     * Each fragment field stays null until its tab is first selected, and hideFragments and the
     * event handler check for that.
     */
    private VideoFragment videoFragment;
    private NewsFragment newsFragment;
    private RecommendedCardGroupFragment recommendedFragment;
    private AttentionFragment attentionFragment;
    private MineFragment mineFragment;

    private SplashGuideFragment splashFragment;
    /**
     * Set only by the guide listener. onSplashFinished does nothing until this is true.
     */
    private boolean splashDone;

    private UpdateHelper updateHelper;

    /**
     * Time in milliseconds of the last back press that showed the exit toast rather than leaving.
     */
    private long lastBackPressTime;
    /**
     * Tab index from 0 to 4: news, video, recommender, bbs, mine. Several checks compare it
     * against 3 (bbs) and 4 (mine).
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push starts only when the notification setting is on, which is the default. The Mine
        // tab's checkbox writes the same key.
        boolean notifyEnabled = PrefsHelper.getBoolean("notification_setting", true);
        if (notifyEnabled) {
            PushManager.startWork(getApplicationContext(), 0, MyApplication.getMetaData("api_key"));
        }

        setContentView(R.layout.activity_main);

        // On recreation the fragment manager has re-added the fragments, so the fields are
        // recovered with the same tags that selectTab uses. A tab that was never opened stays null
        // and is created when it is selected. The splash is not set up again and no data loads are
        // started.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("tag_index");
            newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news_tag");
            videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag("video_tag");
            recommendedFragment = (RecommendedCardGroupFragment) getSupportFragmentManager().findFragmentByTag("recommender_tag");
            attentionFragment = (AttentionFragment) getSupportFragmentManager().findFragmentByTag("bbs_tag");
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine_tag");
        } else {
            currentTab = 0;
            findViewById(R.id.splash_container).setVisibility(View.VISIBLE);
            splashFragment = SplashGuideFragment.newInstance(new SplashGuideFragment.SplashGuideListener() {

                @Override
                public void onGuideStart() {
                    // empty
                }

                @Override
                public void onGuideFinished() {
                    splashDone = true;
                    // If the guide ends while the activity is not resumed, only splashDone is
                    // recorded. onResume then finishes the splash because splashFragment is still
                    // non-null.
                    if (isResumed) {
                        onSplashFinished();
                    }
                }
            });

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.splash_container, splashFragment)
                    .commit();

            // These loads start only on a fresh launch, never after recreation.
            ApiRequests.fetchConfig();
            ApiRequests.loadHomeData();
        }

        updateHelper = new UpdateHelper(this);
        statusView = findViewById(R.id.status_view);
        tabContainer = findViewById(R.id.main_tab_container);
        tabNews = findViewById(R.id.main_tab_news);
        tabNews.setOnClickListener(this);
        tabVideo = findViewById(R.id.main_tab_video);
        tabVideo.setOnClickListener(this);
        tabRecommender = findViewById(R.id.main_tab_recommender);
        tabRecommender.setOnClickListener(this);
        tabBbs = findViewById(R.id.main_tab_bbs);
        tabBbs.setOnClickListener(this);
        tabMine = findViewById(R.id.main_tab_mine);
        tabMine.setOnClickListener(this);

        updateStatusBarVisibility();
        // Selects either the restored tab or tab 0. This shows an existing fragment or creates the
        // missing one.
        selectTab(currentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update helper is registered only while the activity is resumed and is unregistered
        // in onPause.
        updateHelper.register(this);
        // A non-null splashFragment means the splash is still up. onSplashFinished still waits for
        // splashDone, which covers a guide that finished during a pause.
        if (splashFragment != null) {
            onSplashFinished();
        }
    }

    @Override
    protected void onPause() {
        updateHelper.unregister(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The onEventMainThread handlers below receive events only while the activity is between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that arrives while the activity is running is acted on right away through
        // handleIntent.
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back when the activity is recreated.
        outState.putInt("tag_index", currentTab);
    }

    @Override
    public void onBackPressed() {
        long currentMS = System.currentTimeMillis();
        // Two presses less than 3000 ms apart exit. For example, presses at 10000 and 12500 ms
        // (2500 ms apart) exit on the second press. Presses at 10000 and 13500 ms (3500 ms apart)
        // show the toast again and restart the window at 13500.
        if (currentMS - lastBackPressTime < 3000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = currentMS;
            Toast.makeText(this, R.string.main_back_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ViewGroup getPaddingView() {
        // Only the bbs tab uses its fragment's toolbar as the padding view. selectTab creates
        // attentionFragment in the same call that sets index 3.
        return currentTab == 3 ? attentionFragment.getToolbar() : null;
    }

    @Override
    public int getStatusBarBgRes() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_tab_news:
            case R.id.main_tab_video:
            case R.id.main_tab_recommender:
            case R.id.main_tab_bbs:
            case R.id.main_tab_mine:
                // The tab index is the clicked view's position among its siblings. The order of
                // the tab views in the layout must therefore match the cases in selectTab.
                selectTab(((ViewGroup) view.getParent()).indexOfChild(view));
                break;
        }
    }

    /**
     * When an update exists, the dialog appears only if the activity is resumed, while the Mine
     * fragment is told the version whenever it is added. With no update, only a manual check made
     * while on the Mine tab (index 4) shows the "already latest" toast, so automatic checks stay
     * silent.
     */
    public void onEventMainThread(CheckUpdateEvent event) {
        if (event.hasUpdate()) {
            if (isResumed) {
                updateHelper.showUpdateDialog(this,
                        event.rsp.data.version_link,
                        event.rsp.data.version_name,
                        event.rsp.data.text);
            }
            if (mineFragment != null && mineFragment.isAdded()) {
                mineFragment.setLatestVersion(event.rsp.data.version_name);
            }
        } else if (!event.req.autoCheck && currentTab == 4) {
            ToastHelper.makeText(this, "当前已是最新版本", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The status view and the tab bar are always hidden or shown together.
     */
    public void setBottomBarHidden(boolean hidden) {
        if (hidden) {
            statusView.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false marks a check the user asked for: MineFragment calls with false and
     * onSplashFinished with true. CheckUpdateEvent later reports this as req.autoCheck.
     */
    public void checkUpdate(boolean autoCheck) {
        updateHelper.checkUpdate(autoCheck);
    }

    private void updateStatusBarVisibility() {
        // The status view shows only on KitKat and later and never on the bbs tab, where that
        // tab's toolbar serves as the padding view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && currentTab != 3) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The "type" extra takes priority over the URL extras. Its value is 1-based and is
            // turned into a 0-based message tab: type 1 opens tab 0 and type 2 opens tab 1, and a
            // missing value defaults to 1, which gives tab 0. The URL path needs all three extras,
            // and urlType defaults to 0.
            if (intent.hasExtra("type")) {
                MessageActivity.start(this, intent.getIntExtra("type", 1) - 1);
            } else if (intent.hasExtra("urlType")
                    && intent.hasExtra("url")
                    && intent.hasExtra("id")) {
                UrlModel urlModel = new UrlModel();
                urlModel.type = intent.getIntExtra("urlType", 0);
                urlModel.id = intent.getStringExtra("id");
                urlModel.url = intent.getStringExtra("url");
                urlModel.clickUrlMode(this, "", "", "");
            }
        }
    }

    private void onSplashFinished() {
        // Runs the update check, removal and intent handling only once the guide has reported
        // finished.
        if (splashDone) {
            checkUpdate(true);
            getSupportFragmentManager().beginTransaction()
                    .remove(splashFragment)
                    .commit();
            // Clearing the field stops onResume from running this removal again.
            splashFragment = null;
            findViewById(R.id.splash_container).setVisibility(View.GONE);
            handleIntent(getIntent());
        }
    }

    /**
     * Any index other than 1 to 4 falls through to the default branch and selects news.
     */
    private void selectTab(int index) {
        currentTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every tab is deselected and every existing fragment is hidden within the same
        // transaction before the chosen one is added or shown, which leaves exactly one fragment
        // visible.
        resetTabSelection();
        hideFragments(transaction);
        switch (index) {
            default:
                tabNews.setSelected(true);
                if (newsFragment == null) {
                    newsFragment = NewsFragment.newInstance();
                    transaction.add(R.id.main_container, newsFragment, "news_tag");
                } else {
                    transaction.show(newsFragment);
                }
                break;
            case 1:
                tabVideo.setSelected(true);
                if (videoFragment == null) {
                    videoFragment = VideoFragment.newInstance();
                    transaction.add(R.id.main_container, videoFragment, "video_tag");
                } else {
                    transaction.show(videoFragment);
                }
                break;
            case 2:
                tabRecommender.setSelected(true);
                if (recommendedFragment == null) {
                    recommendedFragment = RecommendedCardGroupFragment.newInstance();
                    transaction.add(R.id.main_container, recommendedFragment, "recommender_tag");
                } else {
                    transaction.show(recommendedFragment);
                }
                break;
            case 3:
                tabBbs.setSelected(true);
                if (attentionFragment == null) {
                    attentionFragment = AttentionFragment.newInstance(2593);
                    transaction.add(R.id.main_container, attentionFragment, "bbs_tag");
                } else {
                    transaction.show(attentionFragment);
                }
                break;
            case 4:
                tabMine.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance();
                    transaction.add(R.id.main_container, mineFragment, "mine_tag");
                } else {
                    transaction.show(mineFragment);
                }
                break;
        }
        // commit is asynchronous, so the newly added fragment is not attached yet when this method
        // returns.
        transaction.commit();

        updateStatusBarVisibility();
        // Because the commit has not run yet, a freshly created attentionFragment still reports
        // isAdded false, so this holds the first time the bbs tab opens. The status bar tint is
        // then reapplied 100 ms later.
        if (currentTab == 3 && attentionFragment != null && !attentionFragment.isAdded()) {
            tabBbs.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tintStatusBar(getStatusBarBgRes());
                }
            }, 100L);
        }
    }

    private void resetTabSelection() {
        tabNews.setSelected(false);
        tabVideo.setSelected(false);
        tabRecommender.setSelected(false);
        tabBbs.setSelected(false);
        tabMine.setSelected(false);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (recommendedFragment != null) {
            transaction.hide(recommendedFragment);
        }
        if (attentionFragment != null) {
            transaction.hide(attentionFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }
}
