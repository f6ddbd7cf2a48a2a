/*
 * Applies every InstRec query and statement to the sys_apps_rec table by overriding getTableName.
 */
package net.soldavio.apprec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SysAppsRec extends InstRec
{
	public SysAppsRec(Context context)
	{
		super(context);
	}

	public SysAppsRec(SQLiteDatabase db)
	{
		super(db);
	}

	public String getTableName()
	{
		return "sys_apps_rec";
	}
}
