/*
 * Shows a text digest in a full-width drop-down popup under an anchor view and closes it when the
 * content is tapped. show() keeps one PopupWindow per instance, configures it only the first time,
 * and puts a freshly inflated content view into it on every call; dismiss() does nothing unless
 * that window exists and is showing.
 */
package com.duowan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.dwcr.R;

public class DigestPopup {
    private String digest;
    private final Context context;
    private PopupWindow popup;
    private final PopupWindow.OnDismissListener dismissListener;

    public DigestPopup(Context context, String digest, PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.digest = digest;
        this.dismissListener = dismissListener;
    }

    public void show(View anchor) {
        // Closing any visible popup first makes a repeated show() re-anchor instead of stacking,
        // and the dismiss listener also fires for this close.
        dismiss();
        final View contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_video_digest, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup field is already assigned by the time a click can arrive, because the
                // view is only shown after the window is created below.
                popup.dismiss();
            }
        });
        TextView tvDigest = (TextView) contentView.findViewById(R.id.tv_digest);
        tvDigest.setText(digest);
        if (popup == null) {
            popup = new PopupWindow(context);
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, here transparent, together with focusable lets outside
            // touches and the back key close the popup.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setFocusable(true);
            // Set once at creation, so the listener covers every later dismissal of this reused
            // window.
            popup.setOnDismissListener(dismissListener);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popup.setContentView(contentView);
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
