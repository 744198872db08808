/*
 * Shows a full-screen masked popup holding one text item and reports a tap on that item through
 * OnDeleteListener, while a tap anywhere else only closes it. The PopupWindow is built on the
 * first show and reused afterwards, but its content view is inflated anew on each show.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R2;

public class DeletePopupMenu implements OnClickListener {
	private final Context context;
	private final OnDeleteListener listener;
	private final PopupWindow.OnDismissListener dismissListener;
	private PopupWindow popup;
	private String text;
	
	/**
	 * The popup closes before the listener is notified, so onDelete runs with the menu already
	 * gone; the root view shares this handler, and because its id fails the check, tapping the
	 * mask only dismisses.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R2.id.tv_text && listener != null) {
			listener.onDelete();
		}
	}
	
	public DeletePopupMenu(Context context, String text, OnDeleteListener listener, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.listener = listener;
		this.dismissListener = dismissListener;
		this.text = text;
	}

	public void show() {
		dismiss();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R2.layout.delete_popup_menu, null, false);
		view.setOnClickListener(DeletePopupMenu.this);
		view.findViewById(R2.id.tv_text).setOnClickListener(DeletePopupMenu.this);
		((TextView)view.findViewById(R2.id.tv_text)).setText(text);
		
		// Setup, including the dismiss listener from the constructor, happens only here on the
		// first show, because later shows reuse the same window.
		if (popup == null) {
			popup = new PopupWindow(context);
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R2.color.mask)));
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setOnDismissListener(dismissListener);
		}
		popup.setContentView(view);
		// The cast requires context to be an Activity; the MATCH_PARENT window is pinned to the
		// decor view's top-left and covers the whole window.
		popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	
	public interface OnDeleteListener {
		public abstract void onDelete();
	}
}
