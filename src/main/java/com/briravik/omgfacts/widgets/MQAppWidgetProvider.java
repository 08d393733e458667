/*
 * Sets up each home-screen widget with a tap target that opens the main activity, then starts the
 * service that fills the widgets with a quote. onUpdate attaches the click intent to every id it
 * is given and pushes the layout at once. After the loop it launches the update service a single
 * time, and that service, not this provider, sets the quote text.
 */
package com.briravik.omgfacts.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.activity.OMGQuotesMainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class MQAppWidgetProvider extends AppWidgetProvider {
	
	
	
	DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.w("biblequotes", "Updating widgets " + Arrays.toString(appWidgetIds));
		
		for (int widgetId : appWidgetIds) {
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.home_widget);
			
			
			
			Intent browse = new Intent(context, OMGQuotesMainActivity.class);
			browse.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			
			// The PendingIntent is fired from outside any activity, so the launch needs a new
			// task.
			browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Extras do not make intents distinct, but data does, so each widget id gets its own
			// PendingIntent even with the shared request code 0.
			browse.setData(Uri.parse(browse.toUri(Intent.URI_INTENT_SCHEME)));
			
			remoteViews.setOnClickPendingIntent(R.id.widget1label,
					PendingIntent.getActivity(context, 0, browse,
							PendingIntent.FLAG_UPDATE_CURRENT));

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		
		Intent updateIntent = new Intent(context.getApplicationContext(), MQWidgetUpdateActivity.class);
		context.startService(updateIntent);
	}
	
	

}
