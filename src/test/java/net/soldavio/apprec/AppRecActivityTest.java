package net.soldavio.apprec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppRecActivityTest extends AppRecTestBase {

	private List<String> packages(ListView listView) {
		List<String> packages = new ArrayList<String>();
		for (View row : rows(listView)) {
			packages.add(((TextView) row.findViewById(R.id.rec_package)).getText().toString());
		}
		return packages;
	}

	@Test
	public void firstStartRecordsTheInstalledApps() throws Exception {
		install("com.example.one", "One", 0, 1000L, 2000L);
		install("com.example.two", "Two", 0, 3000L, 4000L);

		AppRecActivity activity = Robolectric.buildActivity(AppRecActivity.class).setup().get();
		waitForBuild();

		List<String> shown = packages((ListView) activity.findViewById(R.id.listview));
		assertTrue(shown.toString(), shown.contains("com.example.one"));
		assertTrue(shown.toString(), shown.contains("com.example.two"));
	}
}
