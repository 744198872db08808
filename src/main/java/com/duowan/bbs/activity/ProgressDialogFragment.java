/*
 * A frameless progress dialog shown under the tag "dialog". It dismisses itself whenever it pauses
 * and reports a cancel to its target fragment as RESULT_CANCELED.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false);
    }

    public void showDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing any earlier "dialog" fragment in the same transaction keeps only one on screen,
        // and the back-stack entry lets dismissal pop this transaction.
        Fragment fragment = fragmentManager.findFragmentByTag("dialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
        show(ft, "dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on every pause, with state loss allowed, means the dialog is never kept in a
        // saved state or shown again on return.
        dismissAllowingStateLoss();
    }

    public void dismissSafely() {
        // Skips dismissal once the fragment is detached from an activity.
        if (getActivity() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwards a cancel as RESULT_CANCELED with the target request code and no data, so the
        // target handles it like a cancelled activity result.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

}
