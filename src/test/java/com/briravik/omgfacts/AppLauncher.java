/*
 * Renders the launcher's main screen off the device so its category rows and look can be checked
 * by eye. It builds the activity from a launcher intent, drains the main looper, then forces a 480
 * by 800 layout on the window's decor view. Each adapter row is inflated fresh, and its name,
 * count and description are printed. The same decor view is then drawn into a bitmap of that size
 * and written out as a PNG.
 */
package com.briravik.omgfacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.omgfacts.activity.OMGQuotesMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints the category rows and saves a screenshot to
 * target/main-screen.png. Not part of the test run: mvn -B -ntp test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.briravik.omgfacts", OMGQuotesMainActivity.class.getName());
		OMGQuotesMainActivity activity = Robolectric.buildActivity(OMGQuotesMainActivity.class, launch)
				.setup().get();
		// Idling the main looper lets work posted during setup finish before the views are
		// measured and read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's size; without this it
		// would have no size to draw at.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Rows come from getView with no recycled view, not from the list's children, so every row
		// is printed even if only some are laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.category_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.category_count)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.categoryDescription)).getText());
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the run expects to start where Maven's
		// target directory lives.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}
}
