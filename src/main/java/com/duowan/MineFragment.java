/*
 * The "Mine" tab. It shows the login state, avatar, nickname, an unread-message badge, the cache
 * size, and toggles for push notifications and night mode that are stored in prefs. It listens on
 * EventBus from onViewCreated to onDestroyView and updates its views from user info, profile edit,
 * account, nickname and message events. The latest user info is kept in userInfo so that later
 * message and nickname events can adjust it. Row clicks open login or the profile, messages,
 * feedback or about, clear the cache, or ask MainActivity for a manual update check.
 */
package com.duowan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.duowan.api.ApiRequests;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.api.event.GetUserInfoEvent;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.dwcr.R;
import com.duowan.helper.CacheManager;
import com.duowan.helper.PrefsHelper;
import com.duowan.login.AccountEvent;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView nicknameView;
    private SimpleDraweeView avatarView;
    private TextView unreadMessageView;
    private TextView unreadFeedbackView;
    private TextView cacheSizeView;
    private CheckBox notificationBox;
    private CheckBox nightModeBox;
    /**
     * Null until the first successful GetUserInfoEvent. The message and nickname handlers check it
     * before changing counts or the name.
     */
    private GetUserInfoEvent.UserInfo userInfo;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        unreadMessageView = (TextView) view.findViewById(R.id.tv_unread_message);
        unreadFeedbackView = (TextView) view.findViewById(R.id.tv_unread_feedback);
        cacheSizeView = (TextView) view.findViewById(R.id.tv_cache_size);
        view.findViewById(R.id.ll_user_info).setOnClickListener(this);
        view.findViewById(R.id.ll_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_history).setOnClickListener(this);
        view.findViewById(R.id.ll_message).setOnClickListener(this);
        view.findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_check_update).setOnClickListener(this);
        view.findViewById(R.id.ll_about).setOnClickListener(this);

        notificationBox = (CheckBox) view.findViewById(R.id.cb_notification);
        // Uses the same key and default as MainActivity's push start.
        notificationBox.setChecked(PrefsHelper.getBoolean("notification_setting", true));
        notificationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("notification_setting", isChecked);
                if (isChecked) {
                    // Turning the box on resumes push and turning it off stops it. The new value
                    // is stored before either call.
                    PushManager.resumeWork(getActivity().getApplicationContext());
                } else {
                    PushManager.stopWork(getActivity().getApplicationContext());
                }
            }
        });

        nightModeBox = (CheckBox) view.findViewById(R.id.cb_night_mode);
        nightModeBox.setChecked(PrefsHelper.getBoolean("night_mode", false));
        nightModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The night mode choice is only saved to prefs here.
                PrefsHelper.putBoolean("night_mode", isChecked);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes after the views exist because every handler writes to them.
        EventBus.getDefault().register(this);
        // Asks the server for user info, shows the cached name or the login prompt, and submits
        // device info with the current login status.
        refreshLoginState();
        showCacheSize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_info:
                // hasYyuid decides whether the account counts as logged in: a logged-in user goes
                // to the profile and anyone else to login.
                if (CurrentAccount.getCurrent().hasYyuid()) {
                    UserInfoActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.ll_message:
                MessageActivity.start(getActivity());
                break;
            case R.id.ll_clear_cache:
                clearCache();
                break;
            case R.id.ll_feedback:
                openFeedback();
                break;
            case R.id.ll_check_update:
                checkUpdate();
                break;
            case R.id.ll_about:
                AboutUsActivity.launch(getActivity());
                break;
        }
    }

    public void onEventMainThread(GetUserInfoEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            userInfo = event.rsp.data;
            // The nickname and avatar are shown only while logged in. The badge and the saved name
            // are updated in either case.
            if (CurrentAccount.getCurrent().hasYyuid()) {
                nicknameView.setText(userInfo.username);
                loadAvatar();
            }
            updateUnreadBadge();
            saveUserName();
        }
    }

    public void onEventMainThread(EditProfileResult result) {
        if (getActivity() == null) {
            return;
        }
        // The avatar is refreshed only when the edit included a non-empty avatar. It is prefetched
        // first and then reloaded into the view.
        if (result.isSuccess() && !TextUtils.isEmpty(result.request.avatar)) {
            AppContext.getInstance().prefetchAvatar(CurrentAccount.getCurrent().getUserId());
            loadAvatar();
        }
    }

    public void onEventMainThread(AccountEvent event) {
        if (getActivity() == null) {
            return;
        }
        refreshLoginState();
        // After an account change the page scrolls back to the top.
        View scrollView = getView().findViewById(R.id.scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    public void onEventMainThread(EditNicknameEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            nicknameView.setText(event.nickname);
            if (userInfo != null) {
                userInfo.username = event.nickname;
                saveUserName();
            }
        }
    }

    public void onEventMainThread(GetMessageEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Loading a message list clears that type's unread count from the total. For example, with
        // unread 5, c_unread 3 and t_unread 2, loading comments gives unread 2 and c_unread 0, so
        // the badge shows 2. Every non-comment type uses t_unread.
        if (event.isSuccess() && userInfo != null) {
            if (event.req.type == GetMessageEvent.MessageReq.TYPE_COMMENT) {
                userInfo.unread -= userInfo.c_unread;
                userInfo.c_unread = 0;
            } else {
                userInfo.unread -= userInfo.t_unread;
                userInfo.t_unread = 0;
            }
            updateUnreadBadge();
        }
    }

    public void setLatestVersion(String version) {

    }

    /**
     * The caller must make sure userInfo is non-null. A positive count is shown through the format
     * string, and zero or a negative count hides the badge.
     */
    private void updateUnreadBadge() {
        if (userInfo.unread > 0) {
            unreadMessageView.setVisibility(View.VISIBLE);
            unreadMessageView.setText(String.format(getString(R.string.unread_message_format), userInfo.unread));
        } else {
            unreadMessageView.setVisibility(View.GONE);
        }
    }

    private void refreshLoginState() {
        requestUserInfo();
        if (CurrentAccount.getCurrent().hasYyuid()) {
            nicknameView.setText(CurrentAccount.getCurrent().getUserName());
            loadAvatar();
            bindPushChannel(1);
        } else {
            nicknameView.setText(R.string.to_login);
            // Clears the avatar image when no one is logged in.
            avatarView.setImageURI((String) null);
            // Status 1 means logged in and 2 means logged out. Each is sent with the push channel
            // id stored in prefs.
            bindPushChannel(2);
        }
    }

    private void requestUserInfo() {
        ApiRequests.loadUserInfo();
    }

    private void bindPushChannel(int loginStatus) {
        ApiRequests.submitDeviceInfo(loginStatus, PrefsHelper.getString("push_channel_id"));
    }

    private void saveUserName() {
        PrefsHelper.putString("user_name", userInfo.username);
    }

    private void loadAvatar() {
        // The current-millisecond time query makes the URL different on every call, so the image
        // loader fetches the image again rather than reusing the one it cached for the previous
        // URL.
        String avatarUrl = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "big") + "?time=" + System.currentTimeMillis();
        avatarView.setImageURI(avatarUrl);
    }

    private void openFeedback() {
        AttentionActivity.start(getActivity(), 2666);
    }

    /**
     * Assumes the host activity is MainActivity. Passing false marks the check as manual, so a
     * "latest version" toast appears when there is no update.
     */
    private void checkUpdate() {
        ((MainActivity) getActivity()).checkUpdate(false);
    }

    private void clearCache() {
        CacheManager.getInstance().clearAll(new CacheManager.ClearCallback() {
            @Override
            public void onCleared() {
                // The shown size is recalculated one second after the clear callback fires.
                cacheSizeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCacheSize();
                    }
                }, 1000L);
            }
        });
    }

    private void showCacheSize() {
        CacheManager.getInstance().calculateSize(new CacheManager.SizeCallback() {
            @Override
            public void onSizeCalculated(String formatSize) {
                // The formatted size string from CacheManager is placed into the cache size format
                // text.
                cacheSizeView.setText(getString(R.string.cache_size_format, formatSize));
            }
        });
    }
}
