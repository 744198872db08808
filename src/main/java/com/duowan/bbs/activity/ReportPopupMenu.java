/*
 * Full-screen, frameless dialog where the user picks a report reason from a radio group and may
 * add free text, with the result handed to an OnReportListener. The checked button's label is kept
 * in selectedReason. On submit, any typed text is appended after a comma, and the dialog dismisses
 * itself before calling the listener. Cancelling the dialog reports RESULT_CANCELED to a target
 * fragment if one is set.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.bbs.R2;

public class ReportPopupMenu extends DialogFragment implements View.OnClickListener {
    /**
     * Must be set before the report button is pressed; without it that button only hides the
     * keyboard and the dialog stays open.
     */
    private OnReportListener listener;
    private EditText reasonEdit;
    private String selectedReason;

    public static interface OnReportListener {
        void onReport(String reason);
    }

    public void setListener(OnReportListener listener) {
        this.listener = listener;
    }

    public static ReportPopupMenu newInstance() {
        ReportPopupMenu f = new ReportPopupMenu();
        f.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.report_view, container, false);
        // An empty listener makes the root view clickable, so taps on it are consumed here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RadioGroup rg = (RadioGroup) view.findViewById(R2.id.rg_report);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                selectedReason = rb.getText().toString();
            }
        });
        // Checking the first item fires the listener above, so selectedReason is set even if the
        // user never touches the group.
        rg.check(R2.id.btn_report_item_1);
        reasonEdit = (EditText) view.findViewById(R2.id.et_report);
        view.findViewById(R2.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R2.id.btn_report).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent background and a match-parent window let the inflated layout fill the
        // screen and draw its own backdrop.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes any dialog already shown under the same tag in the same transaction, and uses the
     * back stack so Back pops the dialog.
     */
    public void showReportDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("report_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        show(ft, "report_dialog");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        int id = v.getId();
        if (id == R2.id.btn_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R2.id.btn_report) {
            if (listener != null) {
                if (!TextUtils.isEmpty(reasonEdit.getText())) {
                    // Example: with "Spam" checked and "ads" typed, the listener receives
                    // "Spam,ads"; with the box empty it receives "Spam".
                    selectedReason = selectedReason + "," + reasonEdit.getText().toString();
                }
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismissAllowingStateLoss();
                listener.onReport(selectedReason);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // getContext is null once the fragment is detached, and the check skips the keyboard call
        // then. Focusing the edit box first gives its window token to the input method manager.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            reasonEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reasonEdit.getWindowToken(), 0);
        }
    }
}
