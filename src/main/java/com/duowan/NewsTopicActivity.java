/*
 * Same screen as the tag view but for a topic: the intent's value becomes the fragment's news_tab
 * and no game id is passed, so the fragment's tag request gets a null game id. The name extra
 * becomes the title. A restored fragment is reused, and an intent without a value closes the
 * screen.
 */
package com.duowan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.duowan.react.ReactActivity;

public class NewsTopicActivity extends ReactActivity {
    private NewsListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_topic);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTopicActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));

        if (savedInstanceState != null) {
            fragment = (NewsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (getIntent() != null && getIntent().hasExtra("value")) {
            Bundle args = new Bundle();
            args.putString("news_tab", getIntent().getStringExtra("value"));
            fragment = NewsListFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            finish();
        }
    }
}
