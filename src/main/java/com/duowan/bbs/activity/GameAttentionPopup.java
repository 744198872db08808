/*
 * Lays out a list of games as a full-screen grid of at most three columns, reports the tapped game
 * through OnGameSelectedListener and marks the game whose id equals selectedId. show builds the
 * table and keeps each cell's selection marker in cellViews, tagged with its GameItem.
 * setSelectedId and updateCellVisibility then switch those markers on or off without rebuilding
 * the grid. The PopupWindow is created on the first show and reused afterwards.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class GameAttentionPopup {
	private final Context context;
	private final OnGameSelectedListener listener;
	private final ArrayList<GameItem> games;
	private final PopupWindow.OnDismissListener dismissListener;
	private PopupWindow popup;
	private int selectedId;
	private ArrayList<View> cellViews;
	
	public GameAttentionPopup(Context context, ArrayList<GameItem> games, int selectedId, OnGameSelectedListener listener, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.games = games;
		this.selectedId = selectedId;
		this.listener = listener;
		this.dismissListener = dismissListener;
	}
	
	
	/**
	 * Can be called before or after show; before it, cellViews is null, so the new id only takes
	 * effect once show builds the cells.
	 */
	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		updateCellVisibility();
	}

	public void show() {
		dismiss();
		// With no games nothing is shown, and any popup left from an earlier show has already been
		// closed above.
		if (games == null || games.size() == 0) {
			return;
		}
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popupView = layoutInflater.inflate(R2.layout.attention_popup_game, null, false);
		
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		final TableLayout table = (TableLayout) popupView.findViewById(R2.id.attention_popup_game_table);
		TableRow row = null;
		Resources resources = context.getResources();
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		// Column widths split the screen width, and the last column takes the remainder so
		// rounding leaves no gap: 1000 px over three games gives 333, 333 and 1000 - 333*2 = 334,
		// while a single game gets the full width because the loop does not run.
		int cellCount = Math.min(games.size(), 3);
		int[] cellWidth = new int[3];
		for (int i = 0; i < cellCount - 1; ++i) {
			cellWidth[i] = screenWidth / cellCount;
		}
		cellWidth[cellCount - 1] = screenWidth - cellWidth[0] * (cellCount - 1);
		int i = 0;
		
		cellViews = new ArrayList<View>();
		for (final GameItem game : games) {
			// A new TableRow starts each time the column wraps to zero; with five games and three
			// columns, games 0-2 fill the first row and games 3-4 the second.
			int col = i % cellCount;
			if (col == 0) {
				row = new TableRow(context);
				table.addView(row);
			}
			
			++i;
			
			View cell = layoutInflater.inflate(R2.layout.attention_popup_game_table_cell, row, false);
			cell.getLayoutParams().width = cellWidth[col];
			row.addView(cell);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap only notifies the listener; this handler does not close the popup.
					listener.onGameSelected(game);
				}
			});
			SimpleDraweeView gameImage = (SimpleDraweeView) cell.findViewById(R2.id.attention_popup_game_table_cell_image);
			View selected = cell.findViewById(R2.id.attention_popup_game_table_cell_selected);
			ImageView signStatus = (ImageView) cell.findViewById(R2.id.attention_popup_game_table_cell_sign_status);
			TextView gameTitle = (TextView) cell.findViewById(R2.id.attention_popup_game_table_cell_title);
			gameImage.setImageURI(game.imageUri == null ? null : Uri.parse(game.imageUri));
			// The tag lets updateCellVisibility map each marker back to its game id.
			selected.setTag(game);
			signStatus.setVisibility(game.signed ? View.VISIBLE : View.GONE);
			cellViews.add(selected);
			
			gameTitle.setText(game.title);
		}
		
		// 补齐空位
		while (i % cellCount != 0) {
			View cell = layoutInflater.inflate(R2.layout.attention_popup_game_table_cell, row, false);
			row.addView(cell);
			// Blank cells hide all of their children and behave like the backdrop, closing the
			// popup on tap.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			SimpleDraweeView gameImage = (SimpleDraweeView) cell.findViewById(R2.id.attention_popup_game_table_cell_image);
			View selected = cell.findViewById(R2.id.attention_popup_game_table_cell_selected);
			ImageView signStatus = (ImageView) cell.findViewById(R2.id.attention_popup_game_table_cell_sign_status);
			TextView gameTitle = (TextView) cell.findViewById(R2.id.attention_popup_game_table_cell_title);
			gameImage.setVisibility(View.GONE);
			selected.setVisibility(View.GONE);
			signStatus.setVisibility(View.GONE);
			gameTitle.setVisibility(View.GONE);
			++i;
		}
		
		if (popup == null) {
			popup = new PopupWindow(context);
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(context.getResources().getDrawable(R2.drawable.transparent));
			popup.setFocusable(true);
			popup.setOnDismissListener(dismissListener);
		}
		popup.setContentView(popupView);
		popup.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

		// This must follow building the cells, since it only walks cellViews to apply the current
		// selectedId.
		updateCellVisibility();
	}
	
	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
	
	private void updateCellVisibility() {
		if (cellViews != null) {
			for (View cell : cellViews) {
				GameItem item = (GameItem) cell.getTag();
				// Matching is by id, so a selectedId that matches no game leaves every marker
				// hidden.
				cell.setVisibility(selectedId == item.id ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	
	public interface OnGameSelectedListener {
		void onGameSelected(GameItem item);
	}
	
	public static class GameItem {
		public final int id;
		public final String title;
		public final String imageUri;
		public final boolean signed;
		
		
		public GameItem(int id, String title, String imageUri, boolean signed) {
			super();
			this.id = id;
			this.title = title;
			this.imageUri = imageUri;
			this.signed = signed;
		}
	}
}
