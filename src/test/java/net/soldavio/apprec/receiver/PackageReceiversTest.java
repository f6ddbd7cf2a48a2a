/*
 * Sends package added, replaced and removed broadcasts straight to the install, update and delete
 * receivers, then checks the InstRec and DelRec tables. The receivers do their work on new
 * threads, so broadcast joins every new thread named "Thread-" before the test reads the database.
 * Installs record only user packages, updates rewrite the update time, and a removal moves the row
 * to the deleted table only once the package is really gone.
 */
package net.soldavio.apprec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

import org.junit.Test;

import net.soldavio.apprec.AppRecTestBase;
import net.soldavio.apprec.db.DelRec;
import net.soldavio.apprec.db.InstRec;

/** The manifest's receivers, reached by component: Robolectric drops the filters' package scheme. */
public class PackageReceiversTest extends AppRecTestBase {

	/** Sends the broadcast and waits for the thread that the receiver starts. */
	private void broadcast(String action, String pkg, Class<?> receiver) throws InterruptedException {
		// Snapshot of the live threads before sending, so threads that the receiver starts can be
		// told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		intent.setComponent(new ComponentName(app(), receiver));
		app().sendBroadcast(intent);
		idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only default-named threads are joined, each for up to ten seconds, after which the
			// test reads whatever was written.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
	}

	@Test
	public void installRecordsAUserPackageAndDropsItsDeletedRecord() throws Exception {
		// A stale deleted record for the same package must be removed by the install.
		new DelRec(app()).insert("New", "com.example.new", new byte[0], "1", "2", "3");
		install("com.example.new", "New", 0, 1000L, 2000L);
		install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, 1000L, 2000L);

		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new", AppRecInstallReceiver.class);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.sys", AppRecInstallReceiver.class);

		HashMap<String, Object> rec = new InstRec(app()).getRecourdByPackage("com.example.new");
		assertEquals("New", rec.get("rec_name"));
		// Dates are stored as millisecond values in strings.
		assertEquals("1000", rec.get("rec_inst_date"));
		assertEquals("2000", rec.get("rec_upd_date"));
		assertTrue(((byte[]) rec.get("fav_icon")).length > 0);
		assertNull(new DelRec(app()).getRecourdByPackage("com.example.new"));
		// The system package gets no installed record.
		assertNull(new InstRec(app()).getRecourdByPackage("com.example.sys"));
	}

	@Test
	public void updateRewritesTheRowWithTheNewUpdateTime() throws Exception {
		new InstRec(app()).insert("App", "com.example.app", new byte[0], "1000", "2000", "");
		install("com.example.app", "App", 0, 1000L, 9000L);

		broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.app", AppRecUpdateReceiver.class);

		// There is still one row, so the update rewrote the row rather than adding one.
		assertEquals(1, new InstRec(app()).countAll());
		assertEquals("9000", new InstRec(app()).getRecourdByPackage("com.example.app").get("rec_upd_date"));
	}

	@Test
	public void deleteMovesTheRowToTheDeletedAppsOnlyOnceThePackageIsGone() throws Exception {
		new InstRec(app()).insert("App", "com.example.app", new byte[0], "1000", "2000", "");
		install("com.example.app", "App", 0, 1000L, 2000L);

		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.app", AppRecDeleteReceiver.class);
		// The package still exists, so this first removal leaves both tables unchanged.
		assertEquals(1, new InstRec(app()).countAll());
		assertEquals(0, new DelRec(app()).countAll());

		shadowOf(app().getPackageManager()).deletePackage("com.example.app");
		long before = System.currentTimeMillis();
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.app", AppRecDeleteReceiver.class);
		long after = System.currentTimeMillis();

		assertNull(new InstRec(app()).getRecourdByPackage("com.example.app"));
		HashMap<String, Object> rec = new DelRec(app()).getRecourdByPackage("com.example.app");
		assertEquals("1000", rec.get("rec_inst_date"));
		long deleted = Long.parseLong((String) rec.get("rec_del_date"));
		// The deletion date is the clock in milliseconds when the broadcast is handled, so it
		// falls between the two reads taken around it.
		assertTrue(before <= deleted && deleted <= after);
	}
}
