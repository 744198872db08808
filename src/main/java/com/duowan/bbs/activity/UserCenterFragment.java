/*
 * Shows a user profile screen, either for the signed-in user (uid 0 or the current user's id) or
 * for another user whose uid arrives as a fragment argument. onCreateView binds every view and
 * routes all taps through one shared click listener. onViewCreated registers with the default
 * EventBus, reads the uid, picks the layout variant and asks BbsApi for the profile. Results come
 * back as main-thread events that fill the shared profile field, update the follow state, or
 * trigger reloads. The avatar is fetched through the Fresco image pipeline, and a small
 * stack-blurred copy of it becomes the cover background.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R2;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.comm.SubscribeUserReq;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.AttentionResult;
import com.duowan.bbs.result.CancelAttentionResult;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.result.IntPair;
import com.duowan.bbs.result.UserProfileResult;
import com.duowan.bbs.util.BitmapBlur;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.AccountEvent;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Build it through one of the newInstance factories. It stays subscribed to EventBus only between
 * onViewCreated and onDestroyView, and every onEventMainThread overload runs on the main thread,
 * so handlers may touch views directly.
 */
public class UserCenterFragment extends BaseFragment {

    private LoadDataStateView loadDataStateView;
    private SwipeRefreshLayout refreshLayout;
    private View container;
    private View toolBar;
    private View backButton;
    private View editButton;
    private Button followButton;
    private View infoLayout;
    private View avatarLayout;
    private View signatureLayout;
    private ImageView coverImage;
    private SimpleDraweeView avatarImage;
    private ImageView genderImage;
    private TextView nicknameText;
    private ImageView groupImage;
    private ImageView ruanmeiImage;
    private TextView ageText;
    private TextView locationText;
    private TextView jifenText;
    private TextView moneyText;
    private TextView honorText;
    private TextView duowancaoText;
    private TextView signatureText;
    private View fansLayout;
    private TextView fansTitleText;
    private TextView fansCountText;
    private View followersLayout;
    private TextView followersTitleText;
    private TextView followersCountText;
    private View followersDivider;
    private View collectionsLayout;
    private TextView collectionsCountText;
    private View signLayout;
    private View signDivider;
    private View messagesLayout;
    private TextView messagesCountText;
    private View tipView;
    private View forumsLayout;
    private TextView forumCountText;
    private TextView myForumText;
    private View postsLayout;
    private TextView postTitleText;
    private TextView postCountText;
    private LinearLayout postsList;
    private TextView nonPostsText;
    private View settingLayout;
    private View changeUserLayout;
    private View nightLayout;
    private ToggleButton nightToggle;
    private View sendMsgLayout;
    /**
     * A new dialog is created for each follow tap and dismissed by the next SubscribeUserEvent,
     * whatever user that event is for.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Null until a UserProfileResult for this uid succeeds with a non-null space. The edit, follow
     * and send-message branches of the click listener and several event handlers read it without a
     * null check.
     */
    private GetUserProfileVar.UserProfile profile;
    /**
     * 0 means the signed-in user's own profile, which is what newInstance() with no argument
     * yields. A positive value other than the current user's id selects the other-user layout.
     */
    private int uid;
    /**
     * Built on the first avatar tap and reused afterwards; toggleAvatarPopup shows or dismisses
     * this single instance.
     */
    private PopupWindow avatarPopup;
    private View popupView;

