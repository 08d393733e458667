/*
 * Shows the quotes of one category as a list fed by a cursor loader. When the activity is created
 * it reads the category id and type from its arguments and rewrites the shared content URI to
 * point at that category's quotes. It then builds a QuoteAdapter with no cursor and starts or
 * restarts the loader, whose results are swapped into the adapter. listMode picks the query,
 * either all rows or only the bookmarked rows of the category. Tapping a quote opens a
 * QuoteViewFragment on the back stack, and the options menu offers up navigation, a companion-app
 * launcher and a store rating link.
 */
package com.briravik.omgfacts.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.config.AppConfig;
import com.briravik.omgfacts.config.InterstitialShower;
import com.briravik.omgfacts.providers.SMSContentProvider;

public class QuotesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * type, categoryName and categoryId are filled from the fragment arguments in readArguments.
	 */
	private int type;
	private String categoryName;
	/**
	 * Selects the loader query: 0 loads all rows at the URI and 1 loads the bookmarked rows in
	 * categoryId; onCreateLoader resets any other value to 0.
	 */
	private int listMode = 0;
	private int categoryId = 0;

	InterstitialShower callbacks;

	/**
	 * Static and public, so the path written by readArguments is shared by every instance; it
	 * starts at the category listing and is replaced before this fragment creates its loader.
	 */
	public static Uri smsCategoryUri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/smscategory");

	QuoteAdapter quotesAdapter;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The hosting activity must implement InterstitialShower, or this cast throws
		// ClassCastException during attach.
		callbacks = (InterstitialShower) activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		CursorLoader cursorLoader = null;	    
		Log.w("biblequotes", "uri->" + smsCategoryUri);
		// For listMode 1 and categoryId 4 the selection is "Bookmark=1 and Category = 4", sent
		// without selection arguments.
		switch(listMode) {
		case 0:
			cursorLoader = new CursorLoader(this.getActivity(),
					smsCategoryUri, null, null, null,
					null);
			break;
		case 1:
			cursorLoader = new CursorLoader(this.getActivity(),
					smsCategoryUri, null, "Bookmark=1 and Category = " + categoryId, null,
					null);
			break;
		default:
			listMode = 0;
			cursorLoader = new CursorLoader(this.getActivity(),
					smsCategoryUri, null, null, null,
					null);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onSaveInstanceState(Bundle savInst) {
		// listMode and categoryId survive recreation under the keys "msg" and "cat";
		// onActivityCreated reads "msg" back.
		savInst.putInt("msg", listMode);
		savInst.putInt("cat", categoryId);

		super.onSaveInstanceState(savInst);    
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in
		quotesAdapter.swapCursor(data);
		// A reload while this list waits on the back stack has no view to show it in.
		if (getView() == null) {
			return;
		}
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

		// A result with zero rows replaces the "Loading..!!" placeholder with "Empty".
		if (data.getCount() == 0) {
			setEmptyText("Empty");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clear the data in the adapter
		quotesAdapter.swapCursor(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.shortcuts, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Asks the package manager for the package, so a NameNotFoundException means it is absent and
	 * gives false.
	 */
	public boolean isAppInstalled(String pkgName) {
		PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem i) {
		switch (i.getItemId()) {
		// Up navigation pops the back stack, returning to whichever fragment added this one.
		case android.R.id.home:
			((AppCompatActivity)getActivity()).getSupportFragmentManager().popBackStack();
			break;
		case R.id.success : 
			// If the companion package is installed, it is launched by explicit component with its
			// own action and category strings. A SecurityException from that launch is treated as
			// an outdated install and offers an upgrade, while a missing package offers an install
			// instead.
			if(isAppInstalled(getString(R.string.component_scheduler_motivational))) {
				Intent schedulerIntent = new Intent(Intent.ACTION_MAIN, null);
				schedulerIntent.setComponent(new ComponentName(getString(R.string.component_scheduler_motivational), 
						getString(R.string.component_class_scheduler_motivational)));

				schedulerIntent.setAction(getString(R.string.sms_motivational_action));
				schedulerIntent.addCategory(getString(R.string.sms_motivational_category));
				schedulerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(schedulerIntent);
				} catch (SecurityException e) {
					e.printStackTrace();
					showInstallDialog("Motivational Quotes",
							"Upgrade Motivational Quotes!", getString(R.string.market_motivationalquotes));
				}

			} else {
				showInstallDialog("Motivational Quotes",
						"Install Motivational Quotes!", getActivity().getString(R.string.market_motivationalquotes));
			}

			break;

		case R.id.rate:
			// Opens this app's store page; when no app can handle market links, the error is
			// printed and nothing else happens.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briravik.omgfacts"));
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;	
		default:
			break;

		}
		// Every branch falls through to the base implementation, whose result is returned.
		return super.onOptionsItemSelected(i);
	}

	/**
	 * Yes opens marketUri in whatever app can view it and shows a toast when none can; No only
	 * dismisses the dialog.
	 */
	private void showInstallDialog(String title, String msg,
			final String marketUri) {
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setIcon(getResources().getDrawable(R.drawable.sms_scheduler))
		.setMessage(msg)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW)
					.setData(Uri.parse(marketUri));
					startActivity(marketIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(),
							"Is Android Play Store Installed?",
							Toast.LENGTH_SHORT).show();
				}

			}
		})
		.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		callbacks.show();
		((AppCompatActivity)getActivity()).getSupportActionBar()
		.setTitle(getString(R.string.omg_facts));

		// Must run before the loader is started below, because it sets the URI and listMode that
		// onCreateLoader reads.
		readArguments(getArguments(), savedInstanceState);

		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState != null) {
			listMode = savedInstanceState.getInt("msg", 0);
		}

		setEmptyText("Loading..!!");

		// The adapter starts without a cursor; onLoadFinished swaps in the loaded one.
		quotesAdapter = new QuoteAdapter(getActivity(), R.layout.quotes_in_category_row, null,
				SMSContentProvider.quoteProjection, new int[] { R.id.icon,
						R.id.category_name }, 0);

		setListAdapter(quotesAdapter);

		this.setHasOptionsMenu(true);
		setListShown(false);
		getListView().setOnCreateContextMenuListener(this);
		getListView().setDivider(getResources().getDrawable(R.drawable.divider));
		getListView().setDividerHeight(1);

		// Create a new Loader for quotes
		Loader<Cursor> loader = getActivity()
				.getSupportLoaderManager().getLoader(
						AppConfig.quoteListLoaderId);
		// A leftover loader that has been reset is registered again and forced to load, and a live
		// one is restarted so that it queries the URI and listMode set above; with no loader, a
		// new one is created.
		if (loader != null) {
			if (loader.isReset()) {
				getActivity().getSupportLoaderManager().initLoader(
						AppConfig.quoteListLoaderId, null, this).forceLoad();
			} else {
				getActivity().getSupportLoaderManager().restartLoader(
						AppConfig.quoteListLoaderId, null, this);
			}
		} else {
			getActivity().getSupportLoaderManager().initLoader(
					AppConfig.quoteListLoaderId, null, this);
		}

	}

	private void readArguments(Bundle args, Bundle savedInstanceState) {
		// args must be non-null, so a fragment created without arguments fails here.
		type = args.getInt("type");
		categoryName = args.getString("cat_name");
		smsCategoryUri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/quote");
		categoryId = args.getInt("cat_id");
		smsCategoryUri = Uri.parse(smsCategoryUri.toString() + "/" + categoryId + "/" + type);
		// A saved state's listMode takes precedence over the type argument, so a recreated
		// fragment keeps its earlier mode.
		if (savedInstanceState != null) {
			listMode = savedInstanceState.getInt("msg");
		} else {
			listMode = type;
		}
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(categoryName);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list's adapter returns its cursor already moved to the tapped row, so the column
		// read below sees that row.
		Cursor cur = (Cursor) l.getItemAtPosition(position);
		Uri uri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/smscategory" + "/" + 1);
		Bundle args = new Bundle();
		args.putString("uri", uri.toString());
		// In mode 0 the row position goes under cat_bookmark as an int; in other modes the row's
		// Category column goes under the same key as a string.
		if(listMode == 0) {
			args.putInt("cat_bookmark", position);
		} else {
			args.putString("cat_bookmark", cur.getString(cur.getColumnIndex("Category")));
		}
		args.putString("cat_name", categoryName);
		args.putInt("cat_id", categoryId);
		args.putInt("position", position);
		args.putInt("type", listMode);
		QuoteViewFragment qv = new QuoteViewFragment();
		qv.setArguments(args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Replaces the main content container and adds the transaction to the back stack, so
		// pressing Back returns to this list.
		ft.replace(R.id.content_main_activity, qv, "QuotesList");
		ft.addToBackStack(null);
		ft.commit();

	}


}
