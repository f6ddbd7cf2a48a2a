/*
 * Shows the app's records in one list, either installed apps or deleted apps, and `viewMode`
 * tracks which set is on screen. Each set is a cursor from `InstRec` or `DelRec`, loaded with the
 * sort mode saved in preferences and wrapped in an `AppsCursorAdapter`. Tapping a row opens a
 * popup that copies the row's fields and adds the package's permissions, plus site, share, delete
 * and launch actions. A long press in the installed view opens the system app-details screen, and
 * the list is requeried when the user comes back. `closeCursor` must run before a new adapter is
 * set. `onDestroy` releases the ad, the cursor, WebView data and the static `DBBase` database and
 * helper, in that order.
 */
package net.soldavio.apprec;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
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
import net.soldavio.apprec.db.DBBase;
import net.soldavio.apprec.db.DelRec;
import net.soldavio.apprec.db.InstRec;
import net.soldavio.apprec.util.MakeFirst;
import net.soldavio.apprec.util.PopupUtil;
import net.soldavio.apprec.util.PreferencesUtil;
import net.soldavio.apprec.util.URLOpenLogic;
import net.soldavio.quickaction.lib.ActionItem;
import net.soldavio.quickaction.lib.QuickAction;

/**
 * Holds the list screen's shared behavior; `viewMode` decides which record set, which sort choices
 * and which popup buttons apply.
 */
public abstract class AppRecBaseActivity extends AppRecCursorBaseActivity implements AppRecConst {

	/**
	 * AdMob banner; it is paused, resumed and destroyed in step with the activity in `onPause`,
	 * `onResume` and `onDestroy`.
	 */
	private AdView mAdView;

	/**
	 * 0: installed apps, 1: deleted apps
	 */
	protected int viewMode = 0;

	/**
	 * Request code sent with the app-details settings intent on long press; `onActivityResult`
	 * matches it to reload the list when the user returns.
	 */
	protected static final int INTENT_REQUEST_ACTION_SYSTEMDETAIL = 1000;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before `findViewById` can find the ad view and the list.
		this.setContentView(R.layout.main);

