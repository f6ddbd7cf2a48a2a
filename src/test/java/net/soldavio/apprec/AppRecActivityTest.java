/*
 * Drives the launcher activity end to end under Robolectric. Rows are seeded through InstRec and
 * DelRec, or packages are registered in the shadow package manager. All but the first test call
 * start, then read the list through the base class's row helpers and click buttons, rows and menu
 * items. They check the shown text, the tab button backgrounds, the saved sort preferences, the
 * intents the activity starts and the database afterwards. Popups are reached as the latest
 * PopupWindow, so each one must be read right after it opens.
 */
package net.soldavio.apprec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import net.soldavio.apprec.db.DBBase;
import net.soldavio.apprec.db.DelRec;
import net.soldavio.apprec.db.InstRec;

public class AppRecActivityTest extends AppRecTestBase {

	private ActivityController<AppRecActivity> controller;
	private AppRecActivity activity;

	/** Starts the launcher activity on two installed and two deleted records, so MakeFirst does not run. */
	private void start() throws Exception {
		// Dates are millisecond strings: Beta installs at 1000 and updates at 5000, My App at 2000
		// and 3000, so name order and date order differ.
		InstRec instRec = new InstRec(app());
		instRec.insert("Beta", "com.example.beta", new byte[0], "1000", "5000", "");
		instRec.insert("My App", "com.example.myapp", new byte[0], "2000", "3000", "");
		DelRec delRec = new DelRec(app());
		// The last argument is the deletion time, Gone at 9000 and Old at 8000, so deletion date
		// ascending puts Old first.
		delRec.insert("Gone", "com.example.gone", new byte[0], "100", "200", "9000");
		delRec.insert("Old", "com.example.old", new byte[0], "300", "400", "8000");
		// setup runs create, start and resume, and idle then drains what the activity posted to
		// the main looper.
		controller = Robolectric.buildActivity(AppRecActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private ListView list() {
		return listView(activity);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private List<String> packages() {
		return packages(activity);
	}

	private View row(String pkg) {
		// Finds the row by package rather than by position, because the list order follows the
		// saved sort mode. A missing package gives index -1 and an exception.
		return rows(activity).get(packages().indexOf(pkg));
	}

	private View tap(String pkg) {
		return tap(activity, pkg);
	}

	private int background(int id) {
		// Reads the drawable resource the button's background was built from, which is how the
		// tests tell the selected tab (inst2, del2) from the other.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private Intent nextStarted() {
		// Each call consumes one started intent, so a test must read them in the order the
		// activity starts them.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartRecordsTheInstalledApps() throws Exception {
		PackageInfo one = install("com.example.one", "One", 0, 1000L, 2000L);
		install("com.example.two", "Two", 0, 3000L, 4000L);

		// With an empty database the activity builds its records from the registered packages, so
		// the test waits for that build's dialog to close before reading the list.
		activity = Robolectric.buildActivity(AppRecActivity.class).setup().get();
		waitForBuild();

		assertTrue(packages().toString(), packages().contains("com.example.one"));
		assertTrue(packages().toString(), packages().contains("com.example.two"));
		assertTrue(rowsOnScreen(activity) > 0);
		// The default icon is adaptive, not a bitmap; it is still stored as PNG bytes.
		assertTrue(one.applicationInfo.loadIcon(app().getPackageManager()) instanceof AdaptiveIconDrawable);
		assertTrue(((byte[]) new InstRec(app()).getRecourdByPackage("com.example.one").get("fav_icon")).length > 0);
	}

	@Test
	public void tabsSwitchBetweenTheInstalledAndTheDeletedList() throws Exception {
		start();
		assertEquals(2, packages().size());
		assertTrue(packages().contains("com.example.myapp"));
		assertTrue(text(row("com.example.myapp"), R.id.disp_rec_inst_date).startsWith("Installed : "));
		// The installed tab is shown first, with its button in the selected background.
		assertEquals(R.drawable.inst2, background(R.id.btn_install));

		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals(2, packages().size());
		assertTrue(packages().contains("com.example.gone"));
		assertEquals("9000", text(row("com.example.gone"), R.id.rec_del_date));
		assertTrue(text(row("com.example.gone"), R.id.disp_rec_del_date).startsWith("Deleted : "));
		assertEquals(R.drawable.inst, background(R.id.btn_install));
		assertEquals(R.drawable.del2, background(R.id.btn_delete));

		activity.findViewById(R.id.btn_install).performClick();
		assertTrue(packages().contains("com.example.beta"));
		assertEquals(R.drawable.inst2, background(R.id.btn_install));
		assertEquals(R.drawable.del, background(R.id.btn_delete));
	}

	@Test
	public void sortSavesTheModeOfTheShownListAndReordersIt() throws Exception {
		start();
		activity.findViewById(R.id.btn_sort).performClick();
		// The installed list offers six sort modes, and the deleted list below offers eight.
		assertEquals(6, quickActionItems());
		choose(activity.getString(R.string.sort_mode_name_asc));
		assertEquals("[com.example.beta, com.example.myapp]", packages().toString());

		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals("[com.example.gone, com.example.old]", packages().toString());
		activity.findViewById(R.id.btn_sort).performClick();
		assertEquals(8, quickActionItems());
		choose(activity.getString(R.string.sort_mode_deletedate_asc));
		// Deletion date ascending gives Old (8000) before Gone (9000), the reverse of name order,
		// so the choice really reordered the list.
		assertEquals("[com.example.old, com.example.gone]", packages().toString());

		// Each tab saves its mode under its own key, so the choice on the deleted tab left the
		// installed tab's name mode in place.
		assertEquals(AppRecConst.SORT_MODE_NAME_ASC, PreferenceManager.getDefaultSharedPreferences(activity).getInt("instUpdSortMode", -1));
		assertEquals(AppRecConst.SORT_MODE_DELETEDATE_ASC, PreferenceManager.getDefaultSharedPreferences(activity).getInt("delSortMode", -1));
	}

	@Test
	public void refreshShowsARowWrittenBehindTheList() throws Exception {
		start();
		// Written straight into the table after the list loaded, so it appears only once the
		// refresh button requeries.
		new InstRec(app()).insert("New", "com.example.new", new byte[0], "7000", "7000", "");
		assertFalse(packages().contains("com.example.new"));
		activity.findViewById(R.id.btn_refresh).performClick();
		assertTrue(packages().contains("com.example.new"));
	}

	@Test
	public void popupShowsTheRowAndTheRequestedPermissions() throws Exception {
		PermissionInfo permission = new PermissionInfo();
		permission.name = "com.example.permission.DEMO";
		permission.nonLocalizedLabel = "demo label";
		permission.nonLocalizedDescription = "demo description";
		// Registers the permission's label and description. The package is installed again after
		// requestedPermissions is set so that it carries the request.
		shadowOf(app().getPackageManager()).addPermissionInfo(permission);
		PackageInfo pi = install("com.example.myapp", "My App", 0, 2000L, 3000L);
		pi.requestedPermissions = new String[] { permission.name };
		shadowOf(app().getPackageManager()).installPackage(pi);
		// start inserts the My App record itself, so the popup shows that record's update date
		// 3000 while the package supplies the permission data.
		start();

		View popup = tap("com.example.myapp");
		assertEquals("My App", text(popup, R.id.rec_name));
		assertEquals("com.example.myapp", text(popup, R.id.rec_package));
		assertEquals("3000", text(popup, R.id.rec_upd_date));
		String permissions = text(popup, R.id.disp_permissions);
		// Each permission is shown as its name in parentheses, then its label, then its
		// description, each on its own line.
		assertTrue(permissions, permissions.contains("(com.example.permission.DEMO)\ndemo label\ndemo description\n"));
		// The installed list offers no delete.
		assertEquals(View.GONE, popup.findViewById(R.id.btn_dodelete).getVisibility());
	}

	@Test
	public void siteAndShareMenusOpenAndSendTheRowsValues() throws Exception {
		start();
		View popup = tap("com.example.myapp");

		popup.findViewById(R.id.btn_site).performClick();
		choose("Google Search");
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The search URL carries the row's name form-encoded, with the space becoming a plus.
		assertEquals("http://www.google.co.jp/m/search?q=My+App", site.getDataString());

		popup.findViewById(R.id.btn_share).performClick();
		choose(activity.getString(R.string.share_name_and_package));
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the name, a space, a newline, then the package.
		assertEquals("My App \ncom.example.myapp", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteRemovesTheDeletedAppsRecord() throws Exception {
		start();
		activity.findViewById(R.id.btn_delete).performClick();
		tap("com.example.gone");
		PopupWindow popupWindow = latestPopup();
		Button delete = (Button) popupWindow.getContentView().findViewById(R.id.btn_dodelete);
		// Only the deleted list's popup shows the delete button.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel sits on the neutral button, so the positive button confirms the delete.
		assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// After confirming, the row is gone from the list and the table, and the detail popup is
		// closed.
		assertEquals("[com.example.old]", packages().toString());
		assertNull(new DelRec(app()).getRecourdByPackage("com.example.gone"));
		assertFalse(popupWindow.isShowing());
	}

	@Test
	public void playStartsTheLauncherActivityOnlyWhereThereIsOne() throws Exception {
		install("com.example.myapp", "My App", 0, 2000L, 3000L);
		ComponentName main = new ComponentName("com.example.myapp", "com.example.myapp.Main");
		// Gives My App a MAIN/LAUNCHER activity. Beta has no registered package, so it gets no
		// play button.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
		start();

		assertEquals(View.GONE, tap("com.example.beta").findViewById(R.id.btn_play).getVisibility());

		View play = tap("com.example.myapp").findViewById(R.id.btn_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent started = nextStarted();
		assertEquals(main, started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void longPressOpensTheAppDetailsOnlyInTheInstalledList() throws Exception {
		start();
		int pos = packages().indexOf("com.example.beta");
		// A true return means the long press was consumed; the listener also starts the details
		// screen for a result.
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), row("com.example.beta"), pos, 0));
		ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
		assertEquals("package:com.example.beta", details.intent.getDataString());

		// On return from the details screen the list requeries.
		new InstRec(app()).insert("New", "com.example.new", new byte[0], "7000", "7000", "");
		// Delivering the result makes the activity requery, which the newly inserted row appearing
		// shows.
		shadowOf(activity).receiveResult(details.intent, Activity.RESULT_OK, null);
		assertTrue(packages().contains("com.example.new"));

		activity.findViewById(R.id.btn_delete).performClick();
		// On the deleted tab the listener returns false and starts nothing.
		assertFalse(list().getOnItemLongClickListener().onItemLongClick(list(), row("com.example.gone"), 0, 0));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void optionsMenuSendsOpensRebuildsAndShowsTheSystemApps() throws Exception {
		install("com.example.one", "One", 0, 1000L, 2000L);
		start();
		select(activity, R.id.menu_sendmyappurl);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The sent text is the Play store page of this app's own package.
		assertEquals("https://play.google.com/store/apps/details?id=net.soldavio.apprec", send.getStringExtra(Intent.EXTRA_TEXT));

		select(activity, R.id.menu_myapps);
		assertEquals("market://search?q=pub:example_dev", nextStarted().getDataString());

		// Rebuild replaces the records with the registered packages: One appears, and the seeded
		// Beta, which has no package, is gone.
		select(activity, R.id.menu_rebuild);
		waitForBuild();
		assertTrue(packages().contains("com.example.one"));
		assertFalse(packages().contains("com.example.beta"));

		select(activity, R.id.menu_system_apps);
		assertEquals(AppRecSystemAppsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backLeavesThroughTheExitDialogAndClosesTheDatabase() throws Exception {
		start();
		// Keeps the handle so the test can check it is closed after the statics are cleared.
		SQLiteDatabase db = DBBase.db;
		activity.onBackPressed();
		// Back shows the exit dialog instead of finishing right away.
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		// Destroying the activity closes the shared database and clears both DBBase statics.
		controller.pause().stop().destroy();
		assertFalse(db.isOpen());
		assertNull(DBBase.db);
		assertNull(DBBase.helper);
	}
}
