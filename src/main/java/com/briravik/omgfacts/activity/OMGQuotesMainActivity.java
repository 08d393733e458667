package com.briravik.omgfacts.activity;

import android.appwidget.AppWidgetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.adapters.CategoryAdapter;
import com.briravik.omgfacts.adapters.QuoteViewFragment;
import com.briravik.omgfacts.adapters.QuotesListFragment;
import com.briravik.omgfacts.config.InterstitialShower;
import com.briravik.omgfacts.providers.SMSContentProvider;

/**
 * The launcher activity. Its container content_main_activity holds the category list, which the
 * quote fragments replace on the back stack. A widget tap opens its fact straight away.
 *
 * show() is a stand-in for the interstitial-ad hook: no ad network is built in, so it only logs.
 */
public class OMGQuotesMainActivity extends AppCompatActivity implements InterstitialShower {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_main_activity, new CategoryListFragment()).commit();
			// The widget's extras (_id, position, cat_name, ...) become the fact view's arguments.
			if (getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				Bundle args = getIntent().getExtras();
				args.putBoolean("isWidget", true);
				open(this, new QuoteViewFragment(), args);
			}
		}
	}

	@Override
	public void show() {
		Log.i("biblequotes", "interstitial ad stand-in: no ad network");
	}

	static void open(FragmentActivity activity, Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_main_activity, fragment).addToBackStack(null).commit();
	}

	/**
	 * The main screen: every category with its fact count, or, with the argument "favourites",
	 * the categories that hold bookmarks with their bookmark count.
	 */
	public static class CategoryListFragment extends ListFragment {

		private static final String providerUri = "content://com.briravik.omgfacts.providers.smscontentprovider/";

		private boolean isFavourites() {
			return getArguments() != null && getArguments().getBoolean("favourites");
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			bar.setTitle(isFavourites() ? R.string.favourites : R.string.omg_facts);
			bar.setSubtitle(null);
			bar.setDisplayHomeAsUpEnabled(isFavourites());
			Cursor cursor = getActivity().getContentResolver().query(
					Uri.parse(providerUri + (isFavourites() ? "Bookmark/1" : "smscategory")), null, null, null, null);
			setListAdapter(new CategoryAdapter(getActivity(), R.layout.category_row, cursor,
					SMSContentProvider.categoryCountProjection,
					new int[] {R.id.icon, R.id.category_name, R.id.category_count}, 0));
		}

		@Override
		public void onDestroyView() {
			// The view's cursor is queried anew each time the view is made.
			((CategoryAdapter) getListAdapter()).changeCursor(null);
			super.onDestroyView();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Cursor row = (Cursor) l.getItemAtPosition(position);
			Bundle args = new Bundle();
			args.putInt("cat_id", row.getInt(row.getColumnIndex("CategoryId")));
			args.putString("cat_name", row.getString(row.getColumnIndex("Category")));
			args.putInt("type", isFavourites() ? 1 : 0);
			open(getActivity(), new QuotesListFragment(), args);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			if (!isFavourites()) {
				inflater.inflate(R.menu.main_menu, menu);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == R.id.favourites) {
				Bundle args = new Bundle();
				args.putBoolean("favourites", true);
				open(getActivity(), new CategoryListFragment(), args);
				return true;
			}
			if (item.getItemId() == android.R.id.home) {
				getFragmentManager().popBackStack();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
