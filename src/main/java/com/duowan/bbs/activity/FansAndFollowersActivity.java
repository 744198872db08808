/*
 * Hosts a FansAndFollowersFragment that lists one user's fans or followed users. start packs the
 * uid and the list type into extras. onCreate finishes at once if either extra is missing;
 * otherwise it titles the screen from the type. On first creation it hands the same extras to a
 * new fragment, and on recreation it reuses the fragment the manager restored.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class FansAndFollowersActivity extends BaseFragmentActivity {
    private FansAndFollowersFragment fragment;

    /**
     * The type is passed through untouched; only the exact value "follower" changes the title.
     */
    public static void start(Context context, int uid, String type) {
        Intent intent = new Intent(context, FansAndFollowersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.duowan.bbs.UID", uid);
        bundle.putString("com.duowan.bbs.TYPE", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_followers);

        // Both extras are required; without them the screen closes before any view is wired or any
        // fragment added.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("com.duowan.bbs.UID") || !getIntent().getExtras().containsKey("com.duowan.bbs.TYPE")) {
            finish();
            return;
        }

        String type = getIntent().getExtras().getString("com.duowan.bbs.TYPE");

        TextView tv = (TextView) findViewById(R.id.tv_title);
        // "follower" shows the my_fans title. Any other value, for example "following", shows
        // my_followers.
        tv.setText(getString(type.equals("follower") ? R.string.my_fans : R.string.my_followers));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager has already re-added the fragment, so adding
        // another here would stack a second one in the container.
        if (savedInstanceState != null) {
            fragment = (FansAndFollowersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = FansAndFollowersFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
