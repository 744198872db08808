/*
 * Lets the user change their nickname. The field is prefilled from the stored user name, and
 * confirm sends the new name to the server. When the matching EditNicknameEvent arrives, the
 * screen closes on success or shows the server message otherwise.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.duowan.api.ApiRequests;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.view.ClearableEditText;

import de.greenrobot.event.EventBus;

public class EditUserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ClearableEditText nicknameEdit;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_edit_user_info);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        nicknameEdit = (ClearableEditText) findViewById(R.id.et_nickname);
        nicknameEdit.setOnClearTextListener(new ClearableEditText.OnClearTextListener() {
            @Override
            public boolean onClearIconClick(View view) {
                nicknameEdit.setText(null);
                return true;
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the delete icon on the right only while the field has text.
                nicknameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, nicknameEdit.getText().length() > 0 ? R.drawable.delete_selector : 0, 0);
            }
        });
        // Set after the watcher is attached, so a stored name also makes the delete icon appear at
        // once.
        nicknameEdit.setText(PrefsHelper.getString("user_name"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a response that arrives while the screen
        // is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EditNicknameEvent event) {
        if (event.isSuccess()) {
            finish();
        } else {
            ToastHelper.makeText(this, event.rsp.msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                submit();
                break;
        }
    }

    private void submit() {
        String nickname = nicknameEdit.getText().toString();
        // An empty nickname is not sent and gives no feedback.
        if (!TextUtils.isEmpty(nickname)) {
            ApiRequests.editNickname(nickname);
        }
    }
}
