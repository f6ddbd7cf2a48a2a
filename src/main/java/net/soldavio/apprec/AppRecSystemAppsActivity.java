/*
 * Lists system apps that the database layer returns through SysAppsRec, sorted by a mode kept in
 * preferences, under an ad banner. onCreate builds the list first, then starts a MakeSysApps
 * loader with a Handler made on the UI thread. Tapping a row opens a popup that copies the row's
 * widgets, adds the app's requested permissions, and offers buttons to visit a site, share or
 * launch the app. A long tap opens the system settings page for the app, and on return the cursor
 * is requeried. setInstalledApps closes the old cursor before it sets a new adapter, and runs
 * again whenever the sort mode changes.
 */
package net.soldavio.apprec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.soldavio.apprec.adapter.AppsCursorAdapter;
import net.soldavio.apprec.adapter.CursorAdapterBase;
import net.soldavio.apprec.db.SysAppsRec;
import net.soldavio.apprec.util.MakeSysApps;
import net.soldavio.apprec.util.PopupUtil;
import net.soldavio.apprec.util.PreferencesUtil;
import net.soldavio.apprec.util.URLOpenLogic;
import net.soldavio.quickaction.lib.ActionItem;
import net.soldavio.quickaction.lib.QuickAction;

/**
 * AppRec
 * 
 */
public class AppRecSystemAppsActivity extends Activity implements AppRecConst {

	// SubActivity
	protected static final int INTENT_REQUEST_ACTION_SYSTEMDETAIL = 1000;




