package net.soldavio.apprec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

	/** The rows of the list: the row views that the adapter makes. */
	protected List<View> rows(ListView listView) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			rows.add(listView.getAdapter().getView(i, null, listView));
		}
		return rows;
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
