/*
 * Profile screen for the signed-in account: it shows the account's large avatar, opens the
 * nickname editor, logs out, and changes the avatar. Tapping the avatar opens an ImagePicker
 * popup; activity results are forwarded to the picker, which hands back a file path that is
 * uploaded. The outcome arrives as an EditProfileResult event. The activity is registered with
 * EventBus from onCreate until onDestroy, so onEventMainThread receives that event on the main
 * thread.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.dwcr.R;
import com.duowan.helper.ImagePicker;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private SimpleDraweeView avatarView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_info);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);

        loadAvatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the picker singleton so it can finish the pick started from this
        // screen.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_logout:
                // Clears the session, opens the login screen and then closes this one.
                LoginManager.getInstance().resetSession();
                LoginActivity.start(this);
                onBackPressed();
                break;
            case R.id.ll_avatar:
                ImagePicker.create(UserInfoActivity.this, new ImagePicker.PickerCallback() {
                    @Override
                    public void launchIntent(Intent intent, int requestCode) {
                        // The picker supplies the intent and request code; its result comes back
                        // through onActivityResult above.
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onImagePicked(String filePath) {
                        uploadAvatar(filePath);
                    }
                }).showPopup();
                break;
            case R.id.ll_nickname:
                EditUserInfoActivity.start(this);
                break;
        }
    }

    public void onEventMainThread(EditProfileResult result) {
        // On failure the server's message is shown when the response carries one, otherwise a
        // default avatar-change failure text.
        if (!result.isSuccess()) {
            if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                Toast.makeText(this, result.response.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 附加时间戳，避免加载到缓存的旧头像
            String headerImage = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "big") + "?time=" + System.currentTimeMillis();
            avatarView.setImageURI(headerImage);
        }
    }

    private void uploadAvatar(final String filePath) {
        // Passes null as the first argument with the picked file path; nothing is returned here,
        // and the avatar only changes through onEventMainThread.
        BbsApi.updateNickAndAvatar(null, filePath);
    }

    private void loadAvatar() {
        // Loaded without the timestamp parameter used after a successful upload.
        final String headerImage = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "big");
        avatarView.setImageURI(headerImage);
    }
}
