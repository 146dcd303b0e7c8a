/*
 * Checks the start screen and the app-wide dialogs under Robolectric. It covers the enable-IME
 * reminder, the buttons, icons and menu that open other screens, the delete-all question, text
 * handed in by ACTION_PROCESS_TEXT, the preference that toggles a component alias, the tip shown
 * by Clean and Export, and the rate prompt. Dialogs are judged through latestAlert, so each check
 * looks only at the newest one. Screens are judged through the intents each activity queued, read
 * one at a time with started.
 */
package com.valletor.dict.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

public class MainTest extends AppTestBase {

	/**
	 * True only when the newest dialog is open and its title is exactly this text; an older dialog
	 * that is still showing is not looked at.
	 */
	private static boolean alertShowing(String title) {
		AlertDialog d = latestAlert();
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
	}

	/**
	 * Idling the main looper lets what the click posted, such as closing the dialog or opening the
	 * next one, finish before the caller checks.
	 */
	private static void answer(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the short class name, such as ".Edit", for an intent naming a component, the action
	 * otherwise, and null when none is queued; each call takes one intent off the queue.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
	}

	@Test
	public void startShowsNameButtonsAndImeReminderWhileImeNotEnabled() {
		enableInputMethod(false);
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Main main = c.get();
		assertEquals("UDM 1.0", main.getTitle().toString());
		int[] ids = {R.id.btnEdit, R.id.btnImport, R.id.btnExport, R.id.btnClean, R.id.btnDelete};
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			Button b = main.findViewById(ids[i]);
			assertTrue(b.isShown());
			texts[i] = b.getText().toString();
		}
		assertEquals(Arrays.asList("Edit words", "Import", "Export", "Clean duplicates", "Delete all words"),
				Arrays.asList(texts));

		// Shown because the input method was marked as not enabled before Main started.
		assertTrue(alertShowing("Enable UDM"));
		answer(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// Yes opens the system input method settings.
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(main));
		// The reminder is checked again on resume, so returning with the method still disabled
		// shows it again.
		c.pause().resume();
		assertTrue("still not enabled: shown again", alertShowing("Enable UDM"));

		enableInputMethod(true);
		c.pause().resume();
		assertFalse(alertShowing("Enable UDM"));
		// An unchanged count of shown dialogs proves a fresh Main shows nothing once the method is
		// enabled.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void buttonsIconsAndMenuOpenTheirScreens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int[] ids = {R.id.btnEdit, R.id.btnImport, R.id.btnExport, R.id.btnClean, R.id.ivAbout, R.id.ivPreferences};
		// Screens are listed in the same order as the ids above.
		String[] screens = {".Edit", ".ImportSource", ".Export", ".Clean", ".About", ".Preferences"};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i], started(main));
		}
		Menu menu = shadowOf(main).getOptionsMenu();
		// True means the item was handled; started then shows which screen it opened.
		assertTrue(menu.performIdentifierAction(R.id.MENU_ITEM_PREFERENCES, 0));
		assertEquals(".Preferences", started(main));
		assertTrue(menu.performIdentifierAction(R.id.MENU_ITEM_ABOUT, 0));
		assertEquals(".About", started(main));
	}

	@Test
	public void deleteAllRemovesEveryWordOnYesOnly() {
		addWord("alpha", null, "en");
		addWord("beta", "b", "de");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View delete = main.findViewById(R.id.btnDelete);

		delete.performClick();
		assertTrue(alertShowing("Delete all words"));
		// No keeps both words and closes the question.
		answer(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, words().size());
		assertFalse(latestAlert().isShowing());

		delete.performClick();
		AlertDialog question = latestAlert();
		answer(question, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), words());
		// Yes deletes everything and opens a second dialog with the result, not the question
		// again.
		assertTrue(latestAlert() != question && latestAlert().isShowing());
		assertEquals("All words were deleted.", shadowOf(latestAlert()).getMessage().toString());
	}

	/**
	 * Without text the intent has no EXTRA_PROCESS_TEXT extra, and Main then starts nothing.
	 */
	private static Intent processText(CharSequence text) {
		Intent i = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
		return text == null ? i : i.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
	}

	@Test
	public void processTextOpensEditWithTheText() {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class, processText("Selected")).setup();
		Intent edit = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(".Edit", edit.getComponent().getShortClassName());
		assertEquals("Selected", edit.getStringExtra("PROCESS_TEXT"));

		// newIntent reaches the Main already running, so text is handled there as well as at
		// start.
		c.newIntent(processText("Again"));
		assertEquals("Again", shadowOf(c.get()).getNextStartedActivity().getStringExtra("PROCESS_TEXT"));
		c.newIntent(processText(null));
		c.newIntent(new Intent(Intent.ACTION_MAIN));
		// One null check covers both intents, since any activity started by either would still be
		// on the queue.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void processTextSwitchEnablesOrDisablesTheAlias() {
		String key = app.getString(R.string.pref_PROCESS_TEXT_key);
		// The alias's enabled state follows the preference each time Main is set up.
		ComponentName alias = new ComponentName(app, app.getPackageName() + ".DexAlias");
		PackageManager pm = app.getPackageManager();

		Robolectric.buildActivity(Main.class).setup();
		assertEquals("on by default", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
		// commit writes at once, so the next Main reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, false).commit();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
	}

	@Test
	public void doesNotWorkTipShowsOnEveryStartUntilTicked() {
		String title = "Does not work on some devices";
		// Closing the tip twice without ticking the box brings it back on each start of Clean.
		for (int start = 0; start < 2; start++) {
			Robolectric.buildActivity(Clean.class).setup();
			assertTrue(alertShowing(title));
			answer(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		}
		// Export shows the same tip, and ticking it there silences it for Clean as well as Export.
		Robolectric.buildActivity(Export.class).setup();
		assertTrue(alertShowing(title));
		((CheckBox) latestAlert().findViewById(R.id.cbxDoNotShowAgain)).setChecked(true);
		answer(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(Clean.class).setup();
		Robolectric.buildActivity(Export.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Every call sets up a new Main, which counts as one launch.
	 */
	private boolean rateShownOnLaunch() {
		Robolectric.buildActivity(Main.class).setup();
		return alertShowing("Rate UDM");
	}

	/**
	 * UserDialogs is instrumented so that the System.currentTimeMillis() it reads follows
	 * Robolectric's clock.
	 */
	@Test
	@Config(instrumentedPackages = "com.valletor.dict.mgr.UserDialogs")
	public void ratePromptWaitsForFiveLaunchesAndThreeDays() {
		assertFalse(rateShownOnLaunch());
		// Launch 1 is done; the next launches fall on day 3.
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		for (int launch = 2; launch <= 4; launch++)
			assertFalse("launch " + launch, rateShownOnLaunch());
		// Only the fifth launch, three days after the first, shows the prompt.
		assertTrue("launch 5, day 3", rateShownOnLaunch());
		assertEquals("Rate", latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		answer(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

		// Clearing the preferences forgets the launch count and the first launch time, so the next
		// launch counts as the first at the current clock.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		assertFalse(rateShownOnLaunch());
		// One minute short of three days, launches 2 to 5 still get no prompt, so five launches
		// alone are not enough.
		ShadowSystemClock.advanceBy(Duration.ofDays(3).minusMinutes(1));
		for (int launch = 2; launch <= 5; launch++)
			assertFalse("launch " + launch + ", before day 3", rateShownOnLaunch());
	}
}
