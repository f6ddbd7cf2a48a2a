/*
 * Reads and writes the sort mode of each of the three app lists, stored as one int per list in the
 * app's default SharedPreferences. Each getter falls back to its list's default constant when the
 * key was never written.
 */
package net.soldavio.apprec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.soldavio.apprec.AppRecConst;

/**
 * プリファレンス共通処理クラス
 */
public class PreferencesUtil {

	// デフォルトのソートモード
	public static final int DEF_INSTUPD_SORTMODE = AppRecConst.SORT_MODE_UPDATEDATE_DESC;
	/**
	 * Used by getSysAppsSortMode when no value has been stored yet.
	 */
	public static final int DEF_SYSAPPS_SORTMODE = AppRecConst.SORT_MODE_UPDATEDATE_DESC;
	/**
	 * The deleted list defaults to SORT_MODE_DELETEDATE_DESC, unlike the other two.
	 */
	public static final int DEF_DEL_SORTMODE = AppRecConst.SORT_MODE_DELETEDATE_DESC;

	private SharedPreferences pref = null;


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public PreferencesUtil(Context context) {
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
	}


	/**
	 * インストール済アプリ一覧の並び順の設定状態を返します。
	 *
	 * @return	インストール済アプリ一覧の並び順
	 */
	public int getInstUpdSortMode() {
		// The key string must match the one in setInstUpdSortMode, or the stored value is never
		// read back.
		int ret = pref.getInt("instUpdSortMode", DEF_INSTUPD_SORTMODE);
		return ret;
	}


	/**
	 * インストール済アプリ一覧の並び順の設定状態を書き込みます。
	 *
	 * @param val	インストール済アプリ一覧の並び順
	 */
	public void setInstUpdSortMode(int val) {

		// プリファレンスの書き込み
		SharedPreferences.Editor e = pref.edit();
		e.putInt("instUpdSortMode", val);
		// commit writes to storage before returning; its boolean result is not checked.
		e.commit();
	}


	/**
	 * 削除済アプリ一覧の並び順の設定状態を返します。
	 *
	 * @return	削除済アプリ一覧の並び順
	 */
	public int getDelSortMode() {
		int ret = pref.getInt("delSortMode", DEF_DEL_SORTMODE);
		return ret;
	}


	/**
	 * 削除済アプリ一覧の並び順の設定状態を書き込みます。
	 *
	 * @param val	削除済アプリ一覧の並び順
	 */
	public void setDelSortMode(int val) {

		// プリファレンスの書き込み
		SharedPreferences.Editor e = pref.edit();
		e.putInt("delSortMode", val);
		e.commit();
	}


	/**
	 * システムアプリ一覧の並び順の設定状態を返します。
	 *
	 * @return	システムアプリ一覧の並び順
	 */
	public int getSysAppsSortMode() {
		int ret = pref.getInt("sysAppsSortMode", DEF_SYSAPPS_SORTMODE);
		return ret;
	}


	/**
	 * システムアプリ一覧の並び順の設定状態を書き込みます。
	 *
	 * @param val	システムアプリ一覧の並び順
	 */
	public void setSysAppsSortMode(int val) {

		// プリファレンスの書き込み
		SharedPreferences.Editor e = pref.edit();
		e.putInt("sysAppsSortMode", val);
		e.commit();
	}
}
