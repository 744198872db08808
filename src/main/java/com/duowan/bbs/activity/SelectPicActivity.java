/*
 * Hosts SelectPicFragment for picking pictures, started for result with request code 1001. One
 * entry point launches from an activity and can pass the pictures already selected under
 * "selected_pic". The other launches from a fragment, so the result goes to that fragment. On
 * first creation the intent's extras become the fragment's arguments; after recreation the
 * restored fragment is looked up.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class SelectPicActivity extends BaseFragmentActivity {
	private SelectPicFragment picFragment;

	/**
	 * The context must be an Activity for the cast that starts it for a result.
	 */
	public static void start(Context context, ArrayList<ImageItem> selectedPicList) {
		Intent intent = new Intent(context, SelectPicActivity.class);
		// A null list adds no extras, so onCreate then gives the fragment no arguments.
		if (selectedPicList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("selected_pic", selectedPicList);
			intent.putExtras(bundle);
		}

		((Activity) context).startActivityForResult(intent, 1001);
	}

	/**
	 * This entry point passes no prior selection.
	 */
	public static void start(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), SelectPicActivity.class);
		fragment.startActivityForResult(intent, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		if (savedInstanceState != null) {
			// On recreation the existing fragment is reused, so its state is kept and no duplicate
			// is added.
			picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			picFragment = SelectPicFragment.newInstance();
			if (getIntent() != null && getIntent().getExtras() != null) {
				picFragment.setArguments(getIntent().getExtras());
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, picFragment)
					.commit();
		}
	}


}