		// AdMob banner
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// DB Base
		new DBBase(this.getApplicationContext());
	}

	@Override
	protected void onPause() {
		// The ad is paused before `super.onPause` and resumed after `super.onResume`, so it only
		// runs while the activity is active.
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
		// The list cursor is closed here, before the database below is closed.
		this.closeCursor();

		// A throwaway WebView is created only to clear the app's shared WebView cache (disk files
		// too), form data and history; any failure is swallowed so teardown continues.
		try {
			WebView wv = new WebView(this.getApplicationContext());
			wv.clearCache(true);
			wv.clearFormData();
			wv.clearHistory();

			// The cookie sync manager is created before `CookieManager` is used; `removeAllCookie`
			// clears every WebView cookie the app holds.
			CookieSyncManager.createInstance(this.getApplicationContext());
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookie();
		} catch (Exception e) {
		}

		// The static database and its helper are closed in separate try blocks so a failure on one
		// still closes the other; both are nulled, so any later use of `DBBase.db` in this process
		// sees null.
		try {
			DBBase.db.close();
			DBBase.db = null;
		} catch (Exception e) {
		}
		try {
			DBBase.helper.close();
			DBBase.helper = null;
		} catch (Exception e) {
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the app-details request is handled; on return the current cursor is requeried so
		// the list re-reads its rows whatever the settings screen did.
		switch (requestCode) {
		case INTENT_REQUEST_ACTION_SYSTEMDETAIL:
			ListView listview = (ListView) this.findViewById(R.id.listview);
			CursorAdapterBase cursorAdapter = (CursorAdapterBase) listview
					.getAdapter();
			Cursor cur = cursorAdapter.getCursor();
			if (cur != null) {
				cur.requery();
			}
			break;
		default:
			break;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Any item id not listed here falls through, yet the method still returns true, so the
		// menu event counts as handled.
		switch (item.getItemId()) {
		// Sends this app's store link as plain text to whatever app handles `ACTION_SEND`, with
		// the app name as subject.
		case R.id.menu_sendmyappurl:
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
					.getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=net.soldavio.apprec");
			startActivity(intent);
			break;
		case R.id.menu_myapps:
			// Opens a store search URL through `URLOpenLogic`.
			URLOpenLogic.open(this, "market://search?q=pub:example_dev");
			break;
		case R.id.menu_rebuild:
			// The Handler is created on the UI thread and so is bound to its looper; the object
			// `makeStart` returns is started at once.
			MakeFirst mf = new MakeFirst();
			mf.makeStart(this, new Handler()).start();
			break;
		case R.id.menu_system_apps:
			intent = new Intent(this.getApplicationContext(),
					AppRecSystemAppsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Releases the icon drawables and closes the list's cursor.
	 */
	public void closeCursor() {
		// Each row icon's drawable has its callback cleared so it no longer refers to the old row
		// views; any exception ends this step silently, and the cursor below is still closed.
		ListView listview = (ListView) findViewById(R.id.listview);
		try {
			for (int i = 0; i < listview.getCount(); i++) {
				ImageView view = (ImageView) listview.getChildAt(i).findViewById(
						R.id.fav_icon);
				view.getDrawable().setCallback(null);
			}
			listview.removeAllViews();
		} catch (Exception e) {
		}

		// The adapter is null before any list has been set, for example on the first call from
		// `setInstalledApps`.
		CursorAdapterBase adapter = (CursorAdapterBase) listview.getAdapter();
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
	 * Each row click builds a fresh popup from `R.layout.popup_app`; the inner listeners capture
	 * the row's text views and the popup as final locals.
	 */
	public AdapterView.OnItemClickListener eventListViewOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				final PopupUtil popupUtil = new PopupUtil(
						getApplicationContext(), R.layout.popup_app);
				final PopupWindow popupWindow = popupUtil.getPopupWindow();
				final View rootView = popupUtil.getRootView();

				// The popup is filled by copying text and the icon from the clicked row's views,
				// labels included, not by reading the cursor again, so it shows exactly what the
				// row displays.
				ImageView iv = (ImageView) view.findViewById(R.id.fav_icon);
				final TextView txt_rec_name = (TextView) view
						.findViewById(R.id.rec_name);
				final TextView txt_rec_package = (TextView) view
						.findViewById(R.id.rec_package);
				final TextView txt_rec_inst_date = (TextView) view
						.findViewById(R.id.rec_inst_date);
				final TextView txt_rec_upd_date = (TextView) view
						.findViewById(R.id.rec_upd_date);
				final TextView txt_rec_del_date = (TextView) view
						.findViewById(R.id.rec_del_date);

				TextView disp_rec_name = (TextView) view
						.findViewById(R.id.disp_rec_name);
				TextView disp_rec_inst_date = (TextView) view
						.findViewById(R.id.disp_rec_inst_date);
				TextView disp_rec_upd_date = (TextView) view
						.findViewById(R.id.disp_rec_upd_date);
				TextView disp_rec_del_date = (TextView) view
						.findViewById(R.id.disp_rec_del_date);

				ImageView to_iv = (ImageView) rootView
						.findViewById(R.id.fav_icon);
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

				// The popup uses the same drawable object as the row, not a copy.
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

				PackageManager pm = getPackageManager();
				PackageInfo packageInfo;
				// getPackageInfo fails for a package that is not installed, which is the usual
				// case in the deleted view; disp_permissions then keeps its layout text.
				// getPermissionInfo fails for a permission the device does not define; that
				// permission is left out.
				try {
					// The package name shown in the row is what drives the permission lookup.
					packageInfo = pm.getPackageInfo(txt_rec_package.getText()
							.toString(), PackageManager.GET_PERMISSIONS);
					// A package that requests no permissions also leaves the layout text of
					// `disp_permissions` unchanged.
					if (packageInfo.requestedPermissions != null) {
						if (packageInfo.requestedPermissions.length > 0) {
							TextView disp_permissions = (TextView) rootView
									.findViewById(R.id.disp_permissions);
							// The text is a header, then for each permission that resolves: its
							// name in parentheses, its label, its description and a blank line,
							// for example
							// "(android.permission.INTERNET)\n<label>\n<description>\n\n".
							StringBuffer sbPermissions = new StringBuffer();
							sbPermissions.append(getString(R.string.permissions)
									+ "\n\n");
							for (String permission : packageInfo.requestedPermissions) {
								try {
									PermissionInfo permissionInfo = pm
											.getPermissionInfo(permission,
													PackageManager.GET_META_DATA);
									sbPermissions.append("(" + permission + ")\n");
									sbPermissions.append(permissionInfo
											.loadLabel(pm) + "\n");
									sbPermissions.append(permissionInfo
											.loadDescription(pm) + "\n");
									sbPermissions.append("\n");
								} catch (PackageManager.NameNotFoundException e) {
								}
							}
							disp_permissions.setText(sbPermissions);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}

				// The site and share quick actions anchor on the list (`parent`), not on the
				// button; Java guarantees UTF-8 support, so the catch for
				// `UnsupportedEncodingException` does not fire for the encoding used.
				Button btn_site = (Button) rootView.findViewById(R.id.btn_site);
				btn_site.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							siteMenu(parent, txt_rec_name.getText().toString(),
									txt_rec_package.getText().toString());
						} catch (UnsupportedEncodingException e) {
						}
					}
				});

				Button btn_share = (Button) rootView
						.findViewById(R.id.btn_share);
				btn_share.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							shareMenu(parent, txt_rec_name.getText().toString(),
									txt_rec_package.getText().toString());
						} catch (UnsupportedEncodingException e) {
						}
					}
				});

				Button btn_dodelete = (Button) rootView
						.findViewById(R.id.btn_dodelete);
				// Delete is offered only in the deleted view (`viewMode` 1).
				if (viewMode != 1) {
					btn_dodelete.setVisibility(View.GONE);
				}
				btn_dodelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						// Only OK deletes: it removes this package's deleted-app records,
						// requeries the list's current cursor and closes the popup; Cancel does
						// nothing.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								AppRecBaseActivity.this);
						alertDialog.setTitle(getResources().getString(
								R.string.btn_dodelete));
						alertDialog.setMessage(getResources().getString(
								R.string.message_inq_delete));
						alertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										deleteDelRec(txt_rec_package.getText()
												.toString());
										ListView listview = (ListView) AppRecBaseActivity.this
												.findViewById(R.id.listview);
										CursorAdapterBase cursorAdapter = (CursorAdapterBase) listview
												.getAdapter();
										Cursor cur = cursorAdapter.getCursor();
										if (cur != null) {
											cur.requery();
										}
										popupWindow.dismiss();
									}
								});
						alertDialog.setNeutralButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								});
						// `show()` builds and displays the dialog itself.
						alertDialog.create();
						alertDialog.show();
					}
				});

				final Button btn_play = (Button) rootView
						.findViewById(R.id.btn_play);
				// Launch is offered only in the installed view, and only when the package has a
				// launcher activity.
				if (viewMode != 0) {
					btn_play.setVisibility(View.GONE);
				} else if (getActionMainClass(txt_rec_package.getText()
						.toString()) == null) {
					btn_play.setVisibility(View.GONE);
				}
				btn_play.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The launcher class is looked up again at click time;
						// `FLAG_ACTIVITY_NEW_TASK` starts the target app in its own task.
						String cls_name = getActionMainClass(txt_rec_package
								.getText().toString());
						Intent intent = new Intent();
						try {
							intent.setClassName(txt_rec_package.getText()
									.toString(), cls_name);
						} catch (Exception e) {
						}
						intent.setAction(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

				// The popup is shown centered over the list.
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		};
	}

	/**
	 * A long press acts only in the installed view; otherwise it returns false and the press is
	 * not consumed.
	 */
	public AdapterView.OnItemLongClickListener eventOnItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean retval = false;
				if (viewMode == 0) {
					TextView txt_rec_package = (TextView) view
							.findViewById(R.id.rec_package);

					// Opens the system app-details screen for the package through a URI like
					// "package:net.soldavio.apprec"; the result comes back under
					// `INTENT_REQUEST_ACTION_SYSTEMDETAIL`.
					Intent intent = new Intent(
							android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:"
									+ txt_rec_package.getText().toString()));
					startActivityForResult(intent,
							AppRecBaseActivity.INTENT_REQUEST_ACTION_SYSTEMDETAIL);
					retval = true;
				}
				return retval;
			}
		};
	}

	/**
	 * The sort menu's ids and names arrays are paired by index and must stay in the same order;
	 * the installed view gets six choices with no delete-date sort, the deleted view all eight.
	 */
	public void onClickFromLayoutSort(View view) {
		final QuickAction qa = new QuickAction(getApplicationContext());
		int[] idsD = { SORT_MODE_INSTALLDATE_DESC, SORT_MODE_INSTALLDATE_ASC,
				SORT_MODE_UPDATEDATE_DESC, SORT_MODE_UPDATEDATE_ASC,
				SORT_MODE_DELETEDATE_DESC, SORT_MODE_DELETEDATE_ASC,
				SORT_MODE_NAME_DESC, SORT_MODE_NAME_ASC };
		String[] namesD = { getString(R.string.sort_mode_installdate_desc),
				getString(R.string.sort_mode_installdate_asc),
				getString(R.string.sort_mode_updatedate_desc),
				getString(R.string.sort_mode_updatedate_asc),
				getString(R.string.sort_mode_deletedate_desc),
				getString(R.string.sort_mode_deletedate_asc),
				getString(R.string.sort_mode_name_desc),
				getString(R.string.sort_mode_name_asc) };
		int[] idsI = { SORT_MODE_INSTALLDATE_DESC, SORT_MODE_INSTALLDATE_ASC,
				SORT_MODE_UPDATEDATE_DESC, SORT_MODE_UPDATEDATE_ASC,
				SORT_MODE_NAME_DESC, SORT_MODE_NAME_ASC };
		String[] namesI = { getString(R.string.sort_mode_installdate_desc),
				getString(R.string.sort_mode_installdate_asc),
				getString(R.string.sort_mode_updatedate_desc),
				getString(R.string.sort_mode_updatedate_asc),
				getString(R.string.sort_mode_name_desc),
				getString(R.string.sort_mode_name_asc) };
		int[] ids = null;
		String[] names = null;
		if (viewMode == 0) {
			ids = idsI;
			names = namesI;
		} else if (viewMode == 1) {
			ids = idsD;
			names = namesD;
		}

		// Each action id is the `SORT_MODE` constant itself, so the click handler can store it
		// straight into preferences.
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

		// The choice is saved per view and the list is rebuilt, and the rebuild reads the saved
		// mode back; picking name ascending in the deleted view stores 7 through `setDelSortMode`,
		// and `setDeletedApps` then queries with 7.
		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				PreferencesUtil prefs = new PreferencesUtil(
						getApplicationContext());
				if (viewMode == 0) {
					prefs.setInstUpdSortMode(actionId);
					setInstalledApps();
				} else if (viewMode == 1) {
					prefs.setDelSortMode(actionId);
					setDeletedApps();
				}
				qa.dismiss();
			}
		});

		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
			}
		});
		// The sort menu is anchored on the tapped view.
		qa.show(view);

	}

	/**
	 * Refresh requeries the current cursor in place, keeping the adapter and the view mode.
	 */
	public void onClickFromLayoutRefresh(View view) {
		ListView listview = (ListView) this.findViewById(R.id.listview);
		CursorAdapterBase cursorAdapter = (CursorAdapterBase) listview
				.getAdapter();
		Cursor cur = cursorAdapter.getCursor();
		if (cur != null) {
			cur.requery();
		}
	}

	/**
	 * Switches to installed apps; the two buttons swap background drawables so the selected view's
	 * button looks different from the other.
	 */
	public void onClickFromLayoutInstall(View view) {
		this.setInstalledApps();
		Button btn_install = (Button) findViewById(R.id.btn_install);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_install.setBackgroundResource(R.drawable.inst2);
		btn_delete.setBackgroundResource(R.drawable.del);
	}

	/**
	 * Switches to deleted apps, the mirror of `onClickFromLayoutInstall`.
	 */
	public void onClickFromLayoutDelete(View view) {
		this.setDeletedApps();
		Button btn_install = (Button) findViewById(R.id.btn_install);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_install.setBackgroundResource(R.drawable.inst);
		btn_delete.setBackgroundResource(R.drawable.del2);
	}

	protected void siteMenu(final View view, String rec_name,
			final String rec_package) throws UnsupportedEncodingException {
		final QuickAction qa = new QuickAction(getApplicationContext());
		// The app name is URL-encoded as UTF-8, so "My App" becomes "My+App"; the package name
		// goes into the store URL as it is.
		final String[] sites = {
				"market://details?id=" + rec_package,
				"http://www.google.co.jp/m/search?q="
						+ URLEncoder.encode(rec_name, "UTF-8") };
		String[] names = { "Google Play", "Google Search" };
		for (int i = 0; i < sites.length; i++) {
			String name = names[i];
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(name);
			actionItem.setIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_view));
			// The action id is the array index, so `sites` and `names` must keep the same order
			// for a click to open the matching URL.
			actionItem.setActionId(i);
			qa.addActionItem(actionItem);
		}

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				String site = sites[actionId];
				URLOpenLogic.open(AppRecBaseActivity.this, site);
				qa.dismiss();
			}
		});

		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
			}
		});
		qa.show(view);
	}

	protected void shareMenu(final View view, String rec_name,
			String rec_package) throws UnsupportedEncodingException {
		final QuickAction qa = new QuickAction(getApplicationContext());
		// Four share texts, indexed like `names`; for name "Foo" and package "a.b" they are the
		// store URL ending "id=a.b", "Foo", "a.b" and "Foo \na.b".
		final String[] shares = {
				"https://play.google.com/store/apps/details?id=" + rec_package, rec_name,
				rec_package, rec_name + " \n" + rec_package };
		String[] names = { "Google Play URL", getString(R.string.share_name),
				getString(R.string.share_package),
				getString(R.string.share_name_and_package) };
		for (int i = 0; i < shares.length; i++) {
			String name = names[i];
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(name);
			actionItem.setIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_share));
			actionItem.setActionId(i);
			qa.addActionItem(actionItem);
		}

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The chosen text is sent as plain `ACTION_SEND` text.
				String share = shares[actionId];
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, share);
				startActivity(intent);
				qa.dismiss();
			}
		});

		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
			}
		});
		qa.show(view);
	}

	/**
	 * The previous cursor is closed first so switching views does not leave it open; `viewMode` is
	 * set before the listeners are attached because they read it on every event.
	 */
	public void setInstalledApps() {
		closeCursor();
		viewMode = 0;

		PreferencesUtil prefs = new PreferencesUtil(getApplicationContext());
		int sortMode = prefs.getInstUpdSortMode();
		InstRec db = new InstRec(this.getApplicationContext());
		// The cursor is loaded with the installed-view sort mode from preferences; no
		// column-to-view mapping is passed to the adapter.
		AppsCursorAdapter dataAdapter = new AppsCursorAdapter(
				getApplicationContext(), R.layout.app_detail,
				db.selectAllCursor(sortMode), new String[] {}, new int[] {});
		ListView listview = (ListView) this.findViewById(R.id.listview);
		listview.setAdapter(dataAdapter);
		listview.setOnItemClickListener(eventListViewOnItemClickListener());
		listview.setOnItemLongClickListener(eventOnItemLongClickListener());
	}

	/**
	 * Same as `setInstalledApps`, but for deleted records, using the delete-view sort mode and
	 * `viewMode` 1.
	 */
	public void setDeletedApps() {
		closeCursor();
		viewMode = 1;

		PreferencesUtil prefs = new PreferencesUtil(getApplicationContext());
		int sortMode = prefs.getDelSortMode();
		DelRec db = new DelRec(this.getApplicationContext());
		AppsCursorAdapter dataAdapter = new AppsCursorAdapter(
				getApplicationContext(), R.layout.app_detail,
				db.selectAllCursor(sortMode), new String[] {}, new int[] {});
		ListView listview = (ListView) this.findViewById(R.id.listview);
		listview.setAdapter(dataAdapter);
		listview.setOnItemClickListener(eventListViewOnItemClickListener());
		listview.setOnItemLongClickListener(eventOnItemLongClickListener());
	}

	/**
	 * The delete runs in a transaction on the static `DBBase.db`; if `deleteByPackage` throws,
	 * `setTransactionSuccessful` is skipped and `endTransaction` in the finally block rolls the
	 * delete back.
	 */
	private void deleteDelRec(String rec_package) {
		DelRec db = new DelRec(getApplicationContext());
		try {
			DBBase.db.beginTransaction();
			db.deleteByPackage(rec_package);
			DBBase.db.setTransactionSuccessful();
		} finally {
			DBBase.db.endTransaction();
		}
	}

	/**
	 * @param app_master_package
	 * @return the launcher activity class name of the package, or null
	 */
	private String getActionMainClass(String app_master_package) {
		// Asks the package manager for every launcher activity and returns the first one in the
		// given package, or null when that package has none, for example a package with no
		// launcher icon.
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
