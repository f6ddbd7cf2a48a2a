/*
 * Records a newly added app by refreshing that package's row in the installed-app table. A worker
 * thread does the work while holding the lock it shares with the update and delete receivers. upd
 * opens the database, begins a transaction, then looks the package up in PackageManager. System
 * apps are left out. For any other app the old installed row is replaced with a fresh label, icon
 * and dates, and the package is removed from the deleted-app table. The transaction commits only
 * if all of this runs without an exception.
 */
package net.soldavio.apprec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.soldavio.apprec.AppRecConst;
import net.soldavio.apprec.db.DatabaseHelper;
import net.soldavio.apprec.db.DelRec;
import net.soldavio.apprec.db.InstRec;
import net.soldavio.apprec.util.Util;

/**
 * アプリ追加のブロードキャストを受け取ったら処理する
 */
public class AppRecInstallReceiver extends BroadcastReceiver {
	/**
	 * ブロードキャストを受け取ったときのメイン処理<br/>
	 * システムアプリは対象外とする。<br/>
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d("", intent.toString());
		makeStart(ctx, intent).start();
	}


	/**
	 * DB更新処理を別スレッドで起動する。
	 *
	 * @param context	コンテキスト
	 * @param intent	受け取ったインテント情報
	 */
	private Thread makeStart(final Context context, final Intent intent) {
		Runnable runnable = new Runnable() {
			public void run() {
				// The install, update and delete receivers share this lock, so their updates never
				// run at the same time.
				synchronized (AppRecConst.LOCKOBJECT) {
					// DBをアップデートする
					upd(context, intent);
				}
			}
		};

		// The thread is returned unstarted; onReceive starts it so the broadcast callback returns
		// at once.
		return new Thread(runnable);
	}


	/**
	 * インストール済アプリ一覧テーブルをアップデートする。<br/>
	 * ・新しい情報を取得する。<br/>
	 * ・該当アプリのレコードを削除する。<br/>
	 * ・該当アプリのレコードをテーブルにINSERTする。<br/>
	 *
	 * @param context	コンテキスト
	 * @param intent	受け取ったインテント情報
	 */
	private void upd(Context context, Intent intent) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;

		try {
			PackageManager pm = context.getPackageManager();

			helper = new DatabaseHelper(context);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			InstRec instRec = new InstRec(db);
			DelRec delRec = new DelRec(db);
			// 該当アプリの情報をPackageManagerから取得
			String packageName = intent.getDataString().substring(8);
			// Throws if the package is no longer installed; the outer catch logs it and the
			// transaction rolls back.
			PackageInfo packageInfoMeta = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

			// システムアプリ
			if ((packageInfoMeta.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				// Returning inside try still runs finally, which ends the transaction without the
				// success mark, so nothing is written for a system app.
				return;
			} else {
				String rec_name = packageInfoMeta.applicationInfo.loadLabel(pm).toString();
				String rec_package = packageInfoMeta.packageName;
				byte[] fav_icon = Util.getIconByte(packageInfoMeta.applicationInfo.loadIcon(pm));
				// Times are stored as decimal strings of milliseconds; rec_del_date stays empty
				// for an installed app.
				String rec_inst_date = "" + packageInfoMeta.firstInstallTime;
				String rec_upd_date = "" + packageInfoMeta.lastUpdateTime;
				String rec_del_date = "";
				// テーブルから該当アプリのレコードを削除
				instRec.deleteByPackage(packageName);
				// 該当アプリの情報をテーブルに登録（インサート）
				instRec.insert(rec_name, rec_package, fav_icon, rec_inst_date, rec_upd_date, rec_del_date);
				// 該当アプリを削除済アプリ一覧テーブルから削除
				delRec.deleteByPackage(packageName);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("", e.toString(), e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
				try {
					db.close();
				} catch (Exception e) {
				}
			}
			if (helper != null) {
				try {
					helper.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
