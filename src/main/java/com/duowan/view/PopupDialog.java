/*
 * A confirm/cancel dialog shown as a full-screen PopupWindow. Its views are inflated once in the
 * constructor, and the setters return this so calls can be chained. show builds a new window over
 * the given parent, with the mask colour filling everything outside the dialog box. Either button
 * dismisses the window and then calls the callback. show must run before any button can be tapped,
 * because onClick dismisses popupWindow.
 */
package com.duowan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.dwcr.R;

/**
 * A message over a dimmed screen with a confirm and a cancel button.
 */
public class PopupDialog implements View.OnClickListener {

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final View contentView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    private PopupWindow popupWindow;
    private DialogCallback callback;

    public PopupDialog(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the root's layout params are not applied; the PopupWindow
        // decides the size.
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_popup_dialog, null, false);
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.tv_dialog_message);
        confirmButton = (TextView) contentView.findViewById(R.id.btn_dialog_confirm);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /** No title (null) hides the title line. */
    public PopupDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public PopupDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /** A null text keeps the button's own. */
    public PopupDialog setButtonTexts(String confirm, String cancel) {
        if (confirm != null) {
            confirmButton.setText(confirm);
        }
        if (cancel != null) {
            cancelButton.setText(cancel);
        }
        return this;
    }

    public void show(View parent) {
        // Each show creates a new window and replaces the reference. The window is focusable, so
        // it takes input away from the screen behind it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Because the window fills the screen, this background colour covers everything outside
        // the dialog box.
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_mask)));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The window is dismissed first, so it is already gone when the callback runs, for either
        // button.
        popupWindow.dismiss();
        if (callback == null) {
            return;
        }
        // Any view other than the confirm button counts as cancel.
        if (v == confirmButton) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}
