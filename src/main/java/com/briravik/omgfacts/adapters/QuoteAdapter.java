/*
 * Binds quote rows from a cursor, showing the Description column with a bookmark icon on the right
 * of the text. The icon is active when the Bookmark column is non-zero and inactive when it is
 * zero. Row views are recycled through a holder stored in the view tag, and each bind first moves
 * the cursor to the requested position.
 */
package com.briravik.omgfacts.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.config.AppConfig;

public class QuoteAdapter extends SimpleCursorAdapter {

	/**
	 * Static and assigned in the constructor, so all instances share the context of the latest
	 * one.
	 */
	private static Context context;
	public Cursor cursor;
	LayoutInflater inflater;

	public QuoteAdapter(Context cnt, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(cnt, layout, c, from, to, flags);
		this.context = cnt;
		this.cursor = c;
		this.inflater = LayoutInflater.from(cnt);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		this.cursor = c;
		// Walks the cursor to past its last row; binding is unaffected because getView repositions
		// it with moveToPosition.
		if (this.cursor != null && this.cursor.moveToFirst()) {
			while (this.cursor.moveToNext()) {
				// Do nothing
			}
		}

		return super.swapCursor(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		QuoteHolder holder = null;

		try{
			if (row == null) {
				row = inflater.inflate(R.layout.quotes_in_category_row, parent, false);

				holder = new QuoteHolder();
				holder.descriptionView = (TextView) row.findViewById(R.id.textDescription);
				row.setTag(holder);
			} else {
				holder = (QuoteHolder) row.getTag();
			}

			cursor.moveToPosition(position);

			holder.descriptionView.setText(cursor.getString(cursor.getColumnIndex("Description")));
			// A Bookmark value of 0 selects the inactive drawable, and any other value, such as 1,
			// selects the active one; the drawable goes in the right-hand slot.
			if (cursor.getInt(cursor.getColumnIndex("Bookmark")) == 0) {
				holder.descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, context
						.getResources().getDrawable(R.drawable.bookmark_inactive), null);

			} else {
				holder.descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, context
						.getResources().getDrawable(R.drawable.bookmark_active), null);
			}

		} catch(Exception e) {
			// Binding errors are logged only when debugging is on, then printed and swallowed so
			// the row is still returned.
			if(AppConfig.debugEnabled) Log.w("biblequotes", "categorylistviewadapter = " + e);
			e.printStackTrace();
		}
		return row;
	}

	public class QuoteHolder {
		TextView descriptionView;
	}
}