    /**
     * With no arguments, onViewCreated falls back to uid 0, so the screen shows the signed-in
     * user's own profile.
     */
    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * Passing the signed-in user's own id also gives the own-profile layout, because
     * updateLayoutVisibility compares the uid with the current account's id.
     */
    public static UserCenterFragment newInstance(int uid) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putInt("com.duowan.bbs.UID", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        View rootView = inflater.inflate(R2.layout.user_center_fragment, container, false);

        loadDataStateView = (LoadDataStateView) rootView.findViewById(R2.id.load_data_state_view);
        // Retry and pull-to-refresh both reload with false; only the first load in onViewCreated
        // passes true.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadUserProfile(false);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R2.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserProfile(false);
            }
        });

        // Qualified with this because the container parameter of onCreateView shadows the field.
        this.container = rootView.findViewById(R2.id.ll_container);
        toolBar = rootView.findViewById(R2.id.ll_tool_bar);
        backButton = rootView.findViewById(R2.id.iv_back);
        editButton = rootView.findViewById(R2.id.btn_edit);
        followButton = (Button) rootView.findViewById(R2.id.btn_follow);
        infoLayout = rootView.findViewById(R2.id.rl_info);
        avatarLayout = rootView.findViewById(R2.id.fl_avatar);
        signatureLayout = rootView.findViewById(R2.id.rl_signature);
        coverImage = (ImageView) rootView.findViewById(R2.id.iv_cover);
        avatarImage = (SimpleDraweeView) rootView.findViewById(R2.id.iv_avatar);
        genderImage = (ImageView) rootView.findViewById(R2.id.iv_gender);
        nicknameText = (TextView) rootView.findViewById(R2.id.tv_nickname);
        groupImage = (ImageView) rootView.findViewById(R2.id.iv_group);
        ruanmeiImage = (ImageView) rootView.findViewById(R2.id.iv_ruanmei);
        ageText = (TextView) rootView.findViewById(R2.id.tv_age);
        locationText = (TextView) rootView.findViewById(R2.id.tv_location);
        jifenText = (TextView) rootView.findViewById(R2.id.tv_jifen);
        moneyText = (TextView) rootView.findViewById(R2.id.tv_money);
        honorText = (TextView) rootView.findViewById(R2.id.tv_honor);
        duowancaoText = (TextView) rootView.findViewById(R2.id.tv_duowancao);
        signatureText = (TextView) rootView.findViewById(R2.id.tv_signature);
        fansLayout = rootView.findViewById(R2.id.rl_my_fans);
        fansTitleText = (TextView) rootView.findViewById(R2.id.tv_fans_title);
        fansCountText = (TextView) rootView.findViewById(R2.id.tv_fans_count);
        followersLayout = rootView.findViewById(R2.id.rl_my_followers);
        followersTitleText = (TextView) rootView.findViewById(R2.id.tv_followers_title);
        followersCountText = (TextView) rootView.findViewById(R2.id.tv_followers_count);
        followersDivider = rootView.findViewById(R2.id.followers_divider);
        collectionsLayout = rootView.findViewById(R2.id.rl_my_collections);
        collectionsCountText = (TextView) rootView.findViewById(R2.id.tv_collections_count);
        signLayout = rootView.findViewById(R2.id.rl_my_sign);
        signDivider = rootView.findViewById(R2.id.sign_divider);
        messagesLayout = rootView.findViewById(R2.id.rl_my_messages);
        messagesCountText = (TextView) rootView.findViewById(R2.id.tv_messages_count);
        tipView = rootView.findViewById(R2.id.tip_view);
        // A tap on the tip fades it out and records in AppPrefs that it has been seen.
        tipView.setOnClickListener(clickListener);
        forumsLayout = rootView.findViewById(R2.id.rl_my_forums);
        forumCountText = (TextView) rootView.findViewById(R2.id.tv_forum_count);
        myForumText = (TextView) rootView.findViewById(R2.id.tv_my_forum);
        postsLayout = rootView.findViewById(R2.id.rl_my_posts);
        postTitleText = (TextView) rootView.findViewById(R2.id.tv_post_title);
        postCountText = (TextView) rootView.findViewById(R2.id.tv_post_count);
        postsList = (LinearLayout) rootView.findViewById(R2.id.ll_posts_list);
        nonPostsText = (TextView) rootView.findViewById(R2.id.tv_non_posts);
        settingLayout = rootView.findViewById(R2.id.rl_setting);
        changeUserLayout = rootView.findViewById(R2.id.rl_change_user);
        nightLayout = rootView.findViewById(R2.id.rl_night);
        nightToggle = (ToggleButton) rootView.findViewById(R2.id.btn_night);
        sendMsgLayout = rootView.findViewById(R2.id.ll_send_msg);

        // All views share one listener that dispatches by view id. It is a field initializer, so
        // it already exists when these calls run.
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        avatarLayout.setOnClickListener(clickListener);
        signatureLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);
        followersLayout.setOnClickListener(clickListener);
        collectionsLayout.setOnClickListener(clickListener);
        signLayout.setOnClickListener(clickListener);
        messagesLayout.setOnClickListener(clickListener);
        forumsLayout.setOnClickListener(clickListener);
        postsLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        changeUserLayout.setOnClickListener(clickListener);
        nightToggle.setOnClickListener(clickListener);
        sendMsgLayout.setOnClickListener(clickListener);

        // The blur is only scheduled here; it runs on the cover's first pre-draw, which comes
        // after onViewCreated has set uid.
        setupCoverBlur();
        return rootView;
    }

    /**
     * Chooses between the other-user and own-profile layouts from uid alone, so it must run after
     * uid is read. Example: uid 123 with current id 456 gives the other-user branch; uid 0, or uid
     * 456, gives the own branch.
     */
    private void updateLayoutVisibility() {
        if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            // 他人信息界面
            infoLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R2.dimen.user_center_info_height)));

            backButton.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.GONE);

            followButton.setVisibility(View.VISIBLE);
            sendMsgLayout.setVisibility(View.VISIBLE);

            editButton.setVisibility(View.GONE);
            collectionsLayout.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
            changeUserLayout.setVisibility(View.GONE);
            nightLayout.setVisibility(View.GONE);
            // Turning clickability off after onCreateView has set the listeners keeps taps on
            // these rows from reaching the listener. This only holds because this method runs
            // later than setOnClickListener, which makes a view clickable again.
            avatarLayout.setClickable(false);
            signatureLayout.setClickable(false);
            fansLayout.setClickable(false);
            followersLayout.setClickable(false);
            // Clears any drawables on the count texts, since these rows cannot be tapped on
            // another user's profile.
            fansCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followersCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            fansTitleText.setText(getString(R2.string.ta_fans));
            followersTitleText.setText(getString(R2.string.ta_followers));

            // Adds bottom padding the height of the personal_center_item3_height dimension to the
            // container in the mode where the send-message layout is visible.
            container.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R2.dimen.personal_center_item3_height));
            ((RelativeLayout.LayoutParams) followersDivider.getLayoutParams()).setMargins(0, 0, 0, 0);

        } else {
            // 自己信息界面
            if (AppContext.getInstance().isDebuggable()) {
                // Debuggable builds show a back button and the messages row on the own profile,
                // and hide sign, setting and change-user. Release builds do the reverse.
                backButton.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.GONE);
                messagesLayout.setVisibility(View.VISIBLE);
                settingLayout.setVisibility(View.GONE);
                changeUserLayout.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.GONE);
                signLayout.setVisibility(View.VISIBLE);
                messagesLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.VISIBLE);
                changeUserLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) signDivider.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            // The own profile uses a different info height; setBlurredBackground picks between the
            // same two dimensions when it sizes the blurred cover.
            infoLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R2.dimen.personal_center_info_height)));
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // the bound views exist.
        EventBus.getDefault().register(this);

        if (getArguments() != null && getArguments().containsKey("com.duowan.bbs.UID")) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        } else {
            uid = 0;
        }
        // Must follow the uid assignment above, because the layout choice depends on it.
        updateLayoutVisibility();

        // State 1 hides the content and leaves the state view showing; the UserProfileResult
        // handler later moves it to 2, 3 or 4.
        setLoadState(1);
        loadUserProfile(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick under request code 1001 sends the first selected image's path as the
        // new avatar with a null nick. The outcome comes back as an EditProfileResult event.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                // An empty or missing selection is ignored and no request is sent.
                if (items != null && items.size() > 0) {
                    BbsApi.updateNickAndAvatar(null, items.get(0).path);
                }
            }
        }

        // Request code 1 is shared by the login and account-manager intents. If the user comes
        // back still without a yyuid, a MainActivity host switches to its square tab.
        if (requestCode == 1 && !CurrentAccount.getCurrent().hasYyuid()) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectSquareTab();
            }
        }
    }

    /**
     * Also handles the popup's confirm, cancel and background views, which get this listener when
     * the popup is built.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R2.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R2.id.btn_edit ||
                    id == R2.id.rl_signature) {
                // Needs profile to be loaded, since it reads profile.uid and profile.nickname
                // directly.
                EditUserInfoActivity.start(getActivity(), profile.uid, profile.nickname);
            } else if (id == R2.id.fl_avatar) {
                toggleAvatarPopup();
            } else if (id == R2.id.btn_follow) {
                // The dialog is shown before the request and closed in the SubscribeUserEvent
                // handler. The request direction follows the locally cached is_subscribe, so a
                // followed user gets an unsubscribe request.
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.showDialog(getActivity());
                if (profile.is_subscribe == GetUserProfileVar.UserProfile.SUBSCRIBED) {
                    BbsApi.subscribeUser(uid, SubscribeUserReq.UN_SUBSCRIBE);
                } else {
                    BbsApi.subscribeUser(uid, SubscribeUserReq.SUBSCRIBE);
                }
            } else if (id == R2.id.rl_my_fans) {
                // The same activity serves both lists; the string argument, "follower" here or
                // "following" below, picks which one.
                FansAndFollowersActivity.start(getActivity(), uid, "follower");
            } else if (id == R2.id.rl_my_followers) {
                FansAndFollowersActivity.start(getActivity(), uid, "following");
            } else if (id == R2.id.rl_my_collections) {
                UserCollectionsActivity.start(getActivity());
            } else if (id == R2.id.rl_my_sign) {
                WebActivity.start(getActivity(), ApiUrls.signDailyUrl, getString(R2.string.sign_calendar));
            } else if (id == R2.id.rl_my_messages) {
                UserMessagesActivity.start(getActivity());
            } else if (id == R2.id.rl_my_forums) {
                FollowForumsActivity.start(getActivity(), uid);
            } else if (id == R2.id.rl_my_posts) {
                UserThreadsActivity.start(getActivity(), uid);
            } else if (id == R2.id.rl_setting) {
                SettingActivity.start(getActivity());
            } else if (id == R2.id.rl_change_user) {
                Intent intent = LoginManager.getAccountManagerIntent(getActivity());
                // Uses request code 1 so that onActivityResult can react when the account has
                // changed.
                startActivityForResult(intent, 1);
            } else if (id == R2.id.ll_send_msg) {
                ChatActivity.start(getActivity(), 0, 0, uid, profile.username);
            } else if (id == R2.id.btn_night) {
                // the night toggle has no action here
            } else if (id == R2.id.tv_confirm) {
                // Starts the picker with the fragment itself so the result returns to this
                // fragment's onActivityResult under its request code, then closes the popup.
                SelectPicActivity.start(UserCenterFragment.this);
                toggleAvatarPopup();
            } else if (id == R2.id.fl_popup ||
                    id == R2.id.tv_cancel) {
                toggleAvatarPopup();
            } else if (id == R2.id.tip_view) {
                hideTipView();
            }
        }
    };

    /**
     * Shows the sum of the two counts as the message total, and any sum that is zero or negative
     * as "0". Example: first 2 and second 3 show "5"; first -1 and second 0 show "0".
     */
    public void onEventMainThread(IntPair result) {
        if (result.first + result.second > 0) {
            messagesCountText.setText(String.valueOf(result.first + result.second));
        } else {
            messagesCountText.setText(String.valueOf(0));
        }
    }
    
    /**
     * The refresh spinner stops for every result, but state and data change only when the
     * request's uid matches this screen's uid. Results for other screens are ignored otherwise.
     */
    public void onEventMainThread(UserProfileResult event) {
        if (getActivity() != null) {
            refreshLayout.setRefreshing(false);
            if (uid == event.request.uid) {
                // Starts from the current state so that a failed refresh keeps whatever was
                // already shown. Example: with content shown (state 2), a failed pull-to-refresh
                // leaves state 2, while a failed first load (state 1) becomes 4.
                int state = loadDataStateView.getLoadDataState();
                if (event.isSuccess()) {
                    profile = event.response.Variables.space;
                    if (profile == null) {
                        // no profile data
                        state = 3;
                    } else {
                        // loaded
                        state = 2;
                        bindProfile();
                    }
                } else {
                    // still loading -> failed
                    if (state == 1) {
                        state = 4;
                    }
                    // A response that asks for login opens the login screen under request code 1;
                    // onActivityResult handles the return.
                    if (event.response != null && event.response.needLogin()) {
                        Intent intent = LoginManager.getLoginIntent(getActivity());
                        startActivityForResult(intent, 1);
                    }
                }
                setLoadState(state);
                // Runs after every matching result, success or failure; showTipView decides for
                // itself whether the tip appears.
                showTipView();
            }
        }
    }
    
    /**
     * Acts only on the own-profile screen: uid 0, or a uid equal to the current account's id when
     * that account has a yyuid.
     */
    public void onEventMainThread(EditProfileResult event) {
        if (getActivity() == null) return;
        if (uid == 0 || CurrentAccount.getCurrent().hasYyuid() && uid == CurrentAccount.getCurrent().getUserId()) {
            if (event.isSuccess()) {
                // A non-empty avatar in the request triggers a fresh avatar fetch; loadAvatar's
                // timestamped URL keeps the new image from coming out of the pipeline's cache.
                if (!TextUtils.isEmpty(event.request.avatar)) {
                    loadAvatar();
                }
                if (!TextUtils.isEmpty(event.request.signature)) {
                    // The new signature is stored in profile.nickname, the field refreshProfile
                    // shows in signatureText, so a later rebind keeps it. This requires profile to
                    // be loaded.
                    profile.nickname = event.request.signature;
                    signatureText.setText(event.request.signature);
                }
            } else {
                // Failure toasts appear only for requests without a signature. The server's
                // messagestr is preferred, and a fixed message is shown when the response or its
                // message is missing.
                if (event.request.signature == null) {
                    if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
                        ToastHelper.makeText(getActivity(), event.response.Message.messagestr, R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastHelper.makeText(getActivity(), "修改失败", R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    
    public void onEventMainThread(SubscribeUserEvent event) {
        if (getActivity() == null) return;
        if (progressDialog != null) {
            // Dismissed before the uid check, so a result for any user closes a pending dialog.
            progressDialog.dismissSafely();
        }
        // Updates the cached is_subscribe and the button text locally instead of reloading the
        // profile, so the next tap sends the opposite request.
        if (event.req.uid == uid && uid != CurrentAccount.getCurrent().getUserId()) {
            if (event.isSuccess()) {
                if (event.req.isSubscribe.equals(SubscribeUserReq.SUBSCRIBE)) {
                    ToastHelper.makeText(getActivity(), R2.string.attention_success, R2.DrawableRes.pic_success, Toast.LENGTH_SHORT).show();
                    profile.is_subscribe = GetUserProfileVar.UserProfile.SUBSCRIBED;
                    followButton.setText(getString(R2.string.un_follow));
                } else {
                    ToastHelper.makeText(getActivity(), R2.string.attention_cancel_success, R2.DrawableRes.pic_success, Toast.LENGTH_SHORT).show();
                    profile.is_subscribe = GetUserProfileVar.UserProfile.UN_UBSCRIBED;
                    followButton.setText(getString(R2.string.follow));
                }
            } else {
                // Failure handling tries, in order, a login prompt, the server's message, and then
                // a generic failure string.
                if (event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginManager.getLoginIntent(getActivity());
                    startActivityForResult(intent, 1);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    ToastHelper.makeText(getActivity(), event.rsp.Message.messagestr, R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(getActivity(), R2.string.attention_failed, R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sent when the signed-in account changes. An account with a yyuid reloads in loading state;
     * without one the screen moves to state 4, the failed view whose retry reloads.
     */
    public void onEventMainThread(AccountEvent event) {
        if (getActivity() == null) return;
        if (event.account.hasYyuid()) {
            setLoadState(1);
            loadUserProfile(false);
        } else {
            setLoadState(4);
        }
        // Scrolls back to the top so the new account's profile starts from the header.
        View scrollView = getView().findViewById(R2.id.sv_container);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
    
    /**
     * A successful cancel reloads the profile so that counts such as followers match the server.
     */
    public void onEventMainThread(CancelAttentionResult event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            loadUserProfile(false);
        }
    }

    /**
     * Same reload as for a cancel, here after a successful follow.
     */
    public void onEventMainThread(AttentionResult event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            loadUserProfile(false);
        }
    }

    /**
     * Only state 2 shows the scrolling content; every other value hides it and leaves
     * loadDataStateView to show the loading, empty or failed view. Example: setLoadState(4) hides
     * the content, and the state view's retry calls loadUserProfile.
     */
    private void setLoadState(int state) {
        switch (state) {
            // the content is shown only once the profile is loaded
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                refreshLayout.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setLoadState(state);
    }

    private void loadUserProfile(boolean refreshProfile) {
        // uid 0 is passed through as is for the own profile, and the UserProfileResult handler
        // compares the returned request uid with it.
        BbsApi.getUserProfile(uid, refreshProfile);
    }

    private void bindProfile() {
        // Fills the forum and post sections, then the header fields and avatar; both read the
        // profile field set just before.
        fillPostsAndForums();
        refreshProfile();
    }

    private void refreshProfile() {
        loadAvatar();
        nicknameText.setText(profile.username);
        // Looks up a drawable named "group" followed by the group id, e.g. groupid 3 resolves
        // "group3". getIdentifier returns 0 when no such drawable exists, and the badge is then
        // hidden.
        int groupResId = getResources().getIdentifier(String.format("group%d", profile.groupid), "drawable", getContext().getPackageName());
        if (groupResId > 0) {
            groupImage.setImageResource(groupResId);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            groupImage.setVisibility(View.GONE);
        }
        // The ruanmei badge shows only when vcat_id is exactly 1.
        ruanmeiImage.setVisibility(profile.vcat_id == 1 ? View.VISIBLE : View.GONE);
        ageText.setText(getString(R2.string.my_age, profile.age));
        signatureText.setText(profile.nickname);
        // A gender that is neither unknown, male nor female also hides the icon, through the inner
        // else.
        if (profile.gender != GetUserProfileVar.UserProfile.UNKNOWN) {
            genderImage.setVisibility(View.VISIBLE);
            if (profile.gender == GetUserProfileVar.UserProfile.MALE) {
                genderImage.setImageResource(R2.drawable.ico_male);
            } else if (profile.gender == GetUserProfileVar.UserProfile.FEMALE) {
                genderImage.setImageResource(R2.drawable.ico_female);
            } else {
                genderImage.setVisibility(View.GONE);
            }
        } else {
            genderImage.setVisibility(View.GONE);
        }

        // The follow button text is set only on another user's profile, where the button is
        // visible.
        if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            if (profile.is_subscribe == GetUserProfileVar.UserProfile.SUBSCRIBED) {
                followButton.setText(getString(R2.string.un_follow));
            } else {
                followButton.setText(getString(R2.string.follow));
            }
        }
        jifenText.setText(String.valueOf(profile.extcredits8));
        moneyText.setText(String.valueOf(profile.extcredits1));
        honorText.setText(String.valueOf(profile.extcredits2));
        duowancaoText.setText(String.valueOf(profile.extcredits4));
        fansCountText.setText(String.valueOf(profile.follower));
        followersCountText.setText(String.valueOf(profile.following));
        // The favourites count is filled only on the own profile, since the collections row is
        // hidden for other users.
        if (uid == 0 || CurrentAccount.getCurrent().hasYyuid() && uid == CurrentAccount.getCurrent().getUserId()) {
            collectionsCountText.setText(String.valueOf(profile.favour_thread_num));
        }
    }

    private void loadAvatar() {
        if (profile == null) return;
        // Appends the current time as a query parameter so each call requests a different URI. The
        // pipeline, which caches by URI, then fetches a fresh image, for example after an avatar
        // edit.
        final String url = BbsUtils.avatarUrl(profile.uid, "big") + "?time=" + System.currentTimeMillis();
        if (uid == 0) {
            // Also prefetches the avatar through AppContext, using the current account's id when
            // this screen shows the own profile (uid 0).
            AppContext.getInstance().prefetchAvatar(CurrentAccount.getCurrent().getUserId());
        } else {
            AppContext.getInstance().prefetchAvatar(uid);
        }
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null)
                .subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
            // A null bitmap leaves the avatar as it was and resets the cover to the blurred
            // placeholder.
            protected void applyBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    avatarImage.getHierarchy().setImage(
                            new BitmapDrawable(getResources(), bitmap), 1.0f, false);
                    setBlurredBackground(bitmap, coverImage);
                } else {
                    // Default Bitmap
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R2.drawable.default_placehodler);
                    setBlurredBackground(bmp, coverImage);
                }
            }

            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
            }

            @Override
            public void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                // Only the final result is used; intermediate results of the same request return
                // early.
                if (!dataSource.isFinished()) {
                    return;
                }
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = dataSource.getResult();
                Bitmap bitmap = null;
                try {
                    // Returns when the fragment is detached, because applyBitmap needs resources
                    // and views. The finally block still releases the reference.
                    if (getActivity() == null) {
                        return;
                    }
                    if (imageReference != null) {
                        com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                        if (image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                            com.facebook.imagepipeline.image.CloseableBitmap entryImage = (com.facebook.imagepipeline.image.CloseableBitmap) image;
                            Bitmap rawBitmap = entryImage.getUnderlyingBitmap();
                            bitmap = Bitmap.createScaledBitmap(rawBitmap, rawBitmap.getWidth(), rawBitmap.getHeight(), false);
                        } else if (image instanceof com.facebook.imagepipeline.image.CloseableAnimatedImage) {
                            // An animated avatar uses only its first frame, rendered into a new
                            // ARGB_8888 bitmap of that frame's size.
                            AnimatedImage animatedImage = ((com.facebook.imagepipeline.image.CloseableAnimatedImage) image).getImage();
                            if (animatedImage != null && animatedImage.getFrameCount() > 0) {
                                AnimatedImageFrame frame = animatedImage.getFrame(0);
                                if (frame != null) {
                                    bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                                    frame.renderFrame(frame.getWidth(), frame.getHeight(), bitmap);
                                }
                            }
                        }
                    }
                    applyBitmap(bitmap);
                } finally {
                    // The pipeline reference is closed on every path, including the early returns,
                    // so the decoded image can be released.
                    com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    /**
     * Shrinks the image to 1/32 of the screen width and of the info area height, then stack-blurs
     * it with radius 5; the view stretches the tiny result. Example: a 1080 px wide screen and a
     * 640 px info height give a 33 x 20 bitmap. Both sizes must come out at least 1, because
     * createScaledBitmap throws on a zero size.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBlurredBackground(Bitmap bitmap, ImageView view) {
        long beginTime = System.currentTimeMillis();
        int w = (int)(getResources().getDisplayMetrics().widthPixels / 32f);
        int h = 0;
        // Uses the same condition as updateLayoutVisibility, so the blur's height matches the info
        // area height chosen there.
        if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
            h = (int)(getResources().getDimensionPixelSize(R2.dimen.user_center_info_height) / 32f);
        } else {
            h = (int)(getResources().getDimensionPixelSize(R2.dimen.personal_center_info_height) / 32f);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap blurred = BitmapBlur.stackBlur(scaled, 5, true);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable, and the
        // TargetApi annotation covers the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), blurred));
        } else {
            view.setBackground(new BitmapDrawable(getResources(), blurred));
        }
        // Prints to standard output the time the scale and blur took, in milliseconds.
        System.out.println(System.currentTimeMillis() - beginTime + "ms");
    }

    private void setupCoverBlur() {
        // The placeholder is decoded now, while the blur waits for the first pre-draw, by which
        // point onViewCreated has set uid.
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R2.drawable.default_placehodler);
        coverImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the placeholder is blurred only once.
                    // Returning true lets that frame draw.
                    coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    setBlurredBackground(defaultBitmap, coverImage);
                    return true;
                }
            });
    }

    private void fillPostsAndForums() {
        // Forum names are joined with newlines and no trailing separator, e.g. ["A", "B", "C"]
        // becomes "A\nB\nC". A null or empty list shows the own or other-user "no forum" text
        // instead.
        forumCountText.setText(String.valueOf(profile.attention_forums_num));
        List<String> forums = profile.attention_forums;
        if (forums != null && forums.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < forums.size(); i++) {
                sb.append(forums.get(i));
                if (i != forums.size() - 1) {
                    sb.append("\n");
                }
            }
            myForumText.setText(sb.toString());
        } else {
            if (uid == 0 || CurrentAccount.getCurrent().hasYyuid() && uid == CurrentAccount.getCurrent().getUserId()) {
                myForumText.setText(getString(R2.string.non_forum));
            } else {
                myForumText.setText(getString(R2.string.ta_non_forum));
            }
        }

        postCountText.setText(String.valueOf(profile.threads));
        // The visible list depends on the threads count rather than on threads_list. A positive
        // count with a null or empty threads_list therefore shows an empty list and no
        // placeholder.
        if (profile.threads > 0) {
            postsList.setVisibility(View.VISIBLE);
            nonPostsText.setVisibility(View.GONE);
            // Old rows are removed first so that a refresh rebuilds the list instead of appending
            // to it.
            postsList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            List<GetUserProfileVar.UserThreadItem> threads = profile.threads_list;
            if (threads != null && threads.size() > 0) {
                for (int i = 0; i < threads.size(); i++) {
                    GetUserProfileVar.UserThreadItem item = threads.get(i);
                    View itemView = inflater.inflate(R2.layout.user_center_post_item, postsList, false);
                    ((TextView) itemView.findViewById(R2.id.tv_post_title)).setText(item.subject);
                    TextView contentText = (TextView) itemView.findViewById(R2.id.tv_post_content);
                    if (!TextUtils.isEmpty(item.summary)) {
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setText(item.summary);
                    } else {
                        contentText.setVisibility(View.GONE);
                    }
                    // The last row's divider is hidden, so dividers appear only between rows.
                    if (i == threads.size() - 1) {
                        itemView.findViewById(R2.id.divider).setVisibility(View.GONE);
                    }
                    postsList.addView(itemView, listParams);
                }
            }
        } else {
            postsList.setVisibility(View.GONE);
            nonPostsText.setVisibility(View.VISIBLE);
            if (uid == 0 || CurrentAccount.getCurrent().hasYyuid() && uid == CurrentAccount.getCurrent().getUserId()) {
                nonPostsText.setText(getString(R2.string.non_post));
            } else {
                nonPostsText.setText(getString(R2.string.ta_non_post));
            }
        }
    }
    
    private void toggleAvatarPopup() {
        // After the first call this only flips between showing and dismissing the same popup.
        if (avatarPopup != null) {
            if (!avatarPopup.isShowing()) {
                avatarPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                avatarPopup.dismiss();
            }
        } else {
            // Inflated without a parent because the PopupWindow hosts it. The root view gets the
            // shared listener, so a tap on the dimmed area closes the popup.
            popupView = LayoutInflater.from(getActivity()).inflate(R2.layout.popup_update_avatar, null, false);
            popupView.setOnClickListener(clickListener);
            popupView.findViewById(R2.id.tv_confirm).setOnClickListener(clickListener);
            popupView.findViewById(R2.id.tv_cancel).setOnClickListener(clickListener);
            // A full-screen, focusable popup with the mask color as background, anchored at the
            // decor view's top-left corner so that it covers the whole window.
            avatarPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            avatarPopup.setTouchable(true);
            avatarPopup.setOutsideTouchable(true);
            avatarPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R2.color.mask)));
            avatarPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }
    
    public void showTipView() {
        // Shown only in non-debuggable builds and only until hideTipView has stored the
        // tip_user_center flag.
        if (!AppContext.getInstance().isDebuggable() && !AppPrefs.getBoolean("tip_user_center")) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0f);
            // Starting from alpha 0 gives a fade-in. The listener is cleared because the view's
            // animator keeps the one hideTipView set, which would otherwise hide the tip again at
            // the end of this fade.
            tipView.animate().alpha(1f).setListener(null);
        }
    }
    
    private void hideTipView() {
        // The tip becomes GONE and the seen flag is saved only when the fade-out ends, so the flag
        // is written after the tip has disappeared.
        tipView.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tipView.setVisibility(View.GONE);
                    AppPrefs.putBoolean("tip_user_center", true);
                }
            });
    }

    /**
     * Exposes the toolbar to the host as a ViewGroup, so the ll_tool_bar view in the layout must
     * be a ViewGroup for this cast to succeed.
     */
    public ViewGroup getToolBar() {
        return (ViewGroup) toolBar;
    }
}
