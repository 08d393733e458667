/*
 * Runs as a started service that picks a random quote from the content provider and pushes it to
 * every placed widget of MQAppWidgetProvider. onStart asks AppWidgetManager for all widget ids,
 * builds fresh views for each id through buildQuoteViews, and then stops itself. buildQuoteViews
 * queries the provider and chooses a row. It sets the label text and a click intent that carries
 * the quote's ids and cursor position, and records that position in the default shared
 * preferences. The field lastWidgetId is shared by both methods and is read as the click intent's
 * request code and widget extra.
 */
package com.briravik.omgfacts.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.activity.OMGQuotesMainActivity;
import com.briravik.omgfacts.providers.SMSContentProvider;

import java.util.Random;

public class MQWidgetUpdateActivity extends Service {
	private int lastWidgetId;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppWidgetManager manager = AppWidgetManager.getInstance(this.getApplicationContext());
		
		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(this.getApplicationContext(), MQAppWidgetProvider.class));
		
		if (widgetIds != null) {
			
			for (int id : widgetIds) {
				
				// Each widget gets its own query and random pick, so two widgets can show
				// different quotes.
				RemoteViews remoteViews = buildQuoteViews(this);
				lastWidgetId = id;
				AppWidgetManager.getInstance(this).updateAppWidget(id, remoteViews);
				
			}
			
			// The service stops itself after the loop, so each start does a single pass.
			this.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public RemoteViews buildQuoteViews(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.home_widget);
		try {

			Uri uri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/books_category");
			Cursor quotesCursor = this.getContentResolver().query(uri, SMSContentProvider.quoteProjection, null, null, null);

			if (quotesCursor != null && quotesCursor.moveToFirst()) {
				
				int min = 0;
				int max = quotesCursor.getCount() - 1;
				Random rand = new Random();
				
				// With 10 rows, max is 9 and nextInt(10) yields 0 to 9, so any row can be picked;
				// if row 9 is too long, moveToNext fails and the cursor wraps to row 0.
				quotesCursor.moveToPosition(rand.nextInt((max - min) + 1) + min);

				// Skip a too long quote once, wrapping around to the first row at the end
				if (quotesCursor.getString(quotesCursor.getColumnIndex("Description")).length() > 200
						&& !quotesCursor.moveToNext()) {
					quotesCursor.moveToFirst();
				}
				

				
				remoteViews.setTextViewText(R.id.widget1label, "\"" + quotesCursor.getString(quotesCursor.getColumnIndex("Description")) + "\"");

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// This stores the cursor position, not the _id column, under the key "_id"; commit
				// writes synchronously.
				prefs.edit().putInt("_id", quotesCursor.getPosition()).commit();

				Intent intent = new Intent(context, OMGQuotesMainActivity.class);

				int quoteId = quotesCursor.getInt(quotesCursor.getColumnIndex("_id"));
				int catId = quotesCursor.getInt(quotesCursor.getColumnIndex("CategoryId"));
				String category = quotesCursor.getString(quotesCursor.getColumnIndex("Category"));

				
				intent.putExtra("_id", quoteId);
				intent.putExtra("position", quotesCursor.getPosition());
				Log.w("biblequotes", "position:" + quotesCursor.getPosition());
				intent.putExtra("cat_id", category);
				intent.putExtra("CategoryId", catId);
				intent.putExtra("cat_name", category);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, lastWidgetId);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has
				// the same request code.
				remoteViews.setOnClickPendingIntent(R.id.widget1label, PendingIntent.getActivity(context, lastWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				quotesCursor.close();
			}

		} catch (CursorIndexOutOfBoundsException e) {
		}

		// If the cursor is null or empty, or the exception is caught, the layout comes back
		// without text or a click intent.
		return remoteViews;
	}

}
