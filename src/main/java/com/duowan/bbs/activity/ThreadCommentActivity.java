/*
 * Opens the comment screen for a post by hosting a ThreadCommentFragment. The thread and post
 * objects are turned into JSON strings with Gson so they fit in intent extras. The fragment
 * receives those strings together with the id of the comment being replied to. Activity results
 * are passed to the fragment, as in ThreadActivity.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;
import com.google.gson.Gson;

public class ThreadCommentActivity extends BaseFragmentActivity {

    public static void start(Context context, ViewThreadVar.ForumThread thread, ViewThreadVar.ForumPost post, int commentId) {
        Intent intent = new Intent(context, ThreadCommentActivity.class);
        // This class only serializes the objects to JSON text; it passes the strings on to the
        // fragment without parsing them back.
        Gson gson = new Gson();
        intent.putExtra("com.duowan.bbs.THREAD", gson.toJson(thread));
        intent.putExtra("com.duowan.bbs.POST", gson.toJson(post));
        // Read back in onCreate with a default of 0 when absent.
        intent.putExtra("com.duowan.bbs.REPLY_COMMENT_ID", commentId);
        context.startActivity(intent);
    }

    private ThreadCommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_comment);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of being created from the extras again.
        if (savedInstanceState != null) {
            commentFragment = (ThreadCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            commentFragment = ThreadCommentFragment.newInstance(getIntent().getStringExtra("com.duowan.bbs.THREAD"),
                    getIntent().getStringExtra("com.duowan.bbs.POST"),
                    getIntent().getIntExtra("com.duowan.bbs.REPLY_COMMENT_ID", 0));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, commentFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment exists, the result goes to it directly and super.onActivityResult is
        // skipped.
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
