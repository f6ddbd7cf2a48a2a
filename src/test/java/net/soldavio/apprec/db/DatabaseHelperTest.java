/*
 * Tests the database upgrade and the row cap. An old mydb is written by hand with TEXT date
 * columns, then opened through DBBase so it gets upgraded, and its rows must survive with
 * integer-typed dates. A further test fills inst_rec to 500 rows and checks that one more insert
 * drops the row with the smallest rec_id.
 */
package net.soldavio.apprec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import net.soldavio.apprec.AppRecTestBase;

public class DatabaseHelperTest extends AppRecTestBase {

	/**
	 * Every date column is TEXT, so "10" sorts before "9" as strings. After the upgrade, numeric
	 * order puts Nine first.
	 */
	private static final String OLD_COLUMNS = " (rec_id TEXT PRIMARY KEY, rec_name TEXT, rec_package TEXT,"
			+ " fav_icon BLOB, rec_inst_date TEXT, rec_upd_date TEXT, rec_del_date TEXT)";

	/** Writes an old "mydb" with TEXT dates: version 1 lacks sys_apps_rec, version 2 has it. */
	private void writeOldDatabase(int version) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("mydb"), null);
		String[] tables = version == 1
				? new String[] { "inst_rec", "del_rec" }
				: new String[] { "inst_rec", "del_rec", "sys_apps_rec" };
		for (String table : tables) {
			db.execSQL("CREATE TABLE " + table + OLD_COLUMNS);
			if (!table.equals("sys_apps_rec")) {
				db.execSQL("CREATE UNIQUE INDEX IDX_" + table.toUpperCase() + "_UNQ_01 ON " + table + " (rec_package)");
			}
			db.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?, NULL, ?, ?, ?)",
					new Object[] { "2012/01/01 00:00:00.000 1", "Ten", "a.ten", "10", "10", "" });
			db.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?, NULL, ?, ?, ?)",
					new Object[] { "2012/01/01 00:00:00.000 2", "Nine", "a.nine", "9", "9", "9" });
		}
		// The stored user version tells the opening code which upgrade steps to run.
		db.setVersion(version);
		db.close();
	}

	/** Opens the database through DatabaseHelper; the tables' dates must now sort as numbers. */
	private void assertUpgraded(String... tables) {
		// Constructing DBBase opens the database and sets the static DBBase.db used below.
		new DBBase(app());
		for (String table : tables) {
			ArrayList<HashMap<String, Object>> rows = new InstRec(DBBase.db).selectResult(
					"select rec_name, typeof(rec_inst_date) as t from " + table + " order by rec_inst_date", null);
			assertEquals(table, 2, rows.size());
			assertEquals(table, "Nine", rows.get(0).get("rec_name"));
			// typeof must report integer, which shows the upgrade converted the stored text.
			assertEquals(table, "integer", rows.get(0).get("t"));
		}
	}

	@Test
	public void upgradeFromVersion1KeepsTheRowsWithNumericDates() {
		writeOldDatabase(1);
		assertUpgraded("inst_rec", "del_rec");
		// Upgrading from version 1 creates sys_apps_rec, and it starts empty.
		assertEquals(0, new SysAppsRec(app()).countAll());
	}

	@Test
	public void upgradeFromVersion2KeepsTheRowsWithNumericDates() {
		writeOldDatabase(2);
		assertUpgraded("inst_rec", "del_rec", "sys_apps_rec");
	}

	@Test
	public void insertKeepsAtMost500RowsDroppingTheOldestId() throws Exception {
		InstRec instRec = new InstRec(app());
		for (int i = 0; i < 500; i++) {
			DBBase.db.execSQL("INSERT INTO inst_rec (rec_id, rec_package) VALUES (?, ?)",
					new Object[] { String.format("2000/01/01 00:00:00.%03d", i), "p" + i });
		}
		// This 501st row pushes the count over 500, and the row with the oldest id, p0's, is
		// removed.
		instRec.insert("New", "com.example.new", new byte[0], "1", "1", "");

		assertEquals(500, instRec.countAll());
		assertNull(instRec.getRecourdByPackage("p0"));
		assertNotNull(instRec.getRecourdByPackage("p1"));
		assertNotNull(instRec.getRecourdByPackage("com.example.new"));
	}
}
