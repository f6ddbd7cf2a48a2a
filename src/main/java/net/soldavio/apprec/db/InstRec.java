/*
 * Table operations for app records: insert with a generated id, lookups by id, by package and by
 * neighbouring id, sorted full reads as map lists or as a cursor, counts and deletes. Every
 * statement takes its table from getTableName, so subclasses reuse the whole class for other
 * tables. Each insert trims the table to 500 rows by deleting the smallest rec_id, which is the
 * oldest, because ids start with a sortable timestamp.
 */
package net.soldavio.apprec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;

import net.soldavio.apprec.AppRecConst;

public class InstRec extends DBBase implements AppRecConst
{
	public InstRec(Context context)
	{
		super(context);
	}

	public InstRec(SQLiteDatabase db)
	{
		super(db);
	}

	public String getTableName()
	{
		return "inst_rec";
	}

	@SuppressWarnings("unused")
	public int countAll()
	{
		Cursor cur = null;

		int ret;
		try
		{
			String sql = "select count(*) as ct from " + this.getTableName();
			cur = this.currentDb.rawQuery(sql, null);
			cur.moveToNext();
			ret = cur.getInt(0);
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		return ret;
	}


	/** SELECT(カーソル)
	 * 
	 * 
	 */
	@SuppressWarnings("unused")
	public Cursor selectAllCursor(int mode)
	{
		// rec_id is exposed as _id, the column Android's CursorAdapter requires. This method does
		// not close the cursor.
		String sql = "select rec_id as _id,* from " + this.getTableName() + " " + this.getOrderBy(mode);
		Cursor cur = this.currentDb.rawQuery(sql, null);

		return cur;
	}

	/** 最低IDを取得
	 * 
	 * @return 最低id
	 */
	public String getMinId()
	{
		Cursor cur = null;

		String ret;
		try
		{
			// On an empty table min returns one NULL row, so the result is null.
			String sql = "select min(rec_id) as ct from " + this.getTableName();
			cur = this.currentDb.rawQuery(sql, null);
			cur.moveToNext();
			ret = cur.getString(0);
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		return ret;
	}

	/** 単一レコード取得
	 * 
	 * @param rec_id id
	 * @return 単一レコード
	 */
	public HashMap<String, Object> getRecord(String rec_id)
	{
		String sql = "select * from " + this.getTableName() + " where rec_id=?";
		HashMap<String, Object> resultMap = this.selRecord(sql, new String[]{rec_id});

		return resultMap;
	}

	/** 単一レコード取得
	 * 
	 * @param rec_package package
	 * @return 単一レコード
	 */
	public HashMap<String, Object> getRecourdByPackage(String rec_package)
	{
		String sql = "select * from " + this.getTableName() + " where rec_package=?";
		HashMap<String, Object> resultMap = this.selRecord(sql, new String[]{rec_package});

		return resultMap;
	}


	public HashMap<String, Object> getRecourdPrevId(String rec_id)
	{
		// The neighbours are found by comparing rec_id as text, which with timestamp ids gives
		// chronological order. The result is null at either end.
		String sql = "select * from " + this.getTableName() + " where rec_id<? order by rec_id desc limit 1";
		HashMap<String, Object> resultMap = this.selRecord(sql, new String[]{rec_id});

		return resultMap;
	}


	public HashMap<String, Object> getRecourdNextId(String rec_id)
	{
		String sql = "select * from " + this.getTableName() + " where rec_id>? order by rec_id limit 1";
		HashMap<String, Object> resultMap = this.selRecord(sql, new String[]{rec_id});

		return resultMap;
	}

	/** 全件取得
	 * 
	 * @param mode 0:INST_DATE_DESC, 1:INST_DATE_ASC, 2:UPD_DATE_DESC, 3:UPD_DATE_ASC, 4:DEL_DATE_DESC, 5:DEL_DATE_ASC, 6:NAME_DESC, 7:NAME_ASC
	 * @return 全件
	 */
	public ArrayList<HashMap<String, Object>> selectAll(int mode)
	{
		String sql = "select * from " + this.getTableName() + "  " + this.getOrderBy(mode);
		ArrayList<HashMap<String, Object>> resultList = this.selectResult(sql, null);

		return resultList;
	}

	/**
	 * This is built during construction by calling the overridden getTableName, so a DelRec
	 * instance inserts into del_rec; this works because the overrides return constants.
	 */
	private final String INST_SQL = new StringBuffer()
		.append("INSERT INTO " + this.getTableName() + " (")
		.append("rec_id")
		.append(", rec_name")
		.append(", rec_package")
		.append(", fav_icon")
		.append(", rec_inst_date")
		.append(", rec_upd_date")
		.append(", rec_del_date")
		.append(") VALUES (")
		.append("?, ?, ?, ?, ?, ?, ?")
		.append(") ")
		.toString();

	/** INSERT
	 * 
	 * @param rec_name
	 * @param rec_package
	 * @param fav_icon
	 * @param rec_inst_date
	 * @param rec_upd_date
	 * @param rec_del_date
	 * @return id
	 */
	public String insert(String rec_name, String rec_package, byte[] fav_icon, String rec_inst_date, String rec_upd_date, String rec_del_date) throws IOException
	{
		// The id is taken before the insert and returned to the caller once the table has been
		// trimmed.
		String rec_id = this.getNewId();

		SQLiteStatement stmt = null;
		try
		{
			String sql = this.INST_SQL;
			stmt = this.currentDb.compileStatement(sql);
			stmt.bindString(1, rec_id);
			stmt.bindString(2, rec_name);
			stmt.bindString(3, rec_package);
			// Android's bind methods reject null, so every argument, fav_icon included, must be
			// non-null.
			stmt.bindBlob(4, fav_icon);
			// Dates are bound as text, and the numeric column affinity stores well-formed numbers
			// like "1500000000000" as integers, so ordering by date is numeric.
			stmt.bindString(5, rec_inst_date);
			stmt.bindString(6, rec_upd_date);
			stmt.bindString(7, rec_del_date);
			stmt.executeInsert();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}

		// For example, 500 rows plus one insert gives 501, so the smallest rec_id is deleted once
		// and 500 rows remain.
		while (this.countAll() > 500)
		{
			String minId = this.getMinId();
			this.delete(minId);
		}

		return rec_id;
	}

	/** 全削除
	 * SQLite用
	 * @return
	 */
	public long deleteAll()
	{
		SQLiteStatement stmt = null;

		String [] sqls =
		{
			"DELETE FROM " + this.getTableName() + " "
		};

		// ret holds the count from the last statement, which here is the only one.
		long ret = 0;
		for (int i = 0; i < sqls.length; i ++)
		{
			String sql = sqls[i];

			try
			{
				stmt = this.currentDb.compileStatement(sql);
				ret = stmt.executeUpdateDelete();
			}
			finally
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
		}
		return ret;
	}

	/** 単一レコード削除
	 * @param rec_id
	 * @return
	 */
	public long delete(String rec_id)
	{
		SQLiteStatement stmt = null;

		long ret;
		try
		{
			String sql = "DELETE FROM " + this.getTableName() + " WHERE rec_id=?";
			stmt = this.currentDb.compileStatement(sql);
			stmt.bindString(1, rec_id);
			ret = stmt.executeUpdateDelete();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
		}

		return ret;
	}

	/** 単一レコード削除
	 * @param rec_package
	 * @return
	 */
	public long deleteByPackage(String rec_package)
	{
		SQLiteStatement stmt = null;

		long ret;
		try
		{
			String sql = "DELETE FROM " + this.getTableName() + " WHERE rec_package=?";
			stmt = this.currentDb.compileStatement(sql);
			stmt.bindString(1, rec_package);
			ret = stmt.executeUpdateDelete();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
		}

		return ret;
	}

	/** 新しい id の取得処理
	 * @return
	 */
	public String getNewId()
	{
		// The id is the time to the millisecond, a space, then three unpadded numbers from 0 to 99
		// joined together; for example 7, 42 and 5 give the suffix "7425".
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		Calendar calendar = GregorianCalendar.getInstance();
		
		Random rnd1 = new Random();
		int ran1 = rnd1.nextInt(100);
		Random rnd2 = new Random();
		int ran2 = rnd2.nextInt(100);
		Random rnd3 = new Random();
		int ran3 = rnd3.nextInt(100);

		String newId = new StringBuilder()
			.append(df.format(calendar.getTime()))
			.append(" ")
			.append(ran1).append(ran2).append(ran3)
			.toString();

		return newId;
	}

	private String getOrderBy(int mode)
	{
		// Any mode not listed keeps ordering by rec_id, which is creation order.
		String ret = " order by rec_id ";

		switch(mode)
		{
		case SORT_MODE_INSTALLDATE_DESC:
			ret = " order by rec_inst_date desc ";
			break;
		case SORT_MODE_INSTALLDATE_ASC:
			ret = " order by rec_inst_date asc ";
			break;
		case SORT_MODE_UPDATEDATE_DESC:
			ret = " order by rec_upd_date desc ";
			break;
		case SORT_MODE_UPDATEDATE_ASC:
			ret = " order by rec_upd_date asc ";
			break;
		case SORT_MODE_DELETEDATE_DESC:
			ret = " order by rec_del_date desc ";
			break;
		case SORT_MODE_DELETEDATE_ASC:
			ret = " order by rec_del_date asc ";
			break;
		case SORT_MODE_NAME_DESC:
			ret = " order by rec_name desc ";
			break;
		case SORT_MODE_NAME_ASC:
			ret = " order by rec_name asc ";
			break;
		}

		return ret;
	}
}
