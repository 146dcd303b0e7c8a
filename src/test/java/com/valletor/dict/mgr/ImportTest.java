/*
 * Drives the import flow end to end under Robolectric. Each test sets the source, language and
 * format on the ImportSource screen and presses Start. It then builds the Import activity from the
 * intent ImportSource started for result, presses Start there, and compares the final alert
 * message and the stored words. Words come back from words() as "word|shortcut|locale" strings,
 * with null for a missing part.
 */
package com.valletor.dict.mgr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

public class ImportTest extends AppTestBase {
	/**
	 * The Import activity built by the latest start call; tests that need its views or the
	 * activities it started read it after start returns.
	 */
	private Import imp;

	private ImportSource source() {
		return Robolectric.buildActivity(ImportSource.class).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Puts the path in the box and picks the external text source, then returns the same screen so
	 * the call can feed run or start directly.
	 */
	private static ImportSource typed(ImportSource s, String path) {
		((EditText) s.findViewById(R.id.etSourceTXT)).setText(path);
		click(s, R.id.rbSource_External_TXT);
		return s;
	}

	/**
	 * Start on ImportSource opens Import with its choices; the first time, its tip gets "do not
	 * show again" ticked and is closed; Start there runs the import.
	 */
	private void start(ImportSource s) {
		// Closes any alert left from an earlier run, so that when Import shows no tip the check
		// below sees a dialog that is not showing and clicks nothing.
		if (latestAlert() != null)
			latestAlert().dismiss();
		click(s, R.id.btnToggleStart);
		// Import is built from the exact intent ImportSource passed for result, so it receives the
		// chosen source, language and format.
		imp = Robolectric.buildActivity(Import.class, shadowOf(s).getNextStartedActivityForResult().intent)
				.setup().get();
		shadowOf(s).getNextStartedActivity(); // the same intent, on the list of all started ones
		AlertDialog tip = latestAlert();
		CheckBox box = tip == null ? null : tip.findViewById(R.id.cbxDoNotShowAgain);
		if (box != null && tip.isShowing()) {
			box.setChecked(true);
			tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		click(imp, R.id.btnToggleStart);
	}

	private String run(ImportSource s) throws InterruptedException {
		start(s);
		return alertMessageAfterWork();
	}

	private File file(String name, String text) throws Exception {
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void importsBundledListWithCustomLanguage() throws Exception {
		ImportSource s = source();
		((Spinner) s.findViewById(R.id.dbSourceFiles)).setSelection(4); // English 800, words.en.txt
		click(s, R.id.rbCulture_Custom);
		((EditText) s.findViewById(R.id.etCulture_Custom)).setText("en_GB");

		// The custom code is stored as typed, so every word gets en_GB as its locale, and the
		// bundled list gives no shortcuts.
		assertEquals("8 words were imported.", run(s));
		assertEquals(asList("bread|null|en_GB", "friend|null|en_GB", "house|null|en_GB", "morning|null|en_GB",
				"river|null|en_GB", "tree|null|en_GB", "water|null|en_GB", "window|null|en_GB"), words());
	}

	@Test
	public void importsTextFileByPathAndByBrowse() throws Exception {
		// UDM by typed path, all languages: comments and blank lines skipped, spaces trimmed,
		// CRLF endings and a last line without a line break read.
		File udm = file("udm.txt", "# a comment\r\n  alpha||shortcut:al  \r\n\r\n \t \nbeta");
		// No format button is clicked, so the default UDM format applies; "  alpha||shortcut:al  "
		// is trimmed and read as word alpha with shortcut al.
		run(typed(source(), udm.getPath()));
		assertEquals(asList("alpha|al|null", "beta|null|null"), words());

		// Gboard picked through Browse, current language; a word without a shortcut starts with TAB.
		File gboard = file("gboard.txt", "# Gboard Dictionary version:1\nsc\tgamma\ten-US\n\tdelta\ten-US\n");
		ImportSource s = source();
		click(s, R.id.btnBrowsePath);
		IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		// The picker result carries the document URI, which ImportSource writes into the path box
		// as text and for which it selects the external source.
		shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(documentUri(gboard)));
		assertEquals(documentUri(gboard).toString(), ((EditText) s.findViewById(R.id.etSourceTXT)).getText().toString());
		assertTrue(((RadioButton) s.findViewById(R.id.rbSource_External_TXT)).isChecked());
		click(s, R.id.rbCulture_Current);
		click(s, R.id.rbInputFileFormatGboard);
		// The count covers this run only, while the word list below still holds the two words of
		// the first run as well.
		assertEquals("2 words were imported.", run(s));
		// The en-US written in the Gboard file is stored as en_US, and the first column, sc,
		// becomes gamma's shortcut.
		assertEquals(asList("alpha|al|null", "beta|null|null", "delta|null|en_US", "gamma|sc|en_US"), words());
	}

	@Test
	public void gboardFileAsUdmFailsAndEmptyFileHasNoWords() throws Exception {
		File gboard = file("gboard.txt", "# Gboard Dictionary version:1\nsc\tgamma\ten-US\n");
		String message = run(typed(source(), gboard.getPath()));
		// The default UDM format was kept for a file with a Gboard header, so the import fails
		// with an error dialog instead of reading it.
		assertTrue(message, message.contains("it is in Gboard format and you selected UDM"));
		assertEquals(app.getString(R.string.error_dialog_title), shadowOf(latestAlert()).getTitle().toString());

		assertEquals("There are no words to import.", run(typed(source(), file("empty.txt", "\n \n").getPath())));
		assertEquals("There are no words to import.", run(typed(source(), file("comment.txt", "# only a comment\n").getPath())));
		assertEquals(Collections.emptyList(), words());
	}

	@Test
	public void stopEndsRunningImport() throws Exception {
		// A named pipe: the import reads what the test writes and waits for more until it closes.
		File pipe = new File(app.getFilesDir(), "pipe");
		// Needs a mkfifo command on the machine running the tests; exit code 0 means the pipe was
		// made.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		// On Linux, opening the pipe for reading and writing does not wait for a reader, and
		// keeping it open keeps the import waiting for more lines.
		try (RandomAccessFile w = new RandomAccessFile(pipe, "rw")) {
			w.write("alpha\n".getBytes(StandardCharsets.UTF_8));
			start(typed(source(), pipe.getPath()));
			TextView progress = imp.findViewById(R.id.tvProgress);
			// Progress text appears once alpha has been read, so Stop is pressed while the import
			// is still running.
			waitFor(() -> progress.length() > 0);
			assertEquals(app.getString(R.string.global_stop), ((TextView) imp.findViewById(R.id.btnToggleStart)).getText());
			click(imp, R.id.btnToggleStart);
			// Written after Stop. Closing the pipe at the end of the block ends the reader's wait,
			// and the empty word list shows that even alpha was not kept.
			w.write("beta\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("The import was stopped.", alertMessageAfterWork());
		assertEquals(Collections.emptyList(), words());
	}

	@Test
	public void errorDialogSendsLog() throws Exception {
		String missing = new File(app.getFilesDir(), "missing.txt").getPath();
		String message = run(typed(source(), missing));
		// The message carries the exception text with the path and the storage-access hint.
		assertTrue(message, message.contains("FileNotFoundException: " + missing));
		assertTrue(message, message.contains(app.getString(R.string.ex_sdcard_access)));

		// The positive button sends the log; idling the main looper runs what the click posted
		// before the started activity is read.
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(imp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent, whose text holds the same error.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("FileNotFoundException: " + missing));
	}
}
