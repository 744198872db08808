/*
 * A message center with a tab strip over a swipeable pager of message fragments, opened through
 * start with an initial page index. The strip and the pager drive each other: selecting a tab
 * moves the pager, and a page change moves the strip's selection. The page count follows the
 * number of tabs the strip got from a string array, while getItem builds fragments for positions 0
 * and 1.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.dwcr.R;
import com.duowan.view.ScrollableViewPager;
import com.duowan.view.TabStripView;

public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabStripView tabStrip;
    private ScrollableViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;

    public static void start(Context context) {
        // Opens the first page.
        start(context, 0);
    }

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_center);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tabStrip = (TabStripView) findViewById(R.id.tab_strip_view);
        tabStrip.setOnSwitchListener(new TabStripView.TabSwitchListener() {
            @Override
            public void onTabSelected(int pos) {
                viewPager.setCurrentItem(pos);
            }
        });
        tabStrip.setGapHeight(1);
        tabStrip.setTabTextColors(new int[]{R.color.tab_selected_color1, R.color.tab_color1});
        tabStrip.setStripColor(R.color.tab_selected_color1);
        tabStrip.setEqualWeight(false);
        tabStrip.setTabs(getResources().getStringArray(R.array.message_tab));

        viewPager = (ScrollableViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.setSelectedIndex(position);
            }
        });

        // The adapter's getCount reads the strip's tab count, so setTabs has to run before the
        // adapter is attached.
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // MainActivity passes a 0-based index here, derived from a push "type" extra.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        // The strip is also selected directly, because setCurrentItem(0) on a fresh pager may not
        // fire onPageSelected.
        tabStrip.setSelectedIndex(index);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    class MessagePagerAdapter extends FragmentStatePagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds the reply list and position 1 the system message list. Any other
            // position returns null.
            if (position == 0) {
                return ReplyMessageFragment.newInstance();
            } else if (position == 1) {
                return SystemMessageFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count always equals the number of tabs in the strip.
            return tabStrip.getTabCount();
        }
    }
}
