/*
 * Records an app's removal by moving its row from the installed-app table to the deleted-app
 * table, stamped with the removal time. onReceive takes the time at once and starts a worker
 * thread built by makeStart. That thread holds AppRecConst.LOCKOBJECT, the lock shared with the
 * install and update receivers, and runs upd. upd does nothing if PackageManager still knows the
 * package. Otherwise, in one transaction, it reads the installed row, deletes it, clears any older
 * deleted row for the package and inserts the new one.
 */
package net.soldavio.apprec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import net.soldavio.apprec.AppRecConst;
import net.soldavio.apprec.db.DatabaseHelper;
import net.soldavio.apprec.db.DelRec;
import net.soldavio.apprec.db.InstRec;

/**
 * アプリ削除のブロードキャストを受け取ったら処理する
 */
public class AppRecDeleteReceiver extends BroadcastReceiver {
	/**
	 * ブロードキャストを受け取ったときのメイン処理<br/>
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d("", intent.toString());
		// The time is taken here, before the worker may wait on the lock, so a thread that has to
		// wait still records when the broadcast arrived.
		makeStart(ctx, intent, System.currentTimeMillis()).start();
	}


	/**
	 * DB更新処理を別スレッドで起動する。
	 *
	 * @param context	コンテキスト
	 * @param intent	受け取ったインテント情報
	 * @param deleteTime	削除した時刻（ミリ秒）
	 */
	private Thread makeStart(final Context context, final Intent intent, final long deleteTime) {
		Runnable runnable = new Runnable() {
			public void run() {
				// The install, update and delete receivers share this lock, so their database
				// work never overlaps.
				synchronized (AppRecConst.LOCKOBJECT) {
					// DBをアップデートする
					upd(context, intent, deleteTime);
				}
			}
		};

		return new Thread(runnable);
	}


	/**
	 * インストール済アプリ一覧テーブルをアップデートする。<br/>
	 * ・該当アプリのレコードを削除する。<br/>
	 * ・該当アプリのレコードを削除済アプリ一覧テーブルにINSERTする。<br/>
	 *
	 * @param context	コンテキスト
	 * @param intent	受け取ったインテント情報
	 * @param deleteTime	削除した時刻（ミリ秒）
	 */
	private void upd(Context context, Intent intent, long deleteTime) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;

		try {
			// インテントから該当アプリのパッケージ名を取得し、PackageManagerから該当アプリの存在チェック
			String packageName = intent.getDataString().substring(8);
			try {
				PackageManager pm = context.getPackageManager();
				// For a missing package this call throws, the catch below only logs it, and the
				// method goes on to record the deletion.
				PackageInfo packageInfoMeta = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

				if (packageInfoMeta != null) {
					Log.d("", "PACKAGE FOUND!!");
					// アプリが存在する場合はDB更新処理不要とする
					return;
				}
			} catch (Exception e) {
				Log.d("", e.toString());
			}

			Log.d("", "PACKAGE NOT FOUND");

			helper = new DatabaseHelper(context);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			InstRec instRec = new InstRec(db);
			DelRec delRec = new DelRec(db);

			// Read before the delete below, because the insert reuses this row's name, icon and
			// dates.
			HashMap<String, Object> mapRec = instRec.getRecourdByPackage(packageName);
			// インストール済アプリ一覧テーブルから該当アプリのレコードを削除
			instRec.deleteByPackage(packageName);
			// 削除済アプリ一覧テーブルから該当アプリのレコードを削除
			delRec.deleteByPackage(packageName);
			// 削除済アプリ一覧テーブルに登録（インサート）
			// 上記の取得情報、及び削除した時刻（ミリ秒）
			delRec.insert(
				(String)mapRec.get("rec_name"),
				(String)mapRec.get("rec_package"),
				(byte[])mapRec.get("fav_icon"),
				(String)mapRec.get("rec_inst_date"),
				(String)mapRec.get("rec_upd_date"),
				"" + deleteTime);
			// Reached only when every step succeeded; on any exception, endTransaction in finally
			// rolls all of it back.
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
