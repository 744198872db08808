/*
 * Wraps a PlayerFragment. On first start it creates the fragment from the launch intent; after
 * recreation it reuses the copy kept by the fragment manager.
 */
package com.duowan.vhuya;

import android.os.Bundle;

/**
 * 承载 PlayerFragment 的 Activity
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    private PlayerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhuya_fragment_activity);

        if (savedInstanceState != null) {
            // The fragment manager restores the fragment it held, so the code looks it up instead
            // of adding a second one.
            fragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.vhuya_fragment_container);
        } else {
            // appId with vid is checked first, so an intent with all three extras gets a vid
            // fragment. With neither source, the activity closes before any transaction starts.
            if (getIntent().hasExtra("appId")
                    && getIntent().hasExtra("vid")) {
                fragment = PlayerFragment.newInstance(getIntent().getStringExtra("appId"),
                        getIntent().getStringExtra("vid"));
            } else if (getIntent().hasExtra("url")) {
                fragment = PlayerFragment.newInstance(getIntent().getStringExtra("url"));
            } else {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vhuya_fragment_container, fragment).commit();
        }
    }
}
