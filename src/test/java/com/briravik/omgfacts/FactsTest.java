/*
 * Walks the fact screens as a user does, through AppDriver's taps and clicks on a freshly launched
 * activity. The tests cover a category's fact list with its bookmark icons, stepping through facts
 * with buttons, menu items and swipes, and keeping the position when the activity is recreated.
 * They also cover toggling and removing bookmarks, deleting a fact, and a category with no facts.
 * Many checks read both the screen and the stored row through AppDriver.column, so either side
 * going wrong fails the test. One test queries the provider's quote path directly to check how its
 * category segment is matched.
 */
package com.briravik.omgfacts;

import static com.briravik.omgfacts.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.omgfacts.activity.OMGQuotesMainActivity;
import com.briravik.omgfacts.adapters.QuotesListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FactsTest {

	/**
	 * The bookmark icon is the right-hand compound drawable, index 2 of left, top, right and
	 * bottom; its bitmap records the resource it was made from.
	 */
	private static int iconOf(TextView row) {
		return shadowOf(((BitmapDrawable) row.getCompoundDrawables()[2]).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void categoryListsItsFactsWithBookmarkIconsAndUpGoesBack() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 0); // Animals
		ListView list = list(activity);
		assertEquals("Animals", activity.getSupportActionBar().getTitle());
		assertEquals(5, list.getAdapter().getCount());
		TextView first = (TextView) list.getChildAt(0);
		assertEquals("An octopus has three hearts and blue blood.", first.getText().toString());
		assertEquals(R.drawable.bookmark_inactive, iconOf(first));

		// The home item pops the back stack, so the category list with its four rows and the main
		// title shows again.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		assertEquals(4, list(activity).getAdapter().getCount());
		assertEquals("OMG Facts", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void quotePathTakesItsCategoryAsAValue() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Where the category id goes, a name matches no row. Id 1, with the selection and its
		// argument passed through, gives the five unbookmarked Animals facts.
		try (Cursor named = resolver.query(Uri.parse(PROVIDER + "quote/Animals/0"), null, null, null, null);
				Cursor unmarked = resolver.query(Uri.parse(PROVIDER + "quote/1/0"), null, "Bookmark = ?",
						new String[] {"0"}, null)) {
			assertEquals(0, named.getCount()); // a name is no category id, and no SQL
			assertEquals(5, unmarked.getCount());
		}
	}

	@Test
	public void factStepsThroughItsCategoryAndWrapsAround() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 0);
		// Row 1 is the second fact, and the subtitle counts from one, so position 1 shows as 2/5.
		tap(activity, 1);
		assertEquals("A group of flamingos is called a flamboyance.", fact(activity).getText().toString());
		assertEquals("Animals 2/5", subtitle(activity));

		// Two steps back from 2/5 pass 1/5 and wrap to 5/5.
		click(activity, R.id.back);
		click(activity, R.id.back);
		assertEquals("Animals 5/5", subtitle(activity)); // wrapped from the first to the last
		assertEquals("A snail can sleep for up to three years.", fact(activity).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.next);
		settle();
		assertEquals("Animals 1/5", subtitle(activity)); // and from the last to the first

		// A 250-pixel move from right to left steps forward to 2/5. The left-to-right swipe takes
		// it back to 1/5, and the back menu item then wraps it to 5/5.
		swipe(fact(activity), 300, 50); // right to left: next
		assertEquals("Animals 2/5", subtitle(activity));
		swipe(fact(activity), 50, 300); // left to right: back
		shadowOf(activity).clickMenuItem(R.id.back);
		settle();
		assertEquals("Animals 5/5", subtitle(activity));
	}

	/**
	 * Sends only a down and an up event, 50 ms apart, with no move events between them; y drifts
	 * by just 10 pixels, so the movement is almost all horizontal.
	 */
	private static void swipe(TextView view, float fromX, float toX) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 110, 0));
		settle();
	}

	@Test
	public void rotationKeepsTheFactShown() throws Exception {
		// start keeps the controller, which is needed to recreate the activity the way a rotation
		// does.
		ActivityController<OMGQuotesMainActivity> controller = start();
		tap(controller.get(), 0);
		tap(controller.get(), 1);
		click(controller.get(), R.id.next);
		assertEquals("Animals 3/5", subtitle(controller.get()));
		// After recreate, views are read through controller.get(), because the old instance is
		// gone. The fact must still be at 3/5, and its text must equal fact 3's Description
		// column.
		controller.recreate();
		settle();
		assertEquals("Animals 3/5", subtitle(controller.get()));
		assertEquals(column(3, "Description"), fact(controller.get()).getText().toString());
	}

	@Test
	public void starTogglesTheBookmarkInTheDatabase() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 0);
		tap(activity, 2); // fact 3 of Animals
		// favList toggles the bookmark. The first click stores 1 and shows the active icon; the
		// setFav menu item then clears it again, and the position stays 3/5 throughout.
		click(activity, R.id.favList);
		assertEquals("1", column(3, "Bookmark"));
		assertEquals("Favorite Set!!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bookmark_active, shadowOf(activity.findViewById(R.id.favList).getBackground()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.setFav);
		settle();
		assertEquals("0", column(3, "Bookmark"));
		assertEquals("Removed from Favorites!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bookmark_inactive, shadowOf(activity.findViewById(R.id.favList).getBackground()).getCreatedFromResId());
		assertEquals("Animals 3/5", subtitle(activity));
	}

	@Test
	public void favouritesShowOnlyBookmarkedFactsAndLeaveWhenNoneIsLeft() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 3); // Space
		tap(activity, 1);
		click(activity, R.id.favList);
		click(activity, R.id.next);
		click(activity, R.id.next);
		// From the second Space fact, two nexts reach the fourth, so two facts of that category
		// end up bookmarked.
		click(activity, R.id.favList); // facts 7 and 9 of Space are bookmarked

		// A second launch gives a new activity whose lists are queried afresh, so the stored
		// bookmarks show up.
		activity = launch();
		shadowOf(activity).clickMenuItem(R.id.favourites);
		settle();
		ListView categories = list(activity);
		// Only the category that holds bookmarks is listed, and its count is of bookmarks, not of
		// facts.
		assertEquals(1, categories.getAdapter().getCount());
		assertEquals("(2)", ((TextView) categories.getChildAt(0).findViewById(R.id.category_count)).getText().toString());
		tap(activity, 0);
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals(R.drawable.bookmark_active, iconOf((TextView) list(activity).getChildAt(1)));
		// In favourites the subtitle counts only bookmarked facts, so the second of two shows 2/2
		// and next wraps to 1/2.
		tap(activity, 1);
		assertEquals("Sunlight takes about eight minutes to reach the Earth.", fact(activity).getText().toString());
		assertEquals("Space 2/2", subtitle(activity));
		click(activity, R.id.next);
		assertEquals("Space 1/2", subtitle(activity));

		// Removing a bookmark in favourites shrinks the set to 1/1 at once without leaving.
		// Removing the last one starts the main activity and finishes this one.
		click(activity, R.id.favList);
		assertEquals("Space 1/1", subtitle(activity));
		assertFalse(activity.isFinishing());
		click(activity, R.id.favList); // the last bookmark goes: back to the main screen
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(OMGQuotesMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesTheFactAndShowsTheOneBefore() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 1); // History
		tap(activity, 1);
		// The row is checked before the delete, so a null afterwards shows the delete happened
		// rather than a row that never existed.
		assertEquals("15", column(15, "_id"));
		// After the delete, the subtitle counts the two facts left, and the fact shown is the one
		// before the deleted one.
		contextMenu(activity, 2); // Delete message
		assertNull(column(15, "_id"));
		assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals("History 1/2", subtitle(activity));
		assertTrue(fact(activity).getText().toString().startsWith("Cleopatra"));
	}

	@Test
	public void categoryWithoutFactsSaysEmpty() throws Exception {
		OMGQuotesMainActivity activity = launch();
		Bundle args = new Bundle();
		// Category id 99 has no facts, so the fragment's adapter stays empty.
		args.putInt("cat_id", 99);
		args.putString("cat_name", "None");
		QuotesListFragment empty = new QuotesListFragment();
		empty.setArguments(args);
		// The fragment is committed directly rather than by tapping a row, since no category row
		// leads to this id.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main_activity, empty).commit();
		settle();
		assertEquals(0, list(activity).getAdapter().getCount());
		int emptyTextId = 0x00ff0001; // ListFragment's own empty view
		assertEquals("Empty", ((TextView) empty.getView().findViewById(emptyTextId)).getText().toString());
	}
}
