/*
 * Queries the content provider's search paths directly, with no activity. It checks suggestion
 * rows for typed words, and a fact inserted through the category post path showing up without its
 * HTML. It also checks the minimum query length and that the search and update-time paths answer.
 * Typed text goes in as the first selection argument.
 */
package com.briravik.omgfacts;

import static com.briravik.omgfacts.AppDriver.PROVIDER;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The suggestion path is SearchManager's suggest segment appended to the provider's authority.
	 */
	private static final Uri SUGGEST = Uri.parse(PROVIDER + SearchManager.SUGGEST_URI_PATH_QUERY);

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Cursor suggest(String typed) {
		return resolver.query(SUGGEST, null, null, new String[] {typed}, null);
	}

	@Test
	public void typedWordsSuggestTheFactsThatHoldThem() {
		try (Cursor c = suggest("Venus")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("6", c.getString(c.getColumnIndex("_id")));
			// Text 1 holds the matched word, and text 2 holds the whole fact.
			assertEquals("Venus", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			assertEquals("A day on Venus is longer than its year.", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		}
	}

	@Test
	public void suggestionsStripHtmlNeedThreeCharactersAndMayBeEmpty() {
		ContentValues fact = new ContentValues();
		fact.put("Category", 1);
		fact.put("Description", "<b>Bees</b> can recognise &amp; remember faces.");
		// The fact is inserted with markup, and its suggestion must come back as plain text: the
		// tag dropped and &amp; turned into &.
		resolver.insert(Uri.parse(PROVIDER + "smscategory/1/post"), fact);
		try (Cursor c = suggest("recognise")) {
			assertTrue(c.moveToFirst());
			assertEquals("Bees can recognise & remember faces.", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		}
		try (Cursor c = suggest("moon")) {
			// Two facts mention the moon, so suggestions are not limited to one row.
			assertEquals(2, c.getCount());
		}
		// Two characters give a null cursor; a word found nowhere gives an empty cursor instead.
		assertNull(suggest("mo"));
		try (Cursor c = suggest("unicorns")) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void searchAndUpdateTimeQueriesRunOnTheSameNames() {
		try (Cursor c = resolver.query(Uri.parse(PROVIDER + "search"), null, null, new String[] {"moon"}, null)) {
			assertEquals(2, c.getCount());
		}
		// The update-time path must return at least one row.
		try (Cursor c = resolver.query(Uri.parse(PROVIDER + "smsupdatetime"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
		}
	}
}
