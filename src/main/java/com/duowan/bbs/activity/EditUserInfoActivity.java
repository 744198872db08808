/*
 * Hosts a single EditUserInfoFragment and passes it the uid and signature given to start() as its
 * arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R2;

public class EditUserInfoActivity extends BaseFragmentActivity {

    public static void start(Context context, int uid, String signature) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("uid", uid);
        bundle.putString("signature", signature);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private EditUserInfoFragment editUserInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_edit_user_info);
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so it is looked up instead of added again, which would stack a second copy.
        if (savedInstanceState != null) {
            editUserInfoFragment = (EditUserInfoFragment) getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        } else {
            editUserInfoFragment = EditUserInfoFragment.newInstance();
            editUserInfoFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R2.id.fragment_container, editUserInfoFragment)
                    .commit();
        }
    }


}
