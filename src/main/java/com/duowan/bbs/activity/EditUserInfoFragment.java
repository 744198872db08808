/*
 * Lets the user change their avatar and signature. onCreateView reads the "uid" and "signature"
 * arguments, loads the server avatar and prefills the signature, while a text watcher keeps a
 * remaining-character counter current. Tapping the avatar opens a picture picker whose result
 * returns through onActivityResult and is kept in selectedAvatarPath. Save sends an update only
 * when the avatar or the signature changed. The EditProfileResult event, handled on the main
 * thread, either shows the error or finishes the activity. EventBus registration spans
 * onViewCreated to onDestroyView, so results that arrive after the view is gone do not reach this
 * fragment.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.login.CurrentAccount;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class EditUserInfoFragment extends BaseFragment {
    private SimpleDraweeView avatarView;
    private TextView signatureLengthView;
    private EditText signatureEdit;

    /**
     * Stays null until a picture is picked. A non-empty value alone is enough for save to send an
     * update, even when the signature is unchanged.
     */
    private String selectedAvatarPath;
    /**
     * Read from a resource integer. The counter shows this value minus the current text length.
     */
    private int maxSignatureLength;
    private int userId;

    public static EditUserInfoFragment newInstance() {
        return new EditUserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_info, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_save).setOnClickListener(clickListener);
        view.findViewById(R.id.fl_avatar).setOnClickListener(clickListener);

        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        signatureLengthView = (TextView) view.findViewById(R.id.tv_signture_length);
        signatureEdit = (EditText) view.findViewById(R.id.et_signture);
        signatureEdit.addTextChangedListener(textWatcher);
        maxSignatureLength = getResources().getInteger(R.integer.signture_length);
        signatureLengthView.setText(String.valueOf(maxSignatureLength));

        // Arguments must be set before the view is created. A missing "uid" key reads as 0.
        userId = getArguments().getInt("uid");
        // the timestamp keeps a cached avatar from being shown
        String avatarUrl = BbsUtils.avatarUrl(userId, "big") + "?time＝" + System.currentTimeMillis();
        avatarView.setImageURI(Uri.parse(avatarUrl));
        String signature = getArguments().getString("signature");
        // Setting the text fires afterTextChanged, so the counter already reflects the prefilled
        // signature; for example, a limit of 30 and "hello" shows 25.
        signatureEdit.setText(signature);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs before any branch, so the keyboard is hidden for back, save and avatar taps
            // alike.
            hideKeyboard();

            String stat = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.tv_save) {
                String signature = signatureEdit.getText().toString();
                // Compares against the original "signature" argument, which must be non-null here.
                // With no picked avatar and unchanged text, save only goes back.
                if (!TextUtils.isEmpty(selectedAvatarPath) || !getArguments().getString("signature").equals(signature)) {
                    // The screen stays open after this call. It closes only when onEventMainThread
                    // receives a successful EditProfileResult.
                    BbsApi.updateNickAndAvatar(signature, selectedAvatarPath);
                    stat = "编辑资料页_保存";
                } else {
                    getActivity().onBackPressed();
                }
            } else if (id == R.id.fl_avatar) {
                stat = "编辑资料页_头像";
                // Started with the fragment, so the picker's result is delivered to this
                // fragment's onActivityResult.
                SelectPicActivity.start(EditUserInfoFragment.this);
            }
            if (stat != null) {
                if (userId == 0) {
                    CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = userId;
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Measures the whole field rather than s; for example, a limit of 30 with 12
            // characters typed shows 18.
            int length = maxSignatureLength - signatureEdit.getText().toString().length();
            signatureLengthView.setText(String.valueOf(length));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with an OK result and non-null data is handled; any other result
        // leaves the current avatar choice as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ImageItem> selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
            if (selectedImages != null && selectedImages.size() > 0) {
                // Only the first picked image is used; an empty or missing list changes nothing.
                selectedAvatarPath = selectedImages.get(0).path;
                // Previews the local file at once. The picture is sent to the server only when
                // save is tapped.
                avatarView.setImageURI(Uri.parse("file://" + selectedAvatarPath));
            }
        }
    }

    public void onEventMainThread(EditProfileResult result) {
        if (!result.isSuccess()) {
            // Prefers the server's message and falls back to a fixed text when any link in the
            // chain is null.
            if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                Toast.makeText(getActivity(), result.response.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "编辑资料失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Success closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    private void hideKeyboard() {
        // getContext is null once the fragment is detached; in that case the method returns
        // without touching the keyboard.
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }

        // Focusing the signature field first makes its window token the one used to hide the
        // keyboard.
        signatureEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signatureEdit.getWindowToken(), 0);
    }
}
