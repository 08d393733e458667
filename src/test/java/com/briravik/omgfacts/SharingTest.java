/*
 * Checks the ways a shown fact leaves the app. These are the share button, the menu's share
 * provider, the long-press menu, the clipboard copy, the text-size dialog with its stored
 * preference, the companion-app offer and store link, and rating from the fact list. Each test
 * starts from a fresh launch and reaches a screen through AppDriver taps. It then reads what the
 * activity started, the clipboard, toasts or shared preferences through Robolectric's shadows.
 */
package com.briravik.omgfacts;

import static com.briravik.omgfacts.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.ShareActionProvider;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briravik.omgfacts.activity.OMGQuotesMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private static final String OCTOPUS = "An octopus has three hearts and blue blood.";
	private static final String FLAMINGOS = "A group of flamingos is called a flamboyance.";

	/**
	 * Opens Animals and taps its first row, so the octopus fact is shown.
	 */
	private static OMGQuotesMainActivity showFirstAnimalFact() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 0);
		tap(activity, 0);
		return activity;
	}

	/** The intent that the menu's ShareActionProvider shares, from its chooser model. */
	private static Intent providerIntent(Context context) throws Exception {
		// The chooser model is reached by reflection. Asking it for the default share history file
		// name gives the model the share provider writes to, so its intent is what the provider
		// would share.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		return (Intent) getIntent.invoke(get.invoke(null, context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
	}

	@Test
	public void shareButtonMenuProviderAndContextMenuCarryTheFact() throws Exception {
		OMGQuotesMainActivity activity = showFirstAnimalFact();
		click(activity, R.id.share);
		// The share button starts a chooser that wraps a plain SEND intent carrying the fact as
		// its text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(OCTOPUS, send.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(OCTOPUS, providerIntent(activity).getStringExtra(Intent.EXTRA_TEXT));
		// The provider's intent follows the shown fact, so after next it carries the flamingo
		// fact.
		click(activity, R.id.next);
		assertEquals(FLAMINGOS, providerIntent(activity).getStringExtra(Intent.EXTRA_TEXT));

		// Context item 0 shares by SMS: the wrapped intent has the messaging type and puts the
		// fact in sms_body instead of EXTRA_TEXT.
		contextMenu(activity, 0); // Share
		Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(FLAMINGOS, sms.getStringExtra("sms_body"));
	}

	@Test
	public void copyButtonMenuAndContextMenuPutTheFactOnTheClipboard() throws Exception {
		OMGQuotesMainActivity activity = showFirstAnimalFact();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		click(activity, R.id.copy);
		assertEquals(OCTOPUS, clipboard.getText().toString());
		assertEquals("Copied!", ShadowToast.getTextOfLatestToast());

		click(activity, R.id.next);
		shadowOf(activity).clickMenuItem(R.id.copy);
		assertEquals(FLAMINGOS, clipboard.getText().toString());

		// Clearing the clipboard and the toasts first means the context menu's copy is proven by
		// its own results, not by leftovers from the menu item.
		clipboard.setText("");
		ShadowToast.reset();
		contextMenu(activity, 1); // Copy message text
		assertEquals(FLAMINGOS, clipboard.getText().toString());
		assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textSizeDialogSavesAndAppliesTheSliderSize() throws Exception {
		OMGQuotesMainActivity activity = showFirstAnimalFact();
		shadowOf(activity).clickMenuItem(R.id.textSize);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView label = (TextView) dialog.findViewById(R.id.textSizeView);
		SeekBar slider = (SeekBar) dialog.findViewById(R.id.your_dialog_seekbar);
		// With no size stored, the label shows 20 and the slider 0, so the size is 20 plus the
		// progress: progress 6 gives 26.
		assertEquals("Text Size is: 20", label.getText().toString());
		assertEquals(0, slider.getProgress());
		slider.setProgress(6);
		assertEquals("Text Size is: 26", label.getText().toString());
		// The dialog's button closes it, stores the size as textSize in SMS_SHOW_TEXT_PREFS and
		// applies it to the fact view.
		dialog.findViewById(R.id.your_dialog_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(26, activity.getSharedPreferences("SMS_SHOW_TEXT_PREFS", Context.MODE_PRIVATE).getInt("textSize", 0));
		assertEquals(26f, fact(activity).getTextSize(), 0.01f);

		// Reopening shows the stored 26 and sets the slider back to 26 minus 20, that is 6.
		shadowOf(activity).clickMenuItem(R.id.textSize);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text Size is: 26", ((TextView) dialog.findViewById(R.id.textSizeView)).getText().toString());
		assertEquals(6, ((SeekBar) dialog.findViewById(R.id.your_dialog_seekbar)).getProgress());
	}

	@Test
	public void companionAppStartsWhenInstalledElseTheDialogOpensTheStore() throws Exception {
		OMGQuotesMainActivity activity = showFirstAnimalFact();
		// Without the companion installed, the success item opens a dialog whose positive button
		// views the store address from market_motivationalquotes.
		shadowOf(activity).clickMenuItem(R.id.success);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install Motivational Quotes!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getString(R.string.market_motivationalquotes), store.getDataString());

		// With checkActivities on, an intent no installed activity resolves cannot start, so the
		// same button shows the Play Store toast instead.
		shadowOf(activity.getApplication()).checkActivities(true); // no store app can open it
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Is Android Play Store Installed?", ShadowToast.getTextOfLatestToast());

		shadowOf(activity.getApplication()).checkActivities(false);
		// Once a package with the companion's name is installed, the same menu item starts the
		// companion directly, using the component class, action and category from string
		// resources.
		PackageInfo companion = new PackageInfo();
		companion.packageName = activity.getString(R.string.component_scheduler_motivational);
		shadowOf(activity.getPackageManager()).installPackage(companion);
		shadowOf(activity).clickMenuItem(R.id.success);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.component_class_scheduler_motivational), started.getComponent().getClassName());
		assertEquals(activity.getString(R.string.sms_motivational_action), started.getAction());
		assertTrue(started.hasCategory(activity.getString(R.string.sms_motivational_category)));
	}

	@Test
	public void factListRatesTheAppAndOffersTheCompanion() throws Exception {
		OMGQuotesMainActivity activity = launch();
		tap(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.rate);
		// The rate item in the fact list opens the store page of this app's own package.
		assertEquals("market://details?id=com.briravik.omgfacts", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.success);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(activity.getString(R.string.market_motivationalquotes), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
