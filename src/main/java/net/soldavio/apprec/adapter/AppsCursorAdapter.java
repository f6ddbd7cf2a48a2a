/*
 * Renders one list row per recorded app from a cursor this class never opens; the context and c
 * fields it reads are inherited, not declared here. getView moves the cursor to the requested row
 * and reads the name, package, icon blob and three date columns by name. It puts the raw values
 * into their own text views, and turns the dates into labelled, locale-formatted lines in the
 * app_detail layout.
 */
package net.soldavio.apprec.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.soldavio.apprec.R;

public class AppsCursorAdapter extends CursorAdapterBase
{
	public AppsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
	}

	/**
	 * A new app_detail view is inflated on every call and convertView is not used, so each
	 * returned row is built from scratch.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.app_detail, null);

		// Moving the cursor changes its position for every holder of the same cursor, so all the
		// column reads below must come after this line.
		this.c.moveToPosition(position);

		String rec_name		= this.c.getString(this.c.getColumnIndex("rec_name"));
		String rec_package	= this.c.getString(this.c.getColumnIndex("rec_package"));
		byte[] fav_icon		= this.c.getBlob(this.c.getColumnIndex("fav_icon"));
		String rec_inst_date= this.c.getString(this.c.getColumnIndex("rec_inst_date"));
		String rec_upd_date	= this.c.getString(this.c.getColumnIndex("rec_upd_date"));
		String rec_del_date	= this.c.getString(this.c.getColumnIndex("rec_del_date"));

		// A null blob means no icon was stored, and the ImageView keeps whatever the layout gives
		// it.
		if (fav_icon != null)
		{
			try
			{
				ImageView iv = (ImageView)v.findViewById(R.id.fav_icon);
				Bitmap bmp = BitmapFactory.decodeByteArray(fav_icon, 0, fav_icon.length);
				iv.setImageBitmap(bmp);
			}
			catch (Throwable e)
			{
				System.gc();
			}
		}

		TextView txt_rec_name = (TextView)v.findViewById(R.id.rec_name);
		txt_rec_name.setText(rec_name);

		TextView txt_rec_package = (TextView)v.findViewById(R.id.rec_package);
		txt_rec_package.setText(rec_package);

		// The raw column text, such as epoch milliseconds, is copied unchanged.
		TextView txt_rec_inst_date = (TextView)v.findViewById(R.id.rec_inst_date);
		txt_rec_inst_date.setText(rec_inst_date);

		TextView txt_rec_upd_date = (TextView)v.findViewById(R.id.rec_upd_date);
		txt_rec_upd_date.setText(rec_upd_date);

		TextView txt_rec_del_date = (TextView)v.findViewById(R.id.rec_del_date);
		txt_rec_del_date.setText(rec_del_date);

		TextView disp_rec_name = (TextView)v.findViewById(R.id.disp_rec_name);
		disp_rec_name.setText(rec_name);

		// With no pattern, the formatter uses the default locale's short date and time style.
		SimpleDateFormat df = new SimpleDateFormat();

		if (rec_inst_date != null && rec_inst_date.length() > 0)
		{
			TextView disp_rec_inst_date = (TextView)v.findViewById(R.id.disp_rec_inst_date);
			// The stored text is read as milliseconds since the epoch, so non-numeric text makes
			// parseLong throw NumberFormatException.
			disp_rec_inst_date.setText(context.getString(R.string.inst_date) + " : " + df.format(new Date(Long.parseLong(rec_inst_date))));
		}

		if (rec_upd_date  != null && rec_upd_date.length() > 0)
		{
			TextView disp_rec_upd_date = (TextView)v.findViewById(R.id.disp_rec_upd_date);
			disp_rec_upd_date.setText(context.getString(R.string.upd_date) + " : " + df.format(new Date(Long.parseLong(rec_upd_date))));
		}

		// A deletion date of "0" counts as empty and leaves the label unset, in the same way as
		// null or "".
		if (rec_del_date != null && rec_del_date.length() > 0 && ! rec_del_date.equals("0"))
		{
			TextView disp_rec_del_date = (TextView)v.findViewById(R.id.disp_rec_del_date);
			disp_rec_del_date.setText(context.getString(R.string.del_date) + " : " + df.format(new Date(Long.parseLong(rec_del_date))));
		}

		return v;
	}
}
