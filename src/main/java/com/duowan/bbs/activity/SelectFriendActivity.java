/*
 * Hosts SelectFriendFragment in fragment_container and is started for result with request code
 * 1002, so the chosen friend goes back to the caller. The back arrow routes to onBackPressed. The
 * fragment calls setHeaderVisible to hide this header while its search is active.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SectionView;

public class SelectFriendActivity extends BaseFragmentActivity implements View.OnClickListener {
	private SelectFriendFragment friendFragment;
	private SectionView sectionView;
	private View headerView;

	public static void start(Context context) {
		// The context must be an Activity, since the cast is needed to start for a result.
		Intent intent = new Intent(context, SelectFriendActivity.class);
		((Activity) context).startActivityForResult(intent, 1002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friend);
		headerView = findViewById(R.id.header_view);
		findViewById(R.id.iv_back).setOnClickListener(this);
		sectionView = (SectionView) findViewById(R.id.section_view);
		setSearchEnabled(false);
		// After recreation the fragment restored by the FragmentManager is reused, so a second
		// copy is not added.
		if (savedInstanceState != null) {
			friendFragment = (SelectFriendFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			friendFragment = SelectFriendFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, friendFragment)
					.commit();
		}
	}

	public void setSearchEnabled(boolean isEnabled) {
	}

	public void setHeaderVisible(boolean visible) {
		// GONE also frees the header's layout space while searching.
		headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			this.onBackPressed();
		}
	}
}
