/*
 * Shows a drop-down under an anchor view with two entries, a read-order toggle and share, and
 * reports them to OnThreadMenuListener as numeric actions 1 and 2. The toggle's label follows
 * reverseRead, which is fixed at construction. The window wraps its content and is built once,
 * then reused.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R2;

public class ThreadPopupMenu {
	private final Context context;
	private final boolean reverseRead;
	private final OnThreadMenuListener listener;
	private final PopupWindow.OnDismissListener dismissListener;
	private PopupWindow popup;
	
	public ThreadPopupMenu(Context context, boolean reverseRead, OnThreadMenuListener listener, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.reverseRead = reverseRead;
		this.listener = listener;
		this.dismissListener = dismissListener;
	}

	public void show(View anchor) {
		dismiss();

		View menuContent = LayoutInflater.from(context).inflate(R2.layout.thread_popup_menu, null, false);
		menuContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		TextView reverseReadTextView = (TextView) menuContent.findViewById(R2.id.thread_popup_menu_reverse_read);
		// reverseRead only picks which label is shown; a tap reports action 1 either way.
		reverseReadTextView.setText(reverseRead ? R2.string.thread_menu_reverse_read : R2.string.thread_menu_normal_read);
		reverseReadTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the backdrop tap, these entry handlers only notify the listener and leave
				// the popup open.
				if (listener != null) {
					listener.onMenuAction(1);
				}
			}
		});
		
		menuContent.findViewById(R2.id.thread_popup_menu_share).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuAction(2);
				}
			}
		});
		
		// Created on the first show only, so the dismiss listener is attached once, and later
		// shows replace only the content view.
		if (popup == null) {
			popup = new PopupWindow(context);
			popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(context.getResources().getDrawable(R2.drawable.transparent));
			popup.setFocusable(true);
			popup.setOnDismissListener(dismissListener);
		}
		popup.setContentView(menuContent);
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	
	public interface OnThreadMenuListener {
		public abstract void onMenuAction(int action);
	}
}
