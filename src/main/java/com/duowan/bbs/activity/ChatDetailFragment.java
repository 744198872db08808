/*
 * Chat settings page. It inflates its layout, caches the avatar, nickname, signature and
 * message-tip toggle views, and sends clicks on the back, user, clear-record, shield and tip rows
 * through one shared listener. The user row opens the profile of the bbs uid held in the fragment
 * arguments. The shield row opens the blacklist screen.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.R2;

public class ChatDetailFragment extends BaseFragment {
    /**
     * Dispatches by view id, and each row is wired to this listener in onCreateView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R2.id.iv_back) {
                getActivity().onBackPressed();
            } else if (viewId == R2.id.rl_user) {
                // Reads com.duowan.bbs.bbsuid from the arguments. A missing key gives 0, since
                // Bundle.getInt defaults to 0.
                UserCenterActivity.start(getActivity(), getArguments().getInt("com.duowan.bbs.bbsuid"));
            } else if (viewId == R2.id.rl_clear_chat_record) {

            } else if (viewId == R2.id.rl_shield_message) {
                BlackistActivity.start(getActivity());
            } else if (viewId == R2.id.btn_new_message_tip) {

            }
        }
    };
    private ToggleButton newMessageTipButton;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView signatureView;

    public static ChatDetailFragment newInstance() {
        return new ChatDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.LayoutRes.fragment_chat_detail, container, false);
        view.findViewById(R2.id.iv_back).setOnClickListener(clickListener);
        view.findViewById(R2.id.rl_user).setOnClickListener(clickListener);
        view.findViewById(R2.id.rl_clear_chat_record).setOnClickListener(clickListener);
        view.findViewById(R2.id.rl_shield_message).setOnClickListener(clickListener);
        // The toggle is kept in a field, unlike the other clickable rows.
        newMessageTipButton = (ToggleButton)view.findViewById(R2.id.btn_new_message_tip);
        newMessageTipButton.setOnClickListener(clickListener);
        avatarView = (ImageView)view.findViewById(R2.id.iv_avatar);
        nicknameView = (TextView)view.findViewById(R2.id.tv_nickname);
        signatureView = (TextView)view.findViewById(R2.id.tv_signature);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
