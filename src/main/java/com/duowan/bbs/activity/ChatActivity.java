/*
 * Private chat screen. It takes the message id, both user ids and a username from the start Intent
 * and shows the username as the title. It passes the same extras to a ChatFragment as arguments,
 * and passes them on to ChatDetailActivity when the detail icon is tapped. Without extras the
 * activity finishes at once.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R2;

/**
 * 消息私聊界面
 */
public class ChatActivity extends BaseFragmentActivity {
    private ChatFragment fragment;
    private TextView titleView;
    /**
     * One listener serves both title-bar icons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R2.id.iv_back) {
                onBackPressed();
            } else if (viewId == R2.id.iv_detail) {
                // The Intent extras are forwarded unchanged, so the detail screen gets the same
                // keys.
                ChatDetailActivity.start(ChatActivity.this, getIntent().getExtras());
            }
        }
    };

    /**
     * Packs the ids and the name under fixed keys. ChatDetailFragment later reads
     * com.duowan.bbs.bbsuid from them.
     */
    public static void start(Context context, int msgId, int yyUid, int bbsUid, String username) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.duowan.bbs.msgid", msgId);
        bundle.putInt("com.duowan.bbs.yyuid", yyUid);
        bundle.putInt("com.duowan.bbs.bbsuid", bbsUid);
        bundle.putString("com.duowan.bbs.username", username);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_chat);

        // Finishes before touching any views, since the fragment cannot be built without its
        // arguments.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        titleView = (TextView)findViewById(R2.id.tv_title);
        findViewById(R2.id.iv_back).setOnClickListener(clickListener);
        findViewById(R2.id.iv_detail).setOnClickListener(clickListener);
        if (getIntent().getExtras().containsKey("com.duowan.bbs.username")) {
            titleView.setText(getIntent().getExtras().getString("com.duowan.bbs.username"));
        }

        if (savedInstanceState != null) {
            fragment = (ChatFragment)getSupportFragmentManager().findFragmentById(R2.id.fragment_container);
        } else {
            fragment = ChatFragment.newInstance();
            // Arguments are set before the fragment is added, so it can read them when it is
            // created.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, fragment).commit();
        }
    }
}
