/*
 * Shows ChatDetailFragment for a chat. The extras from start become the fragment's arguments on a
 * fresh start, and a recreated activity reuses the restored fragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R2;

public class ChatDetailActivity extends BaseFragmentActivity {
    private ChatDetailFragment fragment;

    public static void start(Context context, Bundle extras) {
        context.startActivity(new Intent(context, ChatDetailActivity.class).putExtras(extras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_chat_detail);
        if (savedInstanceState != null) {
            fragment = (ChatDetailFragment)getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        } else {
            fragment = ChatDetailFragment.newInstance();
            // The user id that the fragment's profile link reads comes from these arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }
}
