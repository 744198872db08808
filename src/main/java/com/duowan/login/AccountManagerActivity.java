/*
 * Lists the saved login accounts and lets the user switch to, delete, add or log out of them. The
 * list is reloaded from LoginManager in onStart and whenever an AccountEvent arrives. Every change
 * is drawn by rebuilding all rows in updateViews. The editing flag and selectedIds are the state
 * these methods share: outside edit mode the set holds the checked account, either the current one
 * or a tapped one waiting for confirmation in the popup. In edit mode it holds the accounts marked
 * for deletion. Login screens are started for a result, and what they return is passed back to
 * this activity's caller.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.login.udb.LoginIntents;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

public class AccountManagerActivity extends LoginBaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

	private TextView editTextView;
	private PopupWindow popupWindow;
	private View addAccountView;
	private LayoutInflater inflater;
	private LinearLayout accountListLayout;

	private ArrayList<Account> accounts;

	private View popupView;
	private View logoutView;
	/**
	 * True while the list is in delete mode. It switches the header label, hides the add and
	 * logout rows, and changes what tapping a row does.
	 */
	private boolean editing;
	/**
	 * Ids currently checked: one id outside edit mode, or any number (possibly none) marked for
	 * deletion in edit mode. Boxed Integer keys make add and remove compare by value.
	 */
	private HashSet<Integer> selectedIds = new HashSet<Integer>();

	public static Intent createIntent(Context context) {
		return new Intent(context, AccountManagerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R2.layout.activity_account_manager);

		this.inflater = LayoutInflater.from(this);
		this.editTextView = (TextView) findViewById(R2.id.tv_edit);

		this.findViewById(R2.id.iv_back).setOnClickListener(this);
		this.findViewById(R2.id.tv_edit).setOnClickListener(this);
		this.addAccountView = this.findViewById(R2.id.rl_account_add);
		this.addAccountView.setOnClickListener(this);
		this.logoutView = this.findViewById(R2.id.ll_logout);
		this.logoutView.setOnClickListener(this);
		this.findViewById(R2.id.ll_logout).setOnClickListener(this);

		this.accountListLayout = (LinearLayout) this.findViewById(R2.id.ll_account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is a fresh login after the session was reset, so whatever it returns is
		// handed to the caller and this screen closes.
		if (requestCode == 1) {
			this.setResult(resultCode, data);
			this.finish();
		}
		// Request code 2 is adding an account. The screen closes only when the returned account
		// has a yyuid; otherwise the user stays on the list.
		if (requestCode == 2) {
			Account account = LoginIntents.fromIntent(data);
			if (account != null && account.hasYyuid()) {
				this.setResult(resultCode, data);
				this.finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so AccountEvents arrive only while the
		// screen is visible.
		EventBus.getDefault().register(this);

		this.accounts = LoginManager.getInstance().loadAccountList();
		// The selection is reset to the current account only when no edit or switch is in
		// progress, so coming back from another screen keeps a pending choice.
		if (!editing && (popupWindow == null || !popupWindow.isShowing())) {
			selectedIds.clear();
			selectedIds.add(CurrentAccount.getCurrent().getUserId());
		}
		updateViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. It refreshes the same way as onStart, but the
	 * checked id becomes the event's account instead of the current one.
	 */
	public void onEventMainThread(AccountEvent event) {
		this.accounts = LoginManager.getInstance().loadAccountList();
		if (!editing && (popupWindow == null || !popupWindow.isShowing())) {
			selectedIds.clear();
			selectedIds.add(event.account.getUserId());
		}
		updateViews();
	}

	/**
	 * Builds a directory-style avatar path from the zero-padded id. For example, userId 12345 with
	 * size "middle" pads to "000012345", which splits into 000/01/23/ and the file
	 * 45_avatar_middle.jpg. Any size other than small, middle or big, ignoring case, falls back to
	 * small.
	 */
	private String buildAvatarUrl(int userId, String size) {
		String result = "http://avatar.forum.example/";

		if (isBlank(size) || !(size.equalsIgnoreCase("small") || size.equalsIgnoreCase("middle") || size.equalsIgnoreCase("big"))) {
			size = "small";
		}

		// An id wider than nine digits gives a longer string, and the substrings below then read
		// only its first nine characters.
		String uidS = String.format("%09d", userId);

		String firstFolder = uidS.substring(0, 3);
		String secondFolder = uidS.substring(3, 5);
		String thirdFolder = uidS.substring(5, 7);
		String fileName = uidS.substring(7, 9) + "_avatar_" + size + ".jpg";

		result += firstFolder + "/" + secondFolder + "/" + thirdFolder + "/" + fileName;

		return result;
	}

	/**
	 * Null, the empty string, or a string made only of spaces, tabs, carriage returns and newlines
	 * counts as blank; any other character counts as content.
	 */
	private boolean isBlank(String str) {
		if (null == str || "".equals(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char charTmp = str.charAt(i);
			if (!(' ' == charTmp || '\t' == charTmp || '\r' == charTmp || '\n' == charTmp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds every row from scratch, so it must run after any change to accounts, editing or
	 * selectedIds. A null list shows no rows.
	 */
	private void updateViews() {
		editTextView.setText(getString(editing ? R2.string.account_manager_delete : R2.string.account_manager_edit));
		addAccountView.setVisibility(editing ? View.GONE : View.VISIBLE);
		// Logout is offered only outside edit mode and only when the current account has a yyuid.
		logoutView.setVisibility(!editing && CurrentAccount.getCurrent().hasYyuid() ? View.VISIBLE : View.GONE);
		accountListLayout.removeAllViews();
		int size = 0;
		if (accounts != null) {
			size = accounts.size();
		}
		for (int i = 0; i < size; i++) {
			addAccountItem(accounts.get(i), accountListLayout, i, size);
		}
	}

	private void addAccountItem(Account account, ViewGroup parent, int index, int total) {
		View view = inflater.inflate(R2.layout.account_manager_item_view, parent, false);
		SimpleDraweeView avatarView = ((SimpleDraweeView) view.findViewById(R2.id.iv_avatar));
		avatarView.setImageURI(Uri.parse(buildAvatarUrl(account.getUserId(), "middle")));
		((TextView) view.findViewById(R2.id.tv_nickname)).setText(account.getUserName());

		ImageView editView = (ImageView) view.findViewById(R2.id.iv_edit);
		// Edit mode shows a selectable delete marker on each row, while normal mode shows the
		// current-account marker instead. Both markers read selectedIds.
		editView.setVisibility(editing ? View.VISIBLE : View.GONE);
		editView.setSelected(editing && selectedIds.contains(account.getUserId()));

		View currentView = view.findViewById(R2.id.iv_current);
		currentView.setVisibility(!editing ? View.VISIBLE : View.GONE);
		currentView.setSelected(!editing && selectedIds.contains(account.getUserId()));

		View divider = view.findViewById(R2.id.divider);
		// The divider is hidden only under the last row, and only in edit mode.
		divider.setVisibility(!editing || (index != total - 1) ? View.VISIBLE : View.GONE);
		// The tag carries the Account so that onClick can tell which row was tapped.
		view.setTag(account);
		view.setOnClickListener(this);
		parent.addView(view);
	}

	/**
	 * Creates the switch-confirmation popup on first use, then shows or hides it on later calls.
	 * Any dismissal runs onDismiss.
	 */
	private void togglePopup() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
			} else {
				popupWindow.dismiss();
			}
		} else {
			// 初始化popup view
			popupView = inflater.inflate(R2.layout.popup_switch_account, null, false);
			popupView.setOnClickListener(this);
			popupView.findViewById(R2.id.tv_confirm).setOnClickListener(this);
			popupView.findViewById(R2.id.tv_cancel).setOnClickListener(this);

			// 初始化popup
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setOnDismissListener(this);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R2.color.login_popup_bg)));
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode and restores the check on the current account
		// instead of closing the screen.
		if (editing) {
			editing = false;
			selectedIds.clear();
			selectedIds.add(CurrentAccount.getCurrent().getUserId());
			updateViews();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R2.id.iv_back) {
			onBackPressed();
		} else if (id == R2.id.tv_edit) {
			// A second tap on the header button deletes the marked accounts. If the current
			// account was among them, the session is reset and a login is started with request
			// code 1, and its result ends this activity.
			if (editing) {
				if (selectedIds.size() > 0) {
					LoginManager.getInstance().removeAccounts(selectedIds);
					this.accounts = LoginManager.getInstance().loadAccountList();
					if (selectedIds.contains(CurrentAccount.getCurrent().getUserId())) {
						LoginManager.getInstance().resetSession();
						startActivityForResult(LoginManager.getLoginIntent(this), 1);
					}
				}
				editing = false;
				selectedIds.clear();
				selectedIds.add(CurrentAccount.getCurrent().getUserId());
				updateViews();
			} else {
				// Edit mode starts with nothing marked.
				editing = true;
				selectedIds.clear();
				updateViews();
			}
		} else if (id == R2.id.ll_account_item) {
			int userId = ((Account) view.getTag()).getUserId();
			if (editing) {
				// Set.add returns false when the id is already present, so this toggles the mark.
				if (!selectedIds.add(userId)) {
					selectedIds.remove(userId);
				}
				updateViews();
			} else {
				// Tapping the current account does nothing. Tapping another account checks it and
				// asks for confirmation in the popup.
				if (userId != CurrentAccount.getCurrent().getUserId()) {
					selectedIds.clear();
					selectedIds.add(userId);
					updateViews();
					togglePopup();
				}
			}
		} else if (id == R2.id.rl_account_add) {
			startActivityForResult(LoginManager.getLoginIntent(this), 2);
		} else if (id == R2.id.ll_logout) {
			LoginManager.getInstance().resetSession();
			startActivityForResult(LoginManager.getLoginIntent(this), 1);
		} else if (id == R2.id.tv_confirm) {
			// 切换帐号
			if (selectedIds.size() == 1) {
				int uid = selectedIds.iterator().next();
				if (accounts != null) {
					for (int i = 0; i < accounts.size(); i++) {
						Account account = accounts.get(i);
						if (account.getUserId() == uid) {
							LoginManager.getInstance().applyAccount(account);
							onBackPressed();
							break;
						}
					}
				}
			}
			togglePopup();
		} else if (id == R2.id.fl_popup) {
			togglePopup();
		} else if (id == R2.id.tv_cancel) {
			togglePopup();
		}
	}

	/**
	 * Runs on every popup dismissal, including after a confirmed switch, and moves the check back
	 * to whichever account is now current.
	 */
	@Override
	public void onDismiss() {
		// 恢复点击帐号item之前的状态
		if (!editing) {
			selectedIds.clear();
			selectedIds.add(CurrentAccount.getCurrent().getUserId());
			updateViews();
		}
	}
}
