/*
 * Wraps a PopupWindow that sizes itself to an inflated layout and closes on any touch outside it.
 * The constructor does all the setup. Callers take the window to show it and the root view to
 * reach the layout's widgets.
 */
package net.soldavio.apprec.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * ポップアップウィンドウの共通処理
 */
public class PopupUtil {

	private PopupWindow popupWindow = null;
	/**
	 * The inflated layout, kept so callers can look up views in it.
	 */
	private View rootView = null;


	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param layoutResID レイアウトのリソースID
	 */
	public PopupUtil(Context context, int layoutResID) {
		// ポップアップ用ウィンドウ作成
		popupWindow = new PopupWindow(context);
		// ウィンドウの外部のタッチ・イベントでポップアップを閉じる
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// setOutsideTouchable(true) below makes ACTION_OUTSIDE arrive here; returning true
				// consumes the touch after dismissing the popup.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// ポップアップのサイズを指定する
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// ポップアップ用のウィンドウがタッチ可能かどうかを指定する
		popupWindow.setTouchable(true);
		// ポップアップ用のウィンドウがフォーカスを取得できるようにする
		popupWindow.setFocusable(true);
		// このウィンドウの外部へのタッチ・イベントがポップアップ用のウィンドウに配信される
		popupWindow.setOutsideTouchable(true);

		// ポップアップ用のRootViewを指定
		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView= inflator.inflate(layoutResID, null);
		popupWindow.setContentView(rootView);
	}


	/**
	 * ポップアップ用ウィンドウを返す
	 * @return PopupWindow ポップアップ用ウィンドウ
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}


	/**
	 * ウィンドウ上にあるViewを返す
	 * @return View ウィンドウ上のView
	 */
	public View getRootView() {
		return rootView;
	}
}
