/*
 * Hosts a CommentListFragment in fragment_container. start packs id and article_url into the
 * intent extras. A fresh launch passes those extras to the new fragment. After recreation the
 * fragment restored by the fragment manager is reused instead of adding another. Without extras
 * the activity closes.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.dwcr.R;

public class CommentListActivity extends BaseFragmentActivity {

    private CommentListFragment commentListFragment;

    public static void start(Context context, String id, String articleUrl) {
        Intent intent = new Intent(context, CommentListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("article_url", articleUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A saved state means the fragment manager already re-added the fragment, so adding one
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            commentListFragment = (CommentListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            commentListFragment = CommentListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, commentListFragment).commit();
        } else {
            finish();
        }
    }
}
