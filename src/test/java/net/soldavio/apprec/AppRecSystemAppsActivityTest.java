/*
 * Checks the system apps screen. Only packages flagged FLAG_SYSTEM that are still present for this
 * user are listed, ordered by update date with the newest first. The sort menu saves its choice
 * under its own preference key, and the detail popup offers no delete.
 */
package net.soldavio.apprec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppRecSystemAppsActivityTest extends AppRecTestBase {

	@Test
	public void systemAppsScreenListsSortsAndShowsTheSystemPackages() throws Exception {
		install("com.example.sys.a", "Sys A", ApplicationInfo.FLAG_SYSTEM, 1000L, 2000L);
		install("com.example.sys.b", "Sys B", ApplicationInfo.FLAG_SYSTEM, 3000L, 4000L);
		// User has no system flag, so it must stay off the list.
		install("com.example.user", "User", 0, 5000L, 6000L);
		// Removed for this user: listed with GET_UNINSTALLED_PACKAGES, but a plain lookup fails.
		install("com.example.sys.gone", "Sys Gone", ApplicationInfo.FLAG_SYSTEM, 7000L, 8000L);
		app().getPackageManager().setApplicationHiddenSettingAsUser("com.example.sys.gone", true, Process.myUserHandle());
		// The main activity runs first to build the installed records and to start the intent that
		// opens this screen.
		AppRecActivity main = Robolectric.buildActivity(AppRecActivity.class).setup().get();
		waitForBuild();

		select(main, R.id.menu_system_apps);
		AppRecSystemAppsActivity activity = Robolectric.buildActivity(AppRecSystemAppsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// This screen builds its own list behind a dialog, hence the second wait. Sys B (updated
		// 4000) then comes before Sys A (2000).
		waitForBuild();

		// Default order: update date, newest first.
		assertEquals("[com.example.sys.b, com.example.sys.a]", packages(activity).toString());
		assertTrue(rowsOnScreen(activity) > 0);
		assertEquals("AppRec System Apps", activity.getTitle().toString());

		activity.findViewById(R.id.btn_sort).performClick();
		assertEquals(6, quickActionItems());
		// Name ascending puts Sys A before Sys B.
		choose(activity.getString(R.string.sort_mode_name_asc));
		assertEquals("[com.example.sys.a, com.example.sys.b]", packages(activity).toString());
		assertEquals(AppRecConst.SORT_MODE_NAME_ASC,
				PreferenceManager.getDefaultSharedPreferences(activity).getInt("sysAppsSortMode", -1));

		// System apps cannot be deleted from here, so the popup hides the delete button.
		assertEquals(View.GONE, tap(activity, "com.example.sys.a").findViewById(R.id.btn_dodelete).getVisibility());
	}
}
