package com.briravik.omgfacts.config;

import android.text.Html;

import com.briravik.omgfacts.R;

/**
 * App-wide switches, loader ids and helpers shared by the adapters, fragments and provider.
 */
public class AppConfig {

	public static final boolean debugEnabled = false;

	// Loader ids on the activity's LoaderManager: the quote list and the quote view
	public static final int quoteListLoaderId = 4;
	public static final int quoteViewLoaderId = 8;

	public static class CategoryIcons {

		private static final int[] icons = new int[] {R.drawable.category_1, R.drawable.category_2,
				R.drawable.category_3, R.drawable.category_4};

		/**
		 * The icon of a category: category 1 has the first icon, and ids past the last icon start
		 * over, so every category has one.
		 */
		public static int getCategoryIcon(int categoryId) {
			return icons[Math.floorMod(categoryId - 1, icons.length)];
		}
	}

	/**
	 * The text without HTML markup: tags are dropped and entities decoded, so "<b>a &amp; b</b>"
	 * becomes "a & b".
	 */
	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
