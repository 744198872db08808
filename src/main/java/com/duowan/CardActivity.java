/*
 * Hosts a single CardFragment in the container, below a back button that acts like system back.
 */
package com.duowan;

import android.os.Bundle;
import android.view.View;

import com.duowan.dwcr.R;

public class CardActivity extends BaseFragmentActivity {

    private CardFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // On re-creation the fragment manager has already restored the CardFragment, so it is only
        // looked up; adding a new one would stack a second fragment.
        if (savedInstanceState != null) {
            fragment = (CardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = CardFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
