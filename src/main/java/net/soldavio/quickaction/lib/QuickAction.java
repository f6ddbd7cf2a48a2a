/*
 * Builds a popup menu from a vertical LinearLayout of TextView rows inside a ScrollView. A
 * focusable PopupWindow with a white background holds it and closes on outside touches. Each
 * addActionItem call appends one row, and a click on that row reports its zero-based position and
 * the item's action ID to the current listener. The listener field is read at click time, so it
 * can be set before or after items are added. show places the window under an anchor view.
 */
package net.soldavio.quickaction.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * アンカーの下に項目（アイコンとタイトル）を並べて表示するポップアップメニュー<br/>
 * 項目をタップすると、その位置とアクションIDでリスナーを呼ぶ。
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private OnActionItemClickListener itemClickListener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(track);

		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	/**
	 * 項目を追加する。位置は追加した順（0から）。
	 */
	public void addActionItem(final ActionItem actionItem) {
		// The child count before adding becomes the position, so the first item gets 0, the second
		// 1, and so on. It is captured here so each row's listener keeps its own index.
		final int pos = track.getChildCount();
		// Converts 8dp to pixels: at a density of 2.0 this gives 16 px, and the int cast truncates
		// any fraction.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

		TextView item = new TextView(context);
		item.setText(actionItem.getTitle());
		item.setTextColor(Color.BLACK);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setCompoundDrawablesWithIntrinsicBounds(actionItem.getIcon(), null, null, null);
		item.setCompoundDrawablePadding(padding);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping an item never dismisses the popup here, so the listener must call
				// dismiss if the menu should close.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, actionItem.getActionId());
				}
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Replaces any earlier dismiss listener on the window, and the given listener must be non-null
	 * because it is called unchecked when the window closes.
	 */
	public void setOnDismissListener(final OnDismissListener listener) {
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	/**
	 * アンカーの下に表示する
	 */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
