package com.valletor.dict.mgr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.UserDictionary.Words;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.DocumentProvider;
import host.UserDictionaryProvider;

/**
 * Registers the stand-in providers as the phone would have them, with the app's input method
 * enabled, so that no screen waits on the reminder dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void setUpPhone() {
		Robolectric.setupContentProvider(UserDictionaryProvider.class, "user_dictionary");
		Robolectric.setupContentProvider(DocumentProvider.class, "host.documents");
		app = RuntimeEnvironment.getApplication();
		enableInputMethod(true);
	}

	protected void enableInputMethod(boolean enabled) {
		List<InputMethodInfo> list = new ArrayList<>();
		if (enabled)
			list.add(new InputMethodInfo(app.getPackageName(), DummyInputMethodService.class.getName(), "UDM", null));
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
	}

	protected void addWord(String word, String shortcut, String locale) {
		new SQL(app).addWord(word, shortcut, locale);
	}

	/**
	 * Every word of the user dictionary as "word|shortcut|locale", sorted.
	 */
	protected List<String> words() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(Words.CONTENT_URI,
				new String[] {Words.WORD, Words.SHORTCUT, Words.LOCALE}, null, null, null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		Collections.sort(rows);
		return rows;
	}

	/**
	 * Runs the main looper until the condition holds: worker threads post their results to it.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Opens a screen and closes its "does not work on some models" tip as a user would.
	 */
	protected static <T extends Activity> T startClosingTip(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return a;
	}

	/**
	 * Presses Start, waits until the worker has finished and returns what the last dialog says.
	 */
	protected static String run(Activity a) throws InterruptedException {
		return run(a, null);
	}

	private static CountDownLatch held, resume;

	/**
	 * Called on the worker thread by a stand-in provider of a test: holds the worker there until
	 * runAndStop has pressed Stop.
	 */
	protected static void holdWorker() {
		held.countDown();
		try {
			resume.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Presses Start, then Stop once the worker is held in holdWorker, and returns what the last
	 * dialog says when the worker has finished.
	 */
	protected static String runAndStop(Activity a) throws InterruptedException {
		held = new CountDownLatch(1);
		resume = new CountDownLatch(1);
		return run(a, () -> {
			assertTrue(held.await(20, TimeUnit.SECONDS));
			a.findViewById(R.id.btnToggleStart).performClick();
			resume.countDown();
		});
	}

	private interface Step {
		void run() throws InterruptedException;
	}

	private static String run(Activity a, Step whileRunning) throws InterruptedException {
		Button b = a.findViewById(R.id.btnToggleStart);
		String startLabel = b.getText().toString();
		b.performClick();
		if (whileRunning != null)
			whileRunning.run();
		waitFor(() -> startLabel.equals(b.getText().toString()));
		return shadowOf(latestAlert()).getMessage().toString();
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The message of the latest dialog once it shows text, after the worker has finished.
	 */
	protected static String alertMessageAfterWork() throws InterruptedException {
		waitFor(() -> latestAlert() != null && latestAlert().isShowing()
				&& shadowOf(latestAlert()).getMessage() != null);
		return shadowOf(latestAlert()).getMessage().toString();
	}

	/**
	 * The content:// URI under which the document provider stand-in serves file.
	 */
	protected static Uri documentUri(File file) {
		return new Uri.Builder().scheme("content").authority("host.documents").path(file.getAbsolutePath()).build();
	}
}
