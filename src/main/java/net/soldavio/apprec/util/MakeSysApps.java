/*
 * Rebuilds the system-app table, keeping only packages that have FLAG_SYSTEM set, the reverse of
 * the installed-app rebuild. makeStart shows a spinner that cannot be cancelled and returns a
 * thread for the caller to start. In one transaction on DBBase.db, the thread empties the table,
 * inserts the label, PNG icon and install and update times of each system package, and commits. It
 * then posts a requery of the list's cursor to the handler, or a failure toast if anything threw
 * outside the per-package guard.
 */
package net.soldavio.apprec.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.soldavio.apprec.AppRecSystemAppsActivity;
import net.soldavio.apprec.R;
import net.soldavio.apprec.adapter.CursorAdapterBase;
import net.soldavio.apprec.db.DBBase;
import net.soldavio.apprec.db.SysAppsRec;

/**
 * システムアプリ一覧構築用のクラス<br/>
 * システムアプリ一覧で使用。<br/>
 * ・システムアプリ一覧のテーブルをクリアし、再度システムアプリの一覧を構築します。<br/>
 */
public class MakeSysApps {
	/**
	 * 一括構築処理を行うスレッドを作成する
	 * @param context コンテキスト
	 * @param mHandler 画面処理用ハンドラ
	 * @return 一括構築処理を行うスレッド
	 */
	public Thread makeStart(final Context context, final Handler mHandler) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Constructing Please wait...");
		progressDialog.setCancelable(false);
		// Shown before the thread exists, so makeStart must be called where a dialog can be
		// displayed.
		progressDialog.show();
		
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					DBBase.db.beginTransaction();
					SysAppsRec sysAppsRec = new SysAppsRec(context);
					// テーブルのレコードをクリア
					sysAppsRec.deleteAll();
					// Intentの準備
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// PackageInfo, PackageManagerの準備
					PackageManager pm = context.getPackageManager();
					List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
					
					for (PackageInfo packageInfo : packageList) {
						// システムアプリの場合
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							// An error for one package is swallowed, so that package is left out
							// while the others are still inserted.
							try {
								PackageInfo packageInfoMeta = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_META_DATA);

								// テーブルに登録する情報を取得
								String rec_name = packageInfo.applicationInfo.loadLabel(pm).toString();
								String rec_package = packageInfo.packageName;
								byte[] fav_icon = Util.getIconByte(packageInfo.applicationInfo.loadIcon(pm));
								String rec_inst_date = "" + packageInfoMeta.firstInstallTime;
								String rec_upd_date = "" + packageInfoMeta.lastUpdateTime;
								String rec_del_date = "";
								// テーブルに取得した情報を登録（インサート）
								sysAppsRec.insert(rec_name, rec_package, fav_icon, rec_inst_date, rec_upd_date, rec_del_date);
							} catch (Exception e) {
							}
						}
					}
					DBBase.db.setTransactionSuccessful();

					// ----------------------------
					// 画面再描画処理
					// ----------------------------
					mHandler.post(new Runnable() {
						public void run() {
							// The handler runs this on its own thread; the cast assumes context is
							// an AppRecSystemAppsActivity.
							ListView listView = (ListView)((AppRecSystemAppsActivity)context).findViewById(R.id.listview);
							CursorAdapterBase adapter = (CursorAdapterBase)listView.getAdapter();
							Cursor cur = adapter.getCursor();
							if (cur != null) {
								cur.requery();
							}
						}
					});

				} catch (Exception e) {
					Log.d("d", e.getMessage(), e);
					// ----------------------------
					// 処理失敗時のメッセージ送信
					// ----------------------------
					mHandler.post(new Runnable () {
						public void run () {
							Toast.makeText(context,
								context.getResources().getString(R.string.message_failed),
								Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Ending without the success mark undoes deleteAll too, so a failed rebuild
					// leaves the previous list in place.
					DBBase.db.endTransaction();
				}
				
				progressDialog.dismiss();
			}
		};

		return new Thread(runnable);
	}
}
