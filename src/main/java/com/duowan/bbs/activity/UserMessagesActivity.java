/*
 * Hosts the user's message list in a fragment container, creating the fragment only on a fresh
 * start and taking it back from the fragment manager after recreation.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R2;

public class UserMessagesActivity extends BaseFragmentActivity
{
    public static void start(Context context) {
        Intent intent = new Intent(context, UserMessagesActivity.class);
        context.startActivity(intent);
    }

    private MessageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_my_messages);

        if (savedInstanceState != null)
        {
            fragment = (MessageFragment)getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        }
        else
        {
            fragment = MessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }
}
