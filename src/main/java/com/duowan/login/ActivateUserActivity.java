/*
 * Collects a nickname and gender for a user identified by the yyuid and UDB cookie passed in the
 * starting intent, then sends them through UdbLogin.loginWithTicket. Text edits, the clear buttons
 * and the gender popup all lead into updateViews. updateViews keeps submit enabled only while a
 * nickname and gender are set and no request is running. On success the account goes back to the
 * caller as the activity result. Any status callback re-enables the form and shows its message as
 * a toast.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.login.udb.LoginIntents;
import com.duowan.login.udb.UdbLogin;
import com.duowan.login.view.ClearableEditText;

public class ActivateUserActivity extends LoginBaseActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {

	private long yyuid;
	private String udbCookie;

	private ClearableEditText nicknameEdit;
	private TextView genderView;
	/**
	 * 0 means not chosen, 1 male and 2 female. Submit stays disabled while it is 0.
	 */
	private int gender;
	private ClearableEditText emailEdit;
	private Button submitButton;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Set while a request is running, and it disables every input and the submit button.
	 */
	private boolean submitting;

	/**
	 * onCreate reads both values back under the same extra keys; a missing uid reads as 0.
	 */
	public static Intent createIntent(Context context, long uid, String cookie) {
		Intent intent = new Intent(context, ActivateUserActivity.class);
		intent.putExtra("com.duowan.bbs.login.YYUID", uid);
		intent.putExtra("com.duowan.bbs.login.UDB_COOKIE", cookie);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R2.layout.activity_activate_user);

		yyuid = getIntent().getLongExtra("com.duowan.bbs.login.YYUID", 0);
		udbCookie = getIntent().getStringExtra("com.duowan.bbs.login.UDB_COOKIE");
		gender = 0;

		// One watcher is shared by both text fields, so any edit re-checks the clear icons and the
		// submit state.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateViews();
			}
		};

		findViewById(R2.id.iv_back).setOnClickListener(this);

		submitButton = (Button) findViewById(R2.id.btn_submit);
		submitButton.setOnClickListener(this);

		nicknameEdit = (ClearableEditText) findViewById(R2.id.et_nickname);
		nicknameEdit.setOnClearTextListener(this);
		nicknameEdit.addTextChangedListener(watcher);
		nicknameEdit.setHintTextColor(getResources().getColor(R2.color.register_login_hint_color));

		genderView = (TextView) findViewById(R2.id.tv_gender);
		genderView.setHintTextColor(getResources().getColor(R2.color.register_login_hint_color));
		genderView.setOnClickListener(this);

		emailEdit = (ClearableEditText) findViewById(R2.id.et_email);
		emailEdit.setOnClearTextListener(this);
		emailEdit.addTextChangedListener(watcher);
		emailEdit.setHintTextColor(getResources().getColor(R2.color.register_login_hint_color));

		submitButton = (Button) findViewById(R2.id.btn_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R2.id.iv_back) {
			hideKeyboard();
			onBackPressed();
		} else if (id == R2.id.tv_gender) {
			hideKeyboard();
			toggleGenderPopup();
		} else if (id == R2.id.btn_submit) {
			submit();
		} else if (id == R2.id.tv_male) {
			// Picking a gender closes the popup, which is open at this point, and refreshes the
			// submit state.
			gender = 1;
			genderView.setText(R2.string.male);
			toggleGenderPopup();
			updateViews();
		} else if (id == R2.id.tv_female) {
			gender = 2;
			genderView.setText(R2.string.female);
			toggleGenderPopup();
			updateViews();
		} else if (id == R2.id.fl_popup) {
			toggleGenderPopup();
		} else if (id == R2.id.tv_cancel) {
			toggleGenderPopup();
		}
	}

	@Override
	public int getTitleBarBgRes() {
		return R2.color.activity_activate_user_bg;
	}

	@Override
	public boolean onClear(View view) {
		int id = view.getId();
		if (id == R2.id.et_nickname) {
			nicknameEdit.setText(null);
			updateViews();
		} else if (id == R2.id.et_email) {
			emailEdit.setText(null);
			updateViews();
		}
		return true;
	}

	/**
	 * Builds the gender picker on first use. Taps on its background, male, female or cancel all
	 * come back to onClick.
	 */
	private void toggleGenderPopup() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
			} else {
				popupWindow.dismiss();
			}
		} else {
			// 初始化popup view
			popupView = LayoutInflater.from(this).inflate(R2.layout.popup_gender, null, false);
			popupView.setOnClickListener(this);
			popupView.findViewById(R2.id.tv_male).setOnClickListener(this);
			popupView.findViewById(R2.id.tv_female).setOnClickListener(this);
			popupView.findViewById(R2.id.tv_cancel).setOnClickListener(this);

			// 初始化popup
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R2.color.login_popup_bg)));
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		}
	}

	private void submit() {
		hideKeyboard();
		// Locks the form before the request, so another submit cannot start until a status
		// callback arrives.
		submitting = true;
		updateViews();

		UdbLogin.loginWithTicket(nicknameEdit.getText().toString(), gender, yyuid, udbCookie, new UdbLogin.LoginListener() {

			@Override
			public void onLoginSuccess(Account account) {
				// On success submitting stays true, so the form remains locked while the screen
				// closes with the account as its result.
				setResult(RESULT_OK, LoginIntents.toIntent(account));
				finish();
			}

			@Override
			public void onCookieReady(long uid, String cookie) {
			}

			@Override
			public void onLoginStatus(int status, String text, String picCodeId, byte[] picCode) {
				// Any status report ends the attempt: the inputs are enabled again and the message
				// text is shown as a short toast.
				submitting = false;
				updateViews();
				Toast.makeText(ActivateUserActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void hideKeyboard() {
		// The soft keyboard is hidden only when some view has focus, because its window token is
		// needed for the call.
		View focusedview = getCurrentFocus();
		if (focusedview != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedview.getWindowToken(), 0);
		}
	}

	/**
	 * Each field's clear icon shows only while that field has text. The email field's content does
	 * not affect whether submit is enabled.
	 */
	private void updateViews() {
		nicknameEdit.setEnabled(!submitting);
		nicknameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, nicknameEdit.getText().length() > 0 ? R2.drawable.login_delete : 0, 0);
		genderView.setEnabled(!submitting);
		emailEdit.setEnabled(!submitting);
		emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, emailEdit.getText().length() > 0 ? R2.drawable.login_delete : 0, 0);
		submitButton.setEnabled(!submitting && gender > 0 && !TextUtils.isEmpty(nicknameEdit.getText()));
	}
}
