/*
 * Opens one forum thread by id, optionally at a post id, by hosting a ThreadFragment that is given
 * both ids. A tid of 0, which is also what a missing extra reads as, closes the screen at once.
 * Activity results are handed straight to the fragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class ThreadActivity extends BaseFragmentActivity {

    public static void startThread(Context context, int tid) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra("com.duowan.bbs.TID", tid);
        context.startActivity(intent);
    }

    /**
     * Same as startThread plus the post id. startThread leaves the post id unset, and it then
     * reads back as 0 in onCreate.
     */
    public static void startThreadAtPost(Context context, int tid, int pid) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra("com.duowan.bbs.TID", tid);
        intent.putExtra("com.duowan.bbs.PID", pid);
        context.startActivity(intent);
    }

    private ThreadFragment threadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
        int tid = getIntent().getIntExtra("com.duowan.bbs.TID", 0);
        // The return stops before any fragment is set up, so threadFragment stays null.
        if (tid == 0) {
            finish();
            return;
        }
        int pid = getIntent().getIntExtra("com.duowan.bbs.PID", 0);

        // After recreation the restored fragment is looked up by container id rather than a second
        // one being added.
        if (savedInstanceState != null) {
            threadFragment = (ThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            threadFragment = ThreadFragment.newInstance(tid, pid);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, threadFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment exists, the fragment is called directly and the activity's own
        // super.onActivityResult is skipped.
        if (threadFragment != null) {
            threadFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
