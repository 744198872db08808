/*
 * Opens a comment detail screen. Its five string arguments travel as intent extras and are passed
 * unchanged to CommentFragment.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.dwcr.R;

public class CommentActivity extends BaseFragmentActivity {

    private CommentFragment fragment;

    /**
     * Each argument is stored under its own key, and any of them may be null. CommentFragment
     * receives the whole extras bundle.
     */
    public static void start(Context context, String commentId, String articleUrl, String sessionId, String contentKey, String flagId) {
        Intent intent = new Intent(context, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", commentId);
        bundle.putString("article_url", articleUrl);
        bundle.putString("session_id", sessionId);
        bundle.putString("content_key", contentKey);
        bundle.putString("flag_id", flagId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After re-creation the fragment manager already holds the restored fragment, so it is
        // looked up instead of adding a second copy.
        if (savedInstanceState != null) {
            fragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        } else {
            fragment = CommentFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
