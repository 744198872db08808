/*
 * Shows a user's center page for the user id passed in the launch intent, with swipe-back to close
 * it. It finishes at once when the intent has no user id. The fragment supplies the toolbar used
 * as the padding view once it is attached.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.duowan.bbs.R2;
import com.duowan.bbs.widget.SwipeBackView;

public class UserCenterActivity extends BaseFragmentActivity
{
    /**
     * The user id travels as an int extra under the key that onCreate checks.
     */
    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("com.duowan.bbs.UID", uid);
        context.startActivity(intent);
    }

    private UserCenterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.user_center);

        if (getIntent() == null || !getIntent().hasExtra("com.duowan.bbs.UID"))
        {
            finish();
            return;
        }

        ((SwipeBackView)findViewById(R2.id.swipe_back_view)).setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener()
        {
            @Override
            public void onSwipeBack()
            {
                finish();
            }
        });

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of being added a second time.
        if (savedInstanceState != null)
        {
            fragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        }
        else
        {
            fragment = UserCenterFragment.newInstance(getIntent().getIntExtra("com.duowan.bbs.UID", 0));
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public int getStatusBarBgRes()
    {
        return 0;
    }

    @Override
    public ViewGroup getPaddingView()
    {
        // The fragment's toolbar is used only while the fragment is attached, and otherwise the
        // base activity's view is used.
        if (fragment != null && fragment.isAdded())
            return fragment.getToolBar();

        return super.getPaddingView();
    }
}
