/*
 * Hosts a ComposeThreadFragment in one of two modes. start opens a new thread in a forum (fid,
 * topic type and allowed types). startForResult edits an existing post (tid and pid) with request
 * code 1003. onCreate picks the mode from the intent extras, or reuses the fragment the
 * FragmentManager restores after recreation. Activity results are routed to that fragment.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

import java.util.LinkedHashMap;

public class ComposeThreadActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate. It stays null when the intent carries neither a nonzero fid nor both a tid
     * and pid.
     */
    private ComposeThreadFragment composeFragment;

    public static void start(Context context, int fid, int typeId, LinkedHashMap<String, String> allowedTypes,
                             boolean requiredTopicType) {
        Intent intent = new Intent(context, ComposeThreadActivity.class);
        intent.putExtra("com.duowan.bbs.FID", fid);
        intent.putExtra("com.duowan.bbs.TYPE_ID", typeId);
        // The map is split into two parallel arrays taken in the same insertion order. For
        // example, {"1":"News","2":"Help"} gives keys ["1","2"] and values ["News","Help"]. A null
        // map sends no extras, so the fragment receives null arrays.
        if (allowedTypes != null) {
            intent.putExtra("com.duowan.bbs.TYPES_KEYS", allowedTypes.keySet().toArray(new String[]{}));
            intent.putExtra("com.duowan.bbs.TYPES_VALUES", allowedTypes.values().toArray(new String[]{}));
        }
        intent.putExtra("com.duowan.bbs.TYPE_ID_REQUIRED", requiredTopicType);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so the caller must be one.
     */
    public static void startForResult(Context context, int tid, int pid) {
        Intent intent = new Intent(context, ComposeThreadActivity.class);
        intent.putExtra("com.duowan.bbs.TID", tid);
        intent.putExtra("com.duowan.bbs.PID", pid);
        ((Activity)context).startActivityForResult(intent, 1003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_thread);

        // After recreation the fragment manager already holds the fragment, and adding another
        // would stack a duplicate in the container.
        if (savedInstanceState != null) {
            composeFragment = (ComposeThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            int fid = getIntent().getIntExtra("com.duowan.bbs.FID", 0);
            // A nonzero fid selects new-thread mode. Otherwise the intent is treated as an edit
            // request.
            if (fid != 0) {
                int typeId = getIntent().getIntExtra("com.duowan.bbs.TYPE_ID", 0);
                String[] typeKeys = getIntent().getStringArrayExtra("com.duowan.bbs.TYPES_KEYS");
                String[] typeValues = getIntent().getStringArrayExtra("com.duowan.bbs.TYPES_VALUES");
                boolean requiredTypeId = getIntent().getBooleanExtra("com.duowan.bbs.TYPE_ID_REQUIRED", false);
                composeFragment = ComposeThreadFragment.newInstance(fid, typeId, typeKeys, typeValues, requiredTypeId);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment).commit();
            } else {
                int tid = getIntent().getIntExtra("com.duowan.bbs.TID", 0);
                int pid = getIntent().getIntExtra("com.duowan.bbs.PID", 0);
                // Both ids must be nonzero, or no fragment is added and the container stays empty.
                if (tid != 0 && pid != 0) {
                    composeFragment = ComposeThreadFragment.newEditInstance(tid, pid);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment).commit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment when it exists, and super is skipped in that case.
        if (composeFragment != null) {
            composeFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
