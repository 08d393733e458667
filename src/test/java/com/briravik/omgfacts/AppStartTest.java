/*
 * Checks the first screen and the database behind it. The launch tests read the category list's
 * names, counts, icons and enabled state as the launcher shows them. The other tests build a
 * category row from a one-row cursor with no database, check the copy of the bundled database on
 * first start, and check an upgrade that replaces the facts but keeps the bookmarks. The launch
 * tests go through AppDriver, which drains the main looper; the rest build CategoryAdapter and
 * SmsDatabaseHelper directly.
 */
package com.briravik.omgfacts;

import static com.briravik.omgfacts.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.omgfacts.activity.OMGQuotesMainActivity;
import com.briravik.omgfacts.adapters.CategoryAdapter;
import com.briravik.omgfacts.providers.SMSContentProvider;
import com.briravik.omgfacts.providers.SmsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Reads a TextView inside a row as a plain String, so assertions compare text rather than
	 * CharSequence objects.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenListsEachCategoryWithIconDescriptionAndCount() throws Exception {
		OMGQuotesMainActivity activity = launch();
		ListView list = list(activity);
		String[] names = {"Animals", "History", "Human Body", "Space"};
		String[] counts = {"(5)", "(3)", "(4)", "(4)"};
		// The expected icons are not in list order, which is by name: each icon belongs to its
		// category, not to the row's position.
		int[] icons = {R.drawable.category_1, R.drawable.category_4, R.drawable.category_3, R.drawable.category_2};
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// getChildAt indexes laid-out rows, so this relies on all four rows being on screen
			// after launch.
			View row = list.getChildAt(i);
			assertEquals(names[i], text(row, R.id.category_name));
			assertEquals(counts[i], text(row, R.id.category_count));
			assertFalse(text(row, R.id.categoryDescription).isEmpty());
			assertTrue(row.isEnabled());
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void categoryWithoutFactsShowsZeroAndIsDisabled() {
		Application app = RuntimeEnvironment.getApplication();
		// A one-row cursor in the provider's category columns feeds the adapter directly, so the
		// zero case is tested without a database. The count shows as a bare "0" rather than in
		// brackets like "(5)", and the row is disabled so it cannot be tapped.
		MatrixCursor cursor = new MatrixCursor(SMSContentProvider.categoryProjection);
		cursor.addRow(new Object[] {1, "Empty", 0, "", 9});
		ListAdapter adapter = new CategoryAdapter(app, R.layout.category_row, cursor,
				SMSContentProvider.categoryCountProjection, new int[] {R.id.icon, R.id.category_name, R.id.category_count}, 0);
		View row = adapter.getView(0, null, new ListView(app));
		assertEquals("0", text(row, R.id.category_count));
		assertFalse(row.isEnabled());
	}

	@Test
	public void firstStartCopiesTheAssetDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file must not exist before launch, so the checks below prove that this launch
		// created it.
		assertFalse(app.getDatabasePath("smslibrary.db").exists());
		launch();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("smslibrary.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(16, DatabaseUtils.queryNumEntries(db, "Facts"));
		assertEquals(4, DatabaseUtils.queryNumEntries(db, "Facts_Category"));
		assertEquals(6, db.getVersion());
		db.close();
	}

	@Test
	public void higherVersionRecopiesTheDatabaseAndKeepsTheBookmarks() {
		Application app = RuntimeEnvironment.getApplication();
		SmsDatabaseHelper installed = new SmsDatabaseHelper(app, "upgrade.db", 6);
		installed.prepareDatabase();
		SQLiteDatabase db = installed.getWritableDatabase();
		// Bookmarking two facts and deleting a third marks the installed copy, so the upgrade's
		// effects can be told apart: the deleted row comes back from the fresh copy, while the
		// bookmarks survive.
		db.execSQL("UPDATE Facts SET Bookmark = 1 WHERE _id IN (3, 12)");
		db.execSQL("DELETE FROM Facts WHERE _id = 15");
		// The first helper is closed before a second helper opens the same file at version 7.
		installed.close();

		SmsDatabaseHelper upgraded = new SmsDatabaseHelper(app, "upgrade.db", 7);
		upgraded.prepareDatabase();
		db = upgraded.getReadableDatabase();
		assertEquals(7, db.getVersion());
		assertEquals(16, DatabaseUtils.queryNumEntries(db, "Facts")); // the deleted fact is back
		try (Cursor bookmarks = db.rawQuery("SELECT group_concat(_id) FROM Facts WHERE Bookmark = 1", null)) {
			bookmarks.moveToFirst();
			// group_concat joins the bookmarked ids with commas, so "3,12" means exactly those two
			// facts are still bookmarked.
			assertEquals("3,12", bookmarks.getString(0));
		}
		upgraded.close();
	}
}
