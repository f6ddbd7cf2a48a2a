package net.soldavio.apprec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.soldavio.apprec.db.DBBase;

/** Shared setup: packages in Robolectric's package manager, waits, and the database statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRecTestBase {

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected PackageInfo install(String pkg, String label, int flags, long inst, long upd) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.firstInstallTime = inst;
		pi.lastUpdateTime = upd;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags;
		shadowOf(app().getPackageManager()).installPackage(pi);
		return pi;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the latest dialog (MakeFirst's or MakeSysApps' spinner) is gone. */
	protected void waitForBuild() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the build did not finish");
	}

	protected ListView listView(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/** The rows of the activity's list: the row views that the adapter makes. */
	protected List<View> rows(Activity activity) {
		ListView listView = listView(activity);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			rows.add(listView.getAdapter().getView(i, null, listView));
		}
		return rows;
	}

	/** Runs the main looper's frames, then counts the rows that the list lays out on screen. */
	protected int rowsOnScreen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return listView(activity).getChildCount();
	}

	/** The packages of the activity's list, in its order. */
	protected List<String> packages(Activity activity) {
		List<String> packages = new ArrayList<String>();
		for (View row : rows(activity)) {
			packages.add(((TextView) row.findViewById(R.id.rec_package)).getText().toString());
		}
		return packages;
	}

	/** Taps the row of the package and returns the detail popup's view. */
	protected View tap(Activity activity, String pkg) {
		ListView listView = listView(activity);
		int pos = packages(activity).indexOf(pkg);
		listView.performItemClick(rows(activity).get(pos), pos, listView.getItemIdAtPosition(pos));
		return latestPopup().getContentView();
	}

	protected PopupWindow latestPopup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** Taps the item of the shown QuickAction that has this title. */
	protected void choose(String title) {
		PopupWindow quickAction = latestPopup();
		ViewGroup items = (ViewGroup) ((ViewGroup) quickAction.getContentView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				assertFalse(quickAction.isShowing());
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	protected int quickActionItems() {
		return ((ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getChildCount();
	}

	/** Chooses the item of the options menu that the activity creates, as the window does. */
	protected void select(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	@After
	public void closeDatabase() {
		if (DBBase.db != null) {
			DBBase.db.close();
		}
		DBBase.db = null;
		DBBase.helper = null;
	}
}
