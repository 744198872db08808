/*
 * Hosts BlacklistFragment behind a back button. On a fresh start it adds a new fragment to the
 * container. After recreation it looks up the fragment the manager has already restored, so no
 * copy is added twice.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duowan.bbs.R2;

/**
 * 黑名单
 */
public class BlackistActivity extends FragmentActivity {
    private BlacklistFragment fragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_blacklist);
        findViewById(R2.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A saved state means the fragment manager has already re-added the fragment.
        if (savedInstanceState != null) {
            fragment = (BlacklistFragment)getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        } else {
            fragment = BlacklistFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }
}
