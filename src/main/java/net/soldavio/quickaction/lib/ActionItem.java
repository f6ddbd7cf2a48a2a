/*
 * Plain holder of one menu entry's title, icon and action ID. QuickAction.addActionItem reads all
 * three when it builds the entry's row, and its click listener reports the ID.
 */
package net.soldavio.quickaction.lib;

import android.graphics.drawable.Drawable;

/**
 * QuickActionの1項目（タイトル、アイコン、アクションID）
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	/**
	 * Stays 0 unless setActionId is called, so items that need telling apart must each get their
	 * own ID.
	 */
	private int actionId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
