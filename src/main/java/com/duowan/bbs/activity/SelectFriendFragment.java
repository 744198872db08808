/*
 * Lists the user's friends and returns the tapped one to the host activity as a "selected_friend"
 * extra with RESULT_OK. A search box in the list header filters the loaded friends by username as
 * the text changes, and calls reloadItems when the text is cleared. Search mode turns on when a
 * layout listener sees the soft keyboard cover a large part of the screen, and turns off through
 * the cancel button. Friend list results arrive as GetFriendResult events on the main thread and
 * decide whether the header is shown.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.FriendAdapter;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetFriendResult;

import java.util.ArrayList;

public class SelectFriendFragment extends BaseRecyclerViewFragment {
	private EditText searchEditText;
	private View searchView;
	private View cancelView;

	public static SelectFriendFragment newInstance() {
		return new SelectFriendFragment();
	}

	@Override
	public int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public BaseListAdapter createAdapter() {
		return new FriendAdapter(getActivity(), new FriendAdapter.OnFriendSelectListener() {
			@Override
			public void onFriendSelected(GetFriendVar.FriendItem f) {
				// A null selection is ignored and the screen stays open.
				if (f != null) {
					Intent data = new Intent();
					data.putExtra("selected_friend", f);
					// The result is set before onBackPressed so it is already attached when the
					// activity closes.
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().onBackPressed();
				}
			}
		});
	}

	@Override
	public void initHeaderView() {
		super.initHeaderView();

		LayoutInflater.from(getActivity()).inflate(R.layout.search_box_view, headerLayout, true);
		searchView = headerLayout.findViewById(R.id.search_view);
		searchEditText = (EditText) headerLayout.findViewById(R.id.et_search);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = searchEditText.getText().toString();
				// Non-empty text filters the list; empty text calls reloadItems instead.
				if (!TextUtils.isEmpty(keyword)) {
					filterFriends();
				} else {
					reloadItems();
				}
			}
		});
		cancelView = headerLayout.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first and search mode ends 100 ms later, so a layout pass
				// while the keyboard is still open does not turn search mode back on. Clearing the
				// text fires afterTextChanged with empty text, which calls reloadItems.
				hideKeyboard();
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						setSearchActive(false);
						searchEditText.setText(null);
					}
				}, 100);
			}
		});
		headerLayout.setVisibility(View.VISIBLE);
		// The header starts outside search mode, with the cancel button hidden.
		setSearchActive(false);




		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				// r will be populated with the coordinates of your view that area still visible.
				((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

				// Example: a root height of 1920 and a visible frame of 1000 give a difference of
				// 920, above 1920 / 4 = 480, so search turns on. This listener only turns search
				// on and never turns it off.
				int heightDiff = headerLayout.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > headerLayout.getRootView().getHeight() / 4) { // more than a quarter of the screen hidden, probably the soft keyboard
					setSearchActive(true);
				}
			}
		});
	}

	@Override
	public void loadData(int pageIndex, boolean isNew) {
		// Each page is requested through BbsApi, and the answer arrives as a GetFriendResult
		// event.
		BbsApi.getFriendList(0,pageIndex, isNew);
	}

	public void onEventMainThread(GetFriendResult event) {
		if (getActivity() == null) {
			return;
		}
		ArrayList<GetFriendVar.FriendItem> searchresult = null;
		if (event.isSuccess()) {
			searchresult = event.response.Variables.list;

		}
		((SelectFriendActivity) getActivity()).setSearchEnabled(searchresult != null && searchresult.size() > 0);
		// The search header is shown only when at least one friend came back.
		headerLayout.setVisibility(searchresult != null && searchresult.size() > 0 ? View.VISIBLE : View.GONE);
		onLoadResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.pageIndex, searchresult, 1);
	}

	private void filterFriends() {
		String filter = searchEditText.getText().toString().trim();

		ArrayList<GetFriendVar.FriendItem> items = getItems();
		if (items != null && items.size() > 0) {

			ArrayList<GetFriendVar.FriendItem> filterItems = new ArrayList<>();
			for (GetFriendVar.FriendItem item : items) {
				// The match is a case-sensitive substring test on the trimmed text; when there are
				// no items, the list is left unchanged.
				if (item.username.contains(filter)) {
					filterItems.add(item);
				}
			}

			refreshItems(filterItems);
		}
	}



	private void setSearchActive(boolean active) {
		// Search mode disables pull-to-refresh and hides the activity header; the cast requires
		// SelectFriendActivity as host.
		setRefreshEnabled(!active);
		((SelectFriendActivity) getActivity()).setHeaderVisible(!active);
		searchEditText.setSelected(active);
		if (active) {
			searchView.setBackgroundResource(R.color.toolbar_bg);
			cancelView.setVisibility(View.VISIBLE);
		} else {
			searchView.setBackgroundResource(R.color.white);
			cancelView.setVisibility(View.GONE);
		}
	}

	private void hideKeyboard() {
		View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					0);

		}
	}

}
