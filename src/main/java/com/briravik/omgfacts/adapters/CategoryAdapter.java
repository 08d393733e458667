/*
 * Binds category rows from a cursor into a list, where each row shows the category name,
 * description, a quote count and an icon chosen by the category id. Rows with a zero count are
 * disabled. Views are recycled through a holder stored in the row tag. Every getView call moves
 * the shared cursor to its row before reading columns, so the cursor's earlier position never
 * matters.
 */
package com.briravik.omgfacts.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.config.AppConfig;

import java.util.ArrayList;

public class CategoryAdapter extends SimpleCursorAdapter {

	public Cursor cursor;
	LayoutInflater inflater;

	/**
	 * Static, so every instance shares the context of the most recently constructed adapter;
	 * getView uses it to load icon drawables.
	 */
	private static Context context;

	/**
	 * Filled with one false entry per row counted at construction time.
	 */
	private ArrayList<Boolean> selections = new ArrayList<Boolean>();

	long lastUpdateTime;

	public CategoryAdapter(Context cnt, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(cnt, layout, c, from, to, flags);
		CategoryAdapter.context = cnt;
		this.cursor = c;
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(CategoryAdapter.context);
		// Falls back to 5001 when the preference has never been written.
		this.lastUpdateTime = prfs.getLong("last_update_time", 5001L);
		for(int i=0; i < this.getCount(); i++) {
			this.selections.add(i, false);
		}
	      this.inflater = LayoutInflater.from(cnt);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		this.cursor = c;
		// Steps the cursor from its first row to past its last before the base adapter receives
		// it; getView later calls moveToPosition, so the position left here does not affect
		// binding.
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
		CategoryHolder holder = null;

		try{
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its child views are cached in a holder on its tag.
			if (row == null) {
				row = inflater.inflate(R.layout.category_row, parent, false);

				holder = new CategoryHolder();
				holder.nameView = (TextView) row.findViewById(R.id.category_name);
				holder.descriptionView = (TextView) row.findViewById(R.id.categoryDescription);
				holder.countView = (TextView) row.findViewById(R.id.category_count);
				holder.iconView = (ImageView) row.findViewById(R.id.icon);
				row.setTag(holder);

			} else {
				holder = (CategoryHolder) row.getTag();
			}

			cursor.moveToPosition(position);

			int id = cursor.getInt(cursor.getColumnIndex("CategoryId"));
			String cat = cursor.getString(cursor.getColumnIndex("Category"));

			holder.descriptionView.setText(cursor.getString(cursor.getColumnIndex("Description")));
			holder.nameView.setText(cat);

			int count = cursor.getInt(cursor.getColumnIndex("quote_count"));

			// For a count of 5 the label reads "(5)"; a zero count shows a bare "0" and disables
			// the row.
			if(count != 0) {
				holder.countView.setText("(" + count + ")");
				// recycled rows may have been disabled for an empty category
				row.setEnabled(true);
			} else {
				holder.countView.setText("0");
				row.setEnabled(false);
			}
			holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(AppConfig.CategoryIcons.getCategoryIcon(id)));
		} catch(Exception e) {
			// Any failure while binding is logged and swallowed, so the row is returned as far as
			// binding got, possibly with stale or empty fields.
			if(AppConfig.debugEnabled) Log.w("biblequotes", "categorylistviewadapter = ");
			e.printStackTrace();
		}

		return row;
	}

	/**
	 * Caches the four child views of a category row so that recycled rows skip repeated
	 * findViewById lookups.
	 */
	public class CategoryHolder {
		TextView nameView;
		TextView descriptionView;
		TextView countView;
		ImageView iconView;
	}
}
