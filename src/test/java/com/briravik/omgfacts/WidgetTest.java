/*
 * Follows a fact from the home-screen widget into the app. Creating the widget runs the provider's
 * update, which starts the update service, and running that service fills the widget's label.
 * Tapping the label starts the main activity with the fact's extras, and the activity opens that
 * fact straight away. The shown text, the category label, the widget-only layout and the subtitle
 * are then checked against the tap intent's extras.
 */
package com.briravik.omgfacts;

import static com.briravik.omgfacts.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briravik.omgfacts.activity.OMGQuotesMainActivity;
import com.briravik.omgfacts.widgets.MQAppWidgetProvider;
import com.briravik.omgfacts.widgets.MQWidgetUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetShowsARandomFactAndItsTapOpensThatFact() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(MQAppWidgetProvider.class, R.layout.home_widget); // runs onUpdate
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MQWidgetUpdateActivity.class.getName(), service.getComponent().getClassName());
		// The service is run by hand with the intent it was started with, since Robolectric only
		// records started services.
		Robolectric.buildService(MQWidgetUpdateActivity.class, service).create().startCommand(0, 1);

		View widget = widgets.getViewFor(widgetId);
		String shown = ((TextView) widget.findViewById(R.id.widget1label)).getText().toString();
		// The label holds a fact in double quotes; the text itself is the assertion message, so a
		// failure shows what was there.
		assertTrue(shown, shown.matches("\".+\""));
		widget.findViewById(R.id.widget1label).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(OMGQuotesMainActivity.class.getName(), tap.getComponent().getClassName());

		// The activity is built from the tap intent, so it carries the widget id extra that makes
		// it open the fact view.
		OMGQuotesMainActivity activity = Robolectric.buildActivity(OMGQuotesMainActivity.class, tap).setup().get();
		settle();
		assertEquals(shown, "\"" + fact(activity).getText() + "\"");
		String category = tap.getStringExtra("cat_name");
		// The category is shown between ¤ marks, and the layout for widget launches is visible.
		assertEquals("¤" + category + "¤", ((TextView) activity.findViewById(R.id.content_new_sms_item_category)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayoutForWidget).getVisibility());
		int position = tap.getIntExtra("position", -1);
		// position is zero-based and counted over all 16 facts, not within one category: position
		// 4 shows as 5/16.
		assertEquals(category + " " + (position + 1) + "/16", subtitle(activity));
		click(activity, R.id.next);
		// Next adds one and wraps around: from position 15, shown as 16/16, the subtitle becomes
		// 1/16.
		assertTrue(subtitle(activity).endsWith(" " + ((position + 1) % 16 + 1) + "/16"));
	}
}