	/**
	 * Assigned in onCreate. onPause, onResume and onDestroy forward to it, so they rely on
	 * onCreate having completed.
	 */
	private AdView mAdView;
	/**
	 * 
	 * Activity.onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_sysapps);
		
	    mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		// The list is filled from what the table holds now, before the loader thread below starts.
		setInstalledApps();
		setTitle(getString(R.string.app_name) + " " + getString(R.string.system_apps));

		// System Applications load
		MakeSysApps makeSysApps = new MakeSysApps();
		// makeStart gets this activity and a Handler bound to the main looper, since it is created
		// on the UI thread, and start() on the result begins the load.
		makeSysApps.makeStart(this, new Handler()).start();
	}
	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, and in onResume it is resumed after
		// super.onResume, so the two are mirrored.
		mAdView.pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();

		// The ad is destroyed first, and then the list's cursor is closed.
		closeCursor();
	}
	
	/**
	 * SubActivity Result<br />
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the return from the app details screen is handled, and resultCode is ignored. The
		// same cursor is requeried so the rows show any change made there.
		switch (requestCode) {
		case INTENT_REQUEST_ACTION_SYSTEMDETAIL:
			ListView listView = (ListView) findViewById(R.id.listview);
			CursorAdapterBase adapter = (CursorAdapterBase) listView.getAdapter();
			Cursor cur = adapter.getCursor();
			if (cur != null) {
				cur.requery();
			}
 			break;
		}

	}

	/**
	 * 
	 * cursorClose
	 */
	public void closeCursor() {
		// This override first drops the drawable callbacks of the row icons and removes the child
		// views, and only then closes the cursor.
		ListView listView = (ListView) findViewById(R.id.listview);

		// imgViewにnull、listViewのクリア（失敗した時点で打ち切る）
		try{
			// getCount counts adapter items, while getChildAt only returns views that exist. When
			// i reaches a position with no child, the exception ends this block, and the cursor
			// close below still runs.
			for (int i = 0; i < listView.getCount(); i++) {
				ImageView imgView = (ImageView) listView.getChildAt(i)
						.findViewById(R.id.fav_icon);
				imgView.getDrawable().setCallback(null);
			}

			listView.removeAllViews();
		}catch(Exception e){
		}

		// クローズ
		CursorAdapterBase adapter = (CursorAdapterBase) listView.getAdapter();
		// The adapter is null on the first call, which comes from setInstalledApps in onCreate, so
		// no cursor is closed then.
		if (adapter != null) {
			try {
				Cursor cur = adapter.getCursor();
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * 
	 * listViewにonItemClickListenerを設定する
	 * 
	 */
	public AdapterView.OnItemClickListener eventListViewOnItemClickListener() {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// Each tap builds a new popup. The window and its root view come from the same
				// PopupUtil, and the widgets below are looked up in that root view.
				PopupUtil popupUtil = new PopupUtil(getApplicationContext(), R.layout.popup_app);
				PopupWindow popupWindow = popupUtil.getPopupWindow();
				View rootView = popupUtil.getRootView();

				// 選択されたアイテム
				ImageView iv = (ImageView) view.findViewById(R.id.fav_icon);
				TextView txt_rec_name = (TextView) view
						.findViewById(R.id.rec_name);
				TextView txt_rec_package = (TextView) view
						.findViewById(R.id.rec_package);
				TextView txt_rec_inst_date = (TextView) view
						.findViewById(R.id.rec_inst_date);
				TextView txt_rec_upd_date = (TextView) view
						.findViewById(R.id.rec_upd_date);
				TextView txt_rec_del_date = (TextView) view
						.findViewById(R.id.rec_del_date);

				TextView disp_rec_name = (TextView) view
						.findViewById(R.id.disp_rec_name);
				TextView disp_rec_inst_date = (TextView) view
						.findViewById(R.id.disp_rec_inst_date);
				TextView disp_rec_upd_date = (TextView) view
						.findViewById(R.id.disp_rec_upd_date);
				TextView disp_rec_del_date = (TextView) view
						.findViewById(R.id.disp_rec_del_date);

				// 表示するポップアップ側のウィジット
				ImageView to_iv = (ImageView) rootView.findViewById(R.id.fav_icon);
				TextView to_txt_rec_name = (TextView) rootView
						.findViewById(R.id.rec_name);
				TextView to_txt_rec_package = (TextView) rootView
						.findViewById(R.id.rec_package);
				TextView to_txt_rec_inst_date = (TextView) rootView
						.findViewById(R.id.rec_inst_date);
				TextView to_txt_rec_upd_date = (TextView) rootView
						.findViewById(R.id.rec_upd_date);
				TextView to_txt_rec_del_date = (TextView) rootView
						.findViewById(R.id.rec_del_date);

				TextView to_disp_rec_name = (TextView) rootView
						.findViewById(R.id.disp_rec_name);
				TextView to_disp_rec_inst_date = (TextView) rootView
						.findViewById(R.id.disp_rec_inst_date);
				TextView to_disp_rec_upd_date = (TextView) rootView
						.findViewById(R.id.disp_rec_upd_date);
				TextView to_disp_rec_del_date = (TextView) rootView
						.findViewById(R.id.disp_rec_del_date);

				// 値を設定する
				to_iv.setImageDrawable(iv.getDrawable());
				to_txt_rec_name.setText(txt_rec_name.getText());
				to_txt_rec_package.setText(txt_rec_package.getText());
				to_txt_rec_inst_date.setText(txt_rec_inst_date.getText());
				to_txt_rec_upd_date.setText(txt_rec_upd_date.getText());
				to_txt_rec_del_date.setText(txt_rec_del_date.getText());

				to_disp_rec_name.setText(disp_rec_name.getText());
				to_disp_rec_inst_date.setText(disp_rec_inst_date.getText());
				to_disp_rec_upd_date.setText(disp_rec_upd_date.getText());
				to_disp_rec_del_date.setText(disp_rec_del_date.getText());

				// permission (requied permission)
				PackageManager pm = getPackageManager();
				PackageInfo packageInfo;
				try {

					// The package name comes from the row text. NameNotFoundException skips the
					// permissions text and the popup still opens when the package is gone; a
					// requested permission that is not defined on the device is left out. Each
					// entry adds "(name)", the label, the description and a blank line.
					packageInfo = pm.getPackageInfo(txt_rec_package.getText()
							.toString(), PackageManager.GET_PERMISSIONS);
					// The header and entries are written only when at least one permission is
					// requested. Otherwise disp_permissions keeps its layout text.
					if (packageInfo.requestedPermissions != null
							&& packageInfo.requestedPermissions.length > 0) {

						// permissionの見出し
						TextView disp_permissions = (TextView) rootView.findViewById(R.id.disp_permissions);
						StringBuffer sbPermissions = new StringBuffer();

						// The text starts with the permissions heading and a blank line, and the
						// entries are appended after it.
						sbPermissions.append(getString(R.string.permissions)
								+ "\n\n");
						for (String permission : packageInfo.requestedPermissions) {
							try {
								PermissionInfo permissionInfo = pm
								.getPermissionInfo(permission,
										PackageManager.GET_META_DATA);
								sbPermissions.append("(" + permission + ")\n");
								sbPermissions
								.append(permissionInfo.loadLabel(pm) + "\n");
								sbPermissions.append(permissionInfo
										.loadDescription(pm)
										+ "\n");
								sbPermissions.append("\n");
							} catch (PackageManager.NameNotFoundException e) {
							}
						}
						disp_permissions.setText(sbPermissions);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}


				// site menu
				Button btn_site = (Button) rootView.findViewById(R.id.btn_site);
				btn_site.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The tapped row's name and package are read when the button is
							// pressed, and the list itself is the anchor for the quick action
							// menu.
							siteMenu(parent, txt_rec_name.getText().toString(), txt_rec_package.getText().toString());
						} catch (UnsupportedEncodingException e) {
						}
					}
				});

				// share menu
				Button btn_share = (Button) rootView.findViewById(R.id.btn_share);
				btn_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							shareMenu(parent, txt_rec_name.getText().toString(), txt_rec_package.getText().toString());
						} catch (UnsupportedEncodingException e) {
						}
					}
				});

				// delete
				Button btn_dodelete = (Button) rootView.findViewById(R.id.btn_dodelete);
				// The delete button is always hidden on this screen.
				btn_dodelete.setVisibility(View.GONE);

				// play
				Button btn_play = (Button) rootView.findViewById(R.id.btn_play);
				// The launcher lookup runs once to decide visibility and again when the button is
				// clicked.
				if (getActionMainClass(txt_rec_package.getText().toString()) == null) {
					btn_play.setVisibility(View.GONE);
				}
				btn_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String actionMainClass = getActionMainClass(txt_rec_package.getText().toString());

						Intent intent = new Intent();
						try {
							// The button stays visible only if a launcher activity existed when
							// the popup opened. Any exception from setClassName is swallowed, and
							// the intent is then sent without a component.
							intent.setClassName(txt_rec_package.getText().toString(), actionMainClass);
						} catch (Exception e) {
						}
						intent.setAction(Intent.ACTION_MAIN);
						// NEW_TASK makes the launched app start in its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

				// The popup is centered over the list with no offset.
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}

		};
	}

	/**
	 * listViewにonItemLongClickListenerを設定する
	 * 
	 */
	public AdapterView.OnItemLongClickListener eventOnItemLongClickListener() {

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView txt_rec_package = (TextView) view
				.findViewById(R.id.rec_package);

				// アプリケーションの設定画面
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
						.parse("package:"
								+ txt_rec_package.getText().toString()));
				startActivityForResult(intent,
						INTENT_REQUEST_ACTION_SYSTEMDETAIL);

				return true;
			}
		};
	}

	/**
	 * プリファレンスにsortModeパラメータを保存する When sortMode is clicked
	 * 
	 */
	public void onClickFromLayoutSort(View v) {

		QuickAction qa = new QuickAction(getApplicationContext());
		// Each id is the sort mode saved to preferences and passed to selectAllCursor. ids and
		// namesI pair by index, so both must keep the same length and order. The delete-date
		// modes are not offered here.
		int[] idsI = {

				SORT_MODE_INSTALLDATE_DESC, 
				SORT_MODE_INSTALLDATE_ASC,
				SORT_MODE_UPDATEDATE_DESC, 
				SORT_MODE_UPDATEDATE_ASC, 
				SORT_MODE_NAME_DESC,
				SORT_MODE_NAME_ASC };
		String[] namesI = { 
				getString(R.string.sort_mode_installdate_desc),
				getString(R.string.sort_mode_installdate_asc),
				getString(R.string.sort_mode_updatedate_desc),
				getString(R.string.sort_mode_updatedate_asc),
				getString(R.string.sort_mode_name_desc),
				getString(
						R.string.sort_mode_name_asc)};
		// ids and names pair by index, and each action id is the sort mode itself rather than its
		// position.
		int[] ids = idsI;
		String[] names = namesI;

		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			String name = names[i];

			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(name);
			actionItem.setIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_sort_alphabetically));
			actionItem.setActionId(id);

			qa.addActionItem(actionItem);
		}

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				PreferencesUtil preferencesUtil = new PreferencesUtil(getApplicationContext());
				// actionId is stored, not pos, so picking the third entry saves
				// SORT_MODE_UPDATEDATE_DESC. setInstalledApps then closes the old cursor and reads
				// the rows again in the new order.
				preferencesUtil.setSysAppsSortMode(actionId);
				setInstalledApps();
				qa.dismiss();
			}
		});
		
		// The dismiss listener does nothing.
		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		qa.show(v);
	}

	/**
	 * リフレッシュを押した時のハンドル
	 * 
	 */
	public void onClickFromLayoutRefresh(View v) {
		// Refresh requeries the current cursor in place. It relies on the adapter that
		// setInstalledApps set in onCreate.
		ListView listView = (ListView) findViewById(R.id.listview);
		CursorAdapterBase adapter = (CursorAdapterBase) listView.getAdapter();
		Cursor cur = adapter.getCursor();
		if (cur != null) {
			cur.requery();
		}
	}


	/**
	 * site menu
	 * @throws UnsupportedEncodingException 
	 */
	protected void siteMenu(View v, final String rec_name,
			final String rec_package) throws UnsupportedEncodingException {

		QuickAction qa = new QuickAction(getApplicationContext());
		// sites and names pair by index, and the action id is that index, so sites[actionId] picks
		// the URL. Only the name is URL-encoded, so "My App" becomes "My+App". Every Java platform
		// supports UTF-8.
		final String[] sites = { 
				"market://details?id=" + rec_package,
				"http://www.google.co.jp/m/search?q="	+ URLEncoder.encode(rec_name, "UTF-8") };
		String[] names = { 
				"Google Play", 
				"Google Search" };

		for (int i = 0; i < sites.length; i++) {
			String name = names[i];

			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(name);
			actionItem.setIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_view));
			actionItem.setActionId(i);

			qa.addActionItem(actionItem);
		}

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				String site = sites[actionId];
				// The activity, not the application context, is passed to the opener.
				URLOpenLogic.open(AppRecSystemAppsActivity.this, site);
				qa.dismiss();
			}
		});
		
		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		qa.show(v);
	}

	/**
	 * share menu
	 */
	protected void shareMenu(View v, final String rec_name, final String rec_package) throws UnsupportedEncodingException {

		QuickAction qa = new QuickAction(getApplicationContext());

		// The action id indexes this array. For the name "Foo" and the package com.foo, the fourth
		// entry is "Foo \ncom.foo". Its order must match names.
		final String[] shares = {
				"https://play.google.com/store/apps/details?id=" + rec_package, 
				rec_name, 
				rec_package,
				rec_name + " \n" + rec_package,
				};
		String[] names = {
				"Google Play URL",
				getString(R.string.share_name),
				getString(R.string.share_package),
				getString(R.string.share_name_and_package),
				};

		for (int i = 0; i < shares.length; i++) {
			String name = names[i];

			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(name);
			actionItem.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_share));
			actionItem.setActionId(i);

			qa.addActionItem(actionItem);
		}

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				String share = shares[actionId];
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, share);
				// The send intent is started directly, not wrapped in a chooser.
				startActivity(intent);
				qa.dismiss();
			}
		});
		
		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		qa.show(v);
	}



	/**
	 * インストールアプリを定義する
	 * 
	 */
	public  void setInstalledApps() {

		// The previous cursor is released before a new one replaces it. On the first call there is
		// no adapter yet.
		closeCursor();

		// ソートモードの取得
		PreferencesUtil preferencesUtil = new PreferencesUtil(getApplicationContext());
		// The sort mode is read from preferences, the same value the sort menu's click handler
		// stores.
		int sortMode = preferencesUtil.getSysAppsSortMode();

		// アダプタを取得する
		SysAppsRec sysAppsRec = new SysAppsRec(getApplicationContext());
		// The column and view-id arrays are empty, so no column mapping is given to the adapter.
		// The cursor from selectAllCursor becomes the adapter's cursor, and the next closeCursor
		// releases it.
		AppsCursorAdapter adapter = new AppsCursorAdapter(getApplicationContext(), R.layout.app_detail,
				sysAppsRec.selectAllCursor(sortMode),
				new String[0], new int[0]);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);

		// listViewへのイベントを付随させる
		listView.setOnItemClickListener(eventListViewOnItemClickListener());
		listView.setOnItemLongClickListener(eventOnItemLongClickListener());
	}

	/**
	 * メインClass名を取得する
	 * 
	 */
	private String getActionMainClass(String app_master_package) {
		// Returns the class name of the first launcher activity whose package equals the argument,
		// or null if there is none. Each call queries all launcher activities again.
		String ret = null;

		Intent intentChk = new Intent();
		intentChk.setAction(Intent.ACTION_MAIN);
		intentChk.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> packages = getPackageManager().queryIntentActivities(
				intentChk, 0);
		for (ResolveInfo r : packages) {
			if (r.activityInfo.packageName.equals(app_master_package)) {
				ret = r.activityInfo.name;
				break;
			}
		}
		return ret;
	}

}
