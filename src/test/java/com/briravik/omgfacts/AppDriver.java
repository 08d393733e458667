package com.briravik.omgfacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import com.briravik.omgfacts.activity.OMGQuotesMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as its user does: starts it, waits for its loaders, taps rows, reads the database. */
class AppDriver {

	static final String PROVIDER = "content://com.briravik.omgfacts.providers.smscontentprovider/";

	static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts the app and keeps its controller, so a test can recreate the activity. */
	static ActivityController<OMGQuotesMainActivity> start() throws InterruptedException {
		ActivityController<OMGQuotesMainActivity> controller = Robolectric.buildActivity(OMGQuotesMainActivity.class).setup();
		settle();
		return controller;
	}

	static OMGQuotesMainActivity launch() throws InterruptedException {
		return start().get();
	}

	static ListView list(OMGQuotesMainActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Taps the row at position of the list on screen. */
	static void tap(OMGQuotesMainActivity activity, int position) throws InterruptedException {
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle();
	}

	static TextView fact(OMGQuotesMainActivity activity) {
		return (TextView) activity.findViewById(R.id.content_new_sms_item);
	}

	static String subtitle(OMGQuotesMainActivity activity) {
		return String.valueOf(activity.getSupportActionBar().getSubtitle());
	}

	static void click(OMGQuotesMainActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Long-presses the shown fact and picks the context menu's item at that index. */
	static void contextMenu(OMGQuotesMainActivity activity, int item) throws InterruptedException {
		fact(activity).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/** A fact's column as the database holds it, or null when the fact is gone. */
	static String column(long factId, String column) {
		Context context = RuntimeEnvironment.getApplication();
		try (Cursor c = context.getContentResolver().query(Uri.parse(PROVIDER + "quote/0/1"), null,
				"_id=" + factId, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}
}
