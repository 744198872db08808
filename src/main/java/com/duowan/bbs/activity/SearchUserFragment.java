/*
 * Shows user search results in a list and lets the user follow a user from a result row. Searches
 * go out through BbsApi and come back as SearchUserResult events on the main thread, which feed
 * onLoadResult. A follow tap records the tapped item and its position, shows a progress dialog and
 * sends a subscribe request. The matching SubscribeUserEvent then updates that item in place. The
 * keyword comes from the hosting SearchActivity on the first load, and each result event
 * afterwards replaces the stored request.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SearchUserAdapter;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.comm.SubscribeUserReq;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.SearchUserResult;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;

import java.util.ArrayList;

public class SearchUserFragment extends BaseRecyclerViewFragment {
	/**
	 * Stays null until the first loadData or the first result event, and is replaced by each
	 * result so later page loads reuse the last searched keyword.
	 */
	private SearchReq searchReq;
	private ProgressDialogFragment progressDialog;
	/**
	 * Set by both adapter callbacks together with position; the subscribe handler matches its uid
	 * against the response and rewrites the row at position.
	 */
	private SearchUserListVar.SearchUserItem selectedUser;
	private int position;

	public static SearchUserFragment newInstance() {
		return new SearchUserFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setState(2);
	}

	@Override
	public int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public BaseListAdapter createAdapter() {
		return new SearchUserAdapter(getActivity(), new SearchUserAdapter.SearchUserListener() {
			@Override
			public void onFollowClick(int position, SearchUserListVar.SearchUserItem item) {
				// The item and position are stored before the request goes out because the
				// response event carries only the request, and the handler needs the row to
				// update.
				selectedUser = item;
				SearchUserFragment.this.position = position;
				progressDialog = ProgressDialogFragment.newInstance();
				progressDialog.showDialog(getActivity());
				BbsApi.subscribeUser(item.uid, SubscribeUserReq.SUBSCRIBE);
			}

			@Override
			public void onItemClick(int position, SearchUserListVar.SearchUserItem item) {
				selectedUser = item;
				SearchUserFragment.this.position = position;
				UserCenterActivity.start(getActivity(), item.uid);
			}
		});
	}

	@Override
	public void loadData(int pageIndex, boolean isNew) {
		if (null == searchReq) {
			// The cast requires the host to be SearchActivity; any other host throws
			// ClassCastException.
			SearchActivity activity = (SearchActivity) getActivity();
			String keyword = activity.getKeyword();
			searchReq = new SearchReq(keyword, pageIndex, SearchReq.SUBMIT);
		}

		// With a null or empty keyword no request is sent, so no result event arrives for this
		// load.
		if (!TextUtils.isEmpty(searchReq.keyword)) {
			BbsApi.searchUsers(searchReq.keyword, pageIndex,isNew);
		}
	}


	/**
	 * A new keyword starts at page 0 with isNew true; searchReq is not set here but takes the new
	 * keyword once its result event arrives. The keyboard is hidden even when the keyword is
	 * empty.
	 */
	public void search(String keyword) {
		hideKeyboard();
		if (!TextUtils.isEmpty(keyword)) {
			setState(1);
			BbsApi.searchUsers(keyword, 0, true);
		}
	}

	private void hideKeyboard() {
		View currentFocus = getActivity().getCurrentFocus();
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (currentFocus != null) {
			InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					0);

		}
	}

	public void onEventMainThread(SearchUserResult event) {
		// Results that arrive after the fragment is detached are dropped.
		if (getActivity() == null) {
			return;
		}
		searchReq = event.request;
		ArrayList searchresult = null;
		if (event.isSuccess()) {
			// On failure the list stays null; the login flag is computed only when a response
			// exists.
			searchresult = event.response.Variables.searchresult;

		}
		onLoadResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.pageIndex, searchresult, 1);
	}

	public void onEventMainThread(SubscribeUserEvent event) {
		// The dialog is dismissed before the detach check so it is not left showing.
		if (progressDialog != null) {
			progressDialog.dismissSafely();
		}

		if (getActivity() == null) {
			return;
		}

		// Only the response for the most recently tapped user is handled.
		if (event.req.uid == selectedUser.uid) {

			// A subscribe on the current account's own uid ends here with no toast and no row
			// change.
			if (selectedUser.uid == CurrentAccount.getCurrent().getUserId()) {
				return;
			}

			int resStringId = -1;
			if (event.isSuccess()) {
				if (event.req.isSubscribe == SubscribeUserReq.SUBSCRIBE) {
					resStringId = R.string.attention_success;
					selectedUser.is_subscribe = SearchUserListVar.SearchUserItem.SUBSCRIBED;
					ToastHelper.makeText(getActivity(), resStringId, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
				} else {
					resStringId = R.string.attention_cancel_success;
					selectedUser.is_subscribe = SearchUserListVar.SearchUserItem.UN_UBSCRIBED;
					ToastHelper.makeText(getActivity(), resStringId, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
				}
				// The item's is_subscribe is changed first so the replaced row shows the new
				// follow state.
				replaceItem(position, selectedUser);
			} else if (event.rsp != null && event.rsp.needLogin()) {
				// When login is required, the login screen opens with request code 1 and no toast
				// is shown.
				startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
				return;
			} else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
				ToastHelper.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
			} else {
			/* 订阅失败 */
				resStringId = R.string.attention_failed;
				ToastHelper.makeText(getActivity(), resStringId, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}


}
