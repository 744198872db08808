/*
 * Shows an array of strings as a vertical menu in a full-screen masked popup and reports the index
 * of the tapped entry through OnMenuItemSelectedListener. Each row carries its position as an
 * Integer tag, which the shared click listener reads back, and tapping outside the rows only
 * closes the popup. The PopupWindow is built on the first show and reused, while the rows are
 * inflated anew each time.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R2;

public class ListPopupMenu {
	private final Context context;
	private final OnMenuItemSelectedListener listener;
	private final PopupWindow.OnDismissListener dismissListener;
	private final String[] items;
	private PopupWindow popup;
	
	/**
	 * One listener serves every row and reads the index from the row's tag; the listener is
	 * notified before the popup is dismissed.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemSelected((Integer)(v.getTag()));
			}
			dismiss();
		}
	};
	
	public ListPopupMenu(Context context, String[] items, OnMenuItemSelectedListener listener, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.dismissListener = dismissListener;
	}

	public void show() {
		dismiss();
		// A null or empty array shows nothing, after any open popup has been closed.
		if (items == null || items.length == 0) {
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout menu = (LinearLayout) inflater.inflate(R2.layout.basic_popup_menu, null, false);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		int i = 0;
		for (String item : items) {
			TextView itemView = (TextView) inflater.inflate(R2.layout.basic_popup_menu_item, menu, false);
			itemView.setText(item);
			// The tag equals the position in items, so tapping the third string reports 2.
			itemView.setTag(i);
			itemView.setOnClickListener(itemClickListener);
			menu.addView(itemView);
			++i;
		}
		
		if (popup == null) {
			popup = new PopupWindow(context);
			// With clipping off, the window may extend beyond the screen edges.
			popup.setClippingEnabled(false);
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R2.color.mask)));
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setOnDismissListener(dismissListener);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popup.setContentView(menu);
		// The cast requires an Activity context; the window is placed at the decor view's
		// top-left.
		popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	
	public interface OnMenuItemSelectedListener {

		public abstract void onItemSelected(int i);

	}
}
