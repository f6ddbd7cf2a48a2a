/*
 * Keeps the context and cursor given to SimpleCursorAdapter in protected fields so subclasses can
 * reach them when they build rows.
 */
package net.soldavio.apprec.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * 一覧用CursorAdapterの基底クラス<br/>
 * 派生側のgetViewが使うcontextとカーソルを保持する。requeryで一覧が更新される。
 */
public class CursorAdapterBase extends SimpleCursorAdapter
{
	protected Context context;
	/**
	 * Holds the cursor passed at construction, and nothing in this class updates it if the adapter
	 * later gets another cursor.
	 */
	protected Cursor c;

	public CursorAdapterBase(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		this.context = context;
		this.c = c;
	}
}
