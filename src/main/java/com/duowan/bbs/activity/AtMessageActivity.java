/*
 * Hosts an AtMessageFragment in the fragment_container of its layout, with a back icon that acts
 * like the system back key; launch starts it from any context.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R2;

public class AtMessageActivity extends BaseFragmentActivity {

    private AtMessageFragment fragment;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AtMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_at_message);

        findViewById(R2.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second copy; on first creation a new one is built and committed.
        if (savedInstanceState != null) {
            fragment = (AtMessageFragment) getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        } else {
            fragment = AtMessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }
}
