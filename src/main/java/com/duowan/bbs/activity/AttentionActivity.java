/*
 * Shows an AttentionFragment for one forum id, passed in the intent under com.duowan.bbs.FID,
 * which start builds; with no id the activity closes at once. It changes the base status bar
 * handling: no colour strip is added, and the fragment's toolbar receives the status bar padding
 * instead of the layout root.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.duowan.bbs.R2;

public class AttentionActivity extends BaseFragmentActivity {

    private AttentionFragment attentionFragment;

    public static void start(Context c, int fid) {
        Intent intent = new Intent(c, AttentionActivity.class);
        intent.putExtra("com.duowan.bbs.FID", fid);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_attention);
        int fid = getIntent().getIntExtra("com.duowan.bbs.FID", 0);
        // getIntExtra defaults to 0, so a missing extra and an explicit 0 both end the activity.
        if (fid == 0) {
            finish();
        } else {
            // A restored fragment is looked up rather than added again, which would stack a second
            // copy in the container.
            if (savedInstanceState != null) {
                attentionFragment = (AttentionFragment) getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
            } else {
                attentionFragment = AttentionFragment.newInstance(fid);
                getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, attentionFragment).commit();
            }
        }
    }

    @Override
    public int getStatusBarBgRes() {
        return 0;
    }

    @Override
    public ViewGroup getPaddingView() {
        if (attentionFragment != null && attentionFragment.isAdded()) {
            return attentionFragment.getToolbar();
        }
        return super.getPaddingView();
    }
}
