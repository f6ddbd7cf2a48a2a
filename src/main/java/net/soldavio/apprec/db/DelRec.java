/*
 * Applies all of InstRec's queries to the del_rec table by overriding getTableName.
 */
package net.soldavio.apprec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DelRec extends InstRec
{
	public DelRec(Context context)
	{
		super(context);
	}

	public DelRec(SQLiteDatabase db)
	{
		super(db);
	}

	public String getTableName()
	{
		return "del_rec";
	}

}
