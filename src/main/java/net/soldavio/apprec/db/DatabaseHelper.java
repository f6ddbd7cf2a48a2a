/*
 * Defines and migrates the schema of the database "mydb" at version 3. A fresh install runs
 * onCreate, which builds the original inst_rec and del_rec tables with unique package indexes and
 * then applies ver2 and ver3 in that order, so a new database ends up in the same shape as an
 * upgraded one. onUpgrade runs only the steps after the stored version.
 */
package net.soldavio.apprec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		// The version number is what triggers onUpgrade, so a new step needs a higher number, a
		// branch in onUpgrade and a call in onCreate.
		super(context, "mydb", null /*CursorFactory*/, 3);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(""
			+ "CREATE TABLE inst_rec "
			+ "(  "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date TEXT"
				+ ", rec_upd_date TEXT"
				+ ", rec_del_date TEXT "
			+ ");");

		db.execSQL(""
			+ "CREATE TABLE del_rec "
			+ " ( "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date TEXT"
				+ ", rec_upd_date TEXT"
				+ ", rec_del_date TEXT  "
			+ ");");

		// The unique index means that inserting a package already present in inst_rec fails with a
		// constraint error.
		db.execSQL("CREATE UNIQUE INDEX IDX_INST_REC_UNQ_01 ON inst_rec (rec_package);");

		db.execSQL("CREATE UNIQUE INDEX IDX_DEL_REC_UNQ_01 ON del_rec (rec_package);");

		// The order matters, because ver3 copies from sys_apps_rec, which ver2 creates.
		this.ver2(db);

		this.ver3(db);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The checks chain: oldVersion 1 runs ver2 and then ver3, while oldVersion 2 runs only
		// ver3.
		if (oldVersion <= 1)
		{
			this.ver2(db);
		}

		if (oldVersion <= 2)
		{
			this.ver3(db);
		}
	}

	/**
	 * Adds sys_apps_rec with the same columns as the other tables but no unique index on
	 * rec_package.
	 */
	private void ver2(SQLiteDatabase db)
	{
		db.execSQL(""
			+ "CREATE TABLE sys_apps_rec "
			+ " ( "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date TEXT"
				+ ", rec_upd_date TEXT"
				+ ", rec_del_date TEXT  "
			+ ");");
	}

	/**
	 * Rebuilds all three tables so that their date columns have NUMBER (numeric) affinity instead
	 * of TEXT. Each one is created under a _new name, filled by a copy with CAST, dropped under
	 * its old name and renamed back.
	 */
	private void ver3(SQLiteDatabase db)
	{
		db.execSQL(""
			+ "CREATE TABLE inst_rec_new "
			+ "(  "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date NUMBER"
				+ ", rec_upd_date NUMBER"
				+ ", rec_del_date NUMBER "
			+ ");");

		db.execSQL(""
			+ "CREATE TABLE del_rec_new "
			+ " ( "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date NUMBER"
				+ ", rec_upd_date NUMBER"
				+ ", rec_del_date NUMBER  "
			+ ");");

		db.execSQL(""
			+ "CREATE TABLE sys_apps_rec_new "
			+ " ( "
				+ "  rec_id TEXT PRIMARY KEY"
				+ ", rec_name TEXT"
				+ ", rec_package TEXT"
				+ ", fav_icon BLOB"
				+ ", rec_inst_date NUMBER"
				+ ", rec_upd_date NUMBER"
				+ ", rec_del_date NUMBER  "
			+ ");");

		// CAST to BIGINT turns numeric text such as "1500000000000" into an integer, while empty
		// or non-numeric text becomes 0.
		db.execSQL(""
				+ "INSERT INTO inst_rec_new "
				+ " (rec_id, rec_name, rec_package, fav_icon, rec_inst_date, rec_upd_date, rec_del_date) "
				+ "SELECT rec_id, rec_name, rec_package, fav_icon, CAST( rec_inst_date AS BIGINT) AS rec_inst_date, CAST( rec_upd_date AS BIGINT) AS rec_upd_date, CAST( rec_del_date AS BIGINT) AS rec_del_date "
				+ "FROM inst_rec"
				+ ";");

		db.execSQL(""
				+ "INSERT INTO del_rec_new "
				+ " (rec_id, rec_name, rec_package, fav_icon, rec_inst_date, rec_upd_date, rec_del_date) "
				+ "SELECT rec_id, rec_name, rec_package, fav_icon, CAST( rec_inst_date AS BIGINT) AS rec_inst_date, CAST( rec_upd_date AS BIGINT) AS rec_upd_date, CAST( rec_del_date AS BIGINT) AS rec_del_date "
				+ "FROM del_rec"
				+ ";");

		db.execSQL(""
				+ "INSERT INTO sys_apps_rec_new "
				+ " (rec_id, rec_name, rec_package, fav_icon, rec_inst_date, rec_upd_date, rec_del_date) "
				+ "SELECT rec_id, rec_name, rec_package, fav_icon, CAST( rec_inst_date AS BIGINT) AS rec_inst_date, CAST( rec_upd_date AS BIGINT) AS rec_upd_date, CAST( rec_del_date AS BIGINT) AS rec_del_date "
				+ "FROM sys_apps_rec"
				+ ";");

		db.execSQL("DROP TABLE inst_rec;");

		db.execSQL("DROP TABLE del_rec;");

		db.execSQL("DROP TABLE sys_apps_rec;");

		db.execSQL("ALTER TABLE inst_rec_new RENAME TO inst_rec;");

		db.execSQL("ALTER TABLE del_rec_new RENAME TO del_rec;");

		db.execSQL("ALTER TABLE sys_apps_rec_new RENAME TO sys_apps_rec;");

		// Dropping the old tables also removed their indexes, so the same names are recreated on
		// the renamed tables.
		db.execSQL("CREATE UNIQUE INDEX IDX_INST_REC_UNQ_01 ON inst_rec (rec_package);");

		db.execSQL("CREATE UNIQUE INDEX IDX_DEL_REC_UNQ_01 ON del_rec (rec_package);");
	}
}
