/*
 * Base activity for screens whose list is backed by a cursor. On creation it builds a DBBase from
 * the application context and does not keep the instance. On destroy it closes the cursor held by
 * the list's adapter. Subclasses must supply the click and long-click listeners for the list.
 */
package net.soldavio.apprec;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import net.soldavio.apprec.adapter.CursorAdapterBase;
import net.soldavio.apprec.db.DBBase;

/**
* CursorAdapterのBaseActivity
*/
public abstract class AppRecCursorBaseActivity
		extends
			Activity implements AppRecConst {

	/**
	 * 
	 * BaseActivity.onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new DBBase(getApplicationContext());
	}

	/**
	 * 
	 * BaseActivity.onDestroy
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy and needs a view with id listview in the content view, or
		// listView is null and getAdapter throws.
		closeCursor();
	}


	/**
	 * 
	 * cursorClose
	 */
	public void closeCursor() {
		ListView listView = (ListView) findViewById(R.id.listview);

		// クローズ
		CursorAdapterBase adapter = (CursorAdapterBase) listView.getAdapter();
		if (adapter != null) {
			try {
				Cursor cur = adapter.getCursor();
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * listViewにonItemClickListenerを設定する
	 * 
	 * TODO BaseActivityのため、中身は派生側で記述すること。
	 * 
	 */
	public abstract AdapterView.OnItemClickListener eventListViewOnItemClickListener();


	/**
	 * 
	 * listViewにonItemLongClickListenerを設定する
	 * 
	 * TODO BaseActivityのため、中身は派生側で記述すること。
	 * 
	 */
	public abstract AdapterView.OnItemLongClickListener eventOnItemLongClickListener();



}
