/*
 * Hosts one SystemMessageFragment in R.id.fragment_container below a back button. On first
 * creation the fragment is added. After recreation the fragment manager has already restored it,
 * so it is looked up by container id instead of a second copy being added.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;

public class SystemMessageActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMessageActivity.class));
    }

    private SystemMessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState != null) {
            // Looking up the restored instance, rather than creating one, keeps the field pointing
            // at the fragment that is actually shown.
            messageFragment = (SystemMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            messageFragment = SystemMessageFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, messageFragment)
                    .commit();
        }
    }
}
