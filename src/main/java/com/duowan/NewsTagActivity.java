/*
 * Hosts one NewsListFragment that lists news for a game and a tag, under a title bar with the tag
 * name and a back button. start packs the game id, the tag name and the tag value into the intent.
 * onCreate turns the value and the game id into the fragment's news_tab and game_id arguments,
 * which make the fragment load news by tag.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.duowan.react.ReactActivity;

public class NewsTagActivity extends ReactActivity {
    private NewsListFragment fragment;

    public static void start(Context context, String gameId, String tagName, String tagValue) {
        Intent i = new Intent(context, NewsTagActivity.class);
        i.putExtra("name", tagName);
        i.putExtra("value", tagValue);
        i.putExtra("game_id", gameId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_tag);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTagActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here rather than added a second time.
        if (savedInstanceState != null) {
            fragment = (NewsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (getIntent() != null && getIntent().hasExtra("value")) {
            Bundle args = new Bundle();
            args.putString("game_id", getIntent().getStringExtra("game_id"));
            args.putString("news_tab", getIntent().getStringExtra("value"));
            fragment = NewsListFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            // Without a tag value there is nothing to list, so the screen closes.
            finish();
        }
    }
}
