/*
 * Hosts FollowForumsFragment, which shows the forums one user follows. start puts the uid into
 * extras; onCreate finishes if it is missing, then picks the title from that uid. On first
 * creation it passes the extras to a new fragment, and on recreation it reuses the restored one.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.CurrentAccount;

public class FollowForumsActivity extends BaseFragmentActivity {
    private FollowForumsFragment fragment;

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, FollowForumsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.duowan.bbs.UID", uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_forums);

        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("com.duowan.bbs.UID")) {
            finish();
            return;
        }

        TextView tv = (TextView) findViewById(R.id.tv_title);
        int uid = getIntent().getExtras().getInt("com.duowan.bbs.UID");
        // The "ta" title appears only for a positive uid that is not the signed-in account's. For
        // example, uid 42 while signed in as 7 shows ta_forums, while uid 0 or 7 shows my_forums.
        if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            tv.setText(getString(R.string.ta_forums));
        } else {
            tv.setText(getString(R.string.my_forums));
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The fragment manager restores the fragment on recreation, so adding it again would
        // create a duplicate.
        if (savedInstanceState != null) {
            fragment = (FollowForumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = FollowForumsFragment.newInstance();

            // The check above guarantees the extras are non-null, so they are passed straight to
            // the fragment.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

}
