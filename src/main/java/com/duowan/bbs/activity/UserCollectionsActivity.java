/*
 * Hosts the user's collections list in a fragment container, with a back button in the layout that
 * acts like the system back key.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R2;

public class UserCollectionsActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private UserCollectionsFragment fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCollectionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_my_collections);

        findViewById(R2.id.iv_back).setOnClickListener(this);

        // On recreation the fragment comes back from the fragment manager, so it is only created
        // and added on a fresh start.
        if (savedInstanceState != null)
        {
            fragment = (UserCollectionsFragment)getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        }
        else
        {
            fragment = UserCollectionsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R2.id.iv_back) {
            onBackPressed();
        }
    }
}
