/*
 * A frameless dialog fragment that shows a progress layout under the fixed tag "dialog". Its
 * closing calls tolerate state loss, so it can be dismissed from callbacks that arrive after the
 * host has saved its state. LoginActivity creates one per attempt with newInstance, shows it with
 * showDialog and closes it with dismissIfAttached.
 */
package com.duowan.login;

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

public class LoginProgressDialogFragment extends DialogFragment {

    public static LoginProgressDialogFragment newInstance() {
        LoginProgressDialogFragment fragment = new LoginProgressDialogFragment();
        // Theme 0 keeps the default dialog theme for this style.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public LoginProgressDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment_progress_dialog, container, false);
    }

    /**
     * Removing the earlier "dialog" fragment in the same transaction keeps a single dialog on
     * screen. addToBackStack lets a back press pop the transaction and close it.
     */
    public void showDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("dialog");
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        show(ft, "dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the host pauses, so it never outlives a pause; after that it
        // must be shown again with a new showDialog.
        dismissAllowingStateLoss();
    }

    public void dismissIfAttached() {
        // getActivity is null once detached, so a late login reply does not dismiss a fragment
        // that is no longer attached.
        if (getActivity() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports RESULT_CANCELED only when a target fragment was set; otherwise a cancel does
        // nothing here.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }
}
