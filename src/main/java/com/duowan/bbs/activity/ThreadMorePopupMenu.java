/*
 * Shows a drop-down under an anchor view that offers either an edit action or a report action,
 * chosen by canEdit, and forwards the tap to OnThreadMoreMenuListener. Only one of the two entries
 * is visible and wired on each show, and tapping the rest of the content closes the popup. The
 * window wraps its content and is created once, then reused.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.duowan.bbs.R2;

public class ThreadMorePopupMenu {
	private final Context context;
	private final OnThreadMoreMenuListener listener;
	private final PopupWindow.OnDismissListener dismissListener;
	private PopupWindow popup;
	private boolean canEdit;
	
	public ThreadMorePopupMenu(Context context, boolean canEdit, OnThreadMoreMenuListener listener, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.canEdit = canEdit;
		this.listener = listener;
		this.dismissListener = dismissListener;
	}

	public void show(View anchor) {
		dismiss();

		View menuContent = LayoutInflater.from(context).inflate(R2.layout.thread_popup_more_menu, null, false);
		menuContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		View editMenu = menuContent.findViewById(R2.id.edit);
		View reportMenu = menuContent.findViewById(R2.id.report);
		
		// The two entries exclude each other: when editing is allowed the report entry is hidden,
		// otherwise the edit entry is, and the hidden one never gets a click handler.
		if (canEdit) {
			editMenu.setVisibility(View.VISIBLE);
			editMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissing first means the listener acts with the menu already closed; with
					// a null listener the tap only closes it.
					dismiss();
					if (listener != null) {
						listener.onEdit();
					}
				}
			});
			
			reportMenu.setVisibility(View.GONE);
		}
		else {
			editMenu.setVisibility(View.GONE);
			reportMenu.setVisibility(View.VISIBLE);
			menuContent.findViewById(R2.id.report).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onReport();
					}
				}
			});
		}
		
		// Setup, including the dismiss listener, runs only on the first show; later shows just
		// swap in the new content.
		if (popup == null) {
			popup = new PopupWindow(context);
			popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(context.getResources().getDrawable(R2.drawable.transparent));
			popup.setFocusable(true);
			popup.setOnDismissListener(dismissListener);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popup.setContentView(menuContent);
		// Places the wrapped content directly below the anchor view.
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	
	public interface OnThreadMoreMenuListener {
		public abstract void onEdit();
		public abstract void onReport();
	}
}
