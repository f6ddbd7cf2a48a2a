/*
 * Shares one SQLite connection among all record classes and turns query results into maps keyed by
 * column name. The first Context-based instance creates the static helper and opens a writable
 * database, and later ones reuse it. The SQLiteDatabase constructor instead binds an instance to a
 * handle the caller supplies.
 */
package net.soldavio.apprec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class DBBase
{
	/**
	 * Because these are static, every instance built from a Context uses the same helper and
	 * connection for the whole process.
	 */
	public static DatabaseHelper helper = null;
	public static SQLiteDatabase db = null;

	protected SQLiteDatabase currentDb = null;

	public DBBase(Context context)
	{
		if (helper == null)
		{
			helper = new DatabaseHelper(context);
			db = helper.getWritableDatabase();
		}
		this.currentDb = db;
	}

	public DBBase(SQLiteDatabase db)
	{
		this.currentDb = db;
	}

	/**
	 * Returns one map per row, in cursor order, and an empty list when nothing matches. The cursor
	 * is closed even if the query throws.
	 */
	public ArrayList<HashMap<String, Object>> selectResult(String sql, String[] args)
	{
		ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

		Cursor cur = null;

		try
		{
			cur = currentDb.rawQuery(sql, args);
			String[] cols = cur.getColumnNames();
			while (cur.moveToNext())
			{
				HashMap<String, Object> mapRec = new HashMap<String, Object>();
				for (int i = 0; i < cols.length; ++i)
				{
					// Only fav_icon is read as bytes. All other columns come back as strings, so
					// numeric dates arrive as text and SQL NULL becomes null.
					if (! "fav_icon".equals(cols[i]))
					{
						mapRec.put(cols[i], cur.getString(cur.getColumnIndex(cols[i])));
					}
					else
					{
						mapRec.put(cols[i], cur.getBlob(cur.getColumnIndex(cols[i])));
					}
				}
				resultList.add(mapRec);
			}
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

		return resultList;
	}

	/**
	 * Returns only the first row, or null if there are no rows; returning inside the loop still
	 * runs the finally block that closes the cursor.
	 */
	public HashMap<String, Object> selRecord(String sql, String[] args)
	{
		HashMap<String, Object> resultMap = null;

		Cursor cur = null;

		try
		{
			cur = currentDb.rawQuery(sql, args);
			String[] cols = cur.getColumnNames();
			while (cur.moveToNext())
			{
				HashMap<String, Object> mapRec = new HashMap<String, Object>();
				for (int i = 0; i < cols.length; ++i)
				{
					if (! "fav_icon".equals(cols[i]))
					{
						mapRec.put(cols[i], cur.getString(cur.getColumnIndex(cols[i])));
					}
					else
					{
						mapRec.put(cols[i], cur.getBlob(cur.getColumnIndex(cols[i])));
					}
				}
				resultMap = mapRec;
				return resultMap;
			}
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

		return resultMap;
	}
}
