/*
 * Tests the Export screen. Each test seeds words and picks a target, either a typed path or a
 * document returned from the picker, then a language choice and a file format. It then presses
 * Start and checks the final dialog message and the written file's UTF-8 text. browse answers the
 * picker with a content URI that the document provider maps back to a temporary file, so the test
 * can read the written file.
 */
package com.valletor.dict.mgr;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Locale;

import host.DocumentProvider;

public class ExportTest extends AppTestBase {
	/**
	 * Gives each test a fresh folder that is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Answers Browse with the document the user creates in the picker.
	 */
	private static void browse(Activity a, File document) {
		a.findViewById(R.id.btnBrowsePath).performClick();
		// Takes the pending picker request; receiveResult needs its intent to send the reply back
		// to the screen.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(documentUri(document)));
		// The picked URI string replaces the text of the path field.
		assertEquals(documentUri(document).toString(), ((EditText) a.findViewById(R.id.etSourceTXT)).getText().toString());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), UTF_8);
	}

	@Test
	public void exportsCurrentLanguageAsUdmToTypedPath() throws Exception {
		String current = Locale.getDefault().toString();
		addWord("hello", "hi", current);
		addWord("apple", null, current);
		addWord("bonjour", null, "fr_FR");
		addWord("zed", null, "");
		Export a = startClosingTip(Export.class);
		// The parent folder new does not exist yet; the export creates it.
		File f = new File(tmp.getRoot(), "new/words.txt");
		type(a, R.id.etSourceTXT, f.getPath());
		a.findViewById(R.id.rbCulture_Current).performClick();

		// Only hello and apple are in the current language. The first format writes words sorted
		// and adds "||shortcut:" plus the shortcut only when one exists.
		assertEquals("2 words were exported.", run(a));
		assertEquals("apple\nhello||shortcut:hi\n", read(f));
	}

	@Test
	public void exportsCustomLanguageAsGboardToBrowsedDocument() throws Exception {
		addWord("salut", null, "fr_FR");
		addWord("bonjour", "bj", "fr_FR");
		addWord("hello", "hi", Locale.getDefault().toString());
		Export a = startClosingTip(Export.class);
		File f = new File(tmp.getRoot(), "udm words.txt");
		browse(a, f);
		type(a, R.id.etCulture_Custom, "fr_FR");
		a.findViewById(R.id.rbCulture_Custom).performClick();
		a.findViewById(R.id.rbExportFileFormatGboard).performClick();

		assertEquals("2 words were exported.", run(a));
		// Writes a version header, then one line per word: shortcut, word and locale split by
		// tabs, with a dash in place of the locale's underscore. The missing shortcut stays blank,
		// and bonjour sorts before salut.
		assertEquals("# Gboard Dictionary version:1\nbj\tbonjour\tfr-FR\n\tsalut\tfr-FR\n", read(f));
		// the custom language is offered again next time
		assertEquals("fr_FR", ((EditText) startClosingTip(Export.class).findViewById(R.id.etCulture_Custom)).getText().toString());
	}

	/**
	 * "All languages" (the default choice) means the words stored without a language; an empty
	 * path falls back to wordlist.txt in the storage root.
	 */
	@Test
	public void allLanguagesTakesWordsWithoutLanguage() throws Exception {
		addWord("hello", "hi", Locale.getDefault().toString());
		Export a = startClosingTip(Export.class);
		File f = new File(tmp.getRoot(), "words.txt");
		type(a, R.id.etSourceTXT, f.getPath());
		// No word has an empty language, so nothing is written and the file is never created.
		assertEquals("There are no words to export.", run(a));
		assertFalse(f.exists());

		addWord("zed", "z", "");
		addWord("abc", null, "");
		// A blank path falls back to wordlist.txt in the external storage root, and that path is
		// written back into the field.
		type(a, R.id.etSourceTXT, " ");
		a.findViewById(R.id.rbExportFileFormatGboard).performClick();
		assertEquals("2 words were exported.", run(a));
		File fallback = new File(Environment.getExternalStorageDirectory(), "wordlist.txt");
		assertEquals(fallback.getPath(), ((EditText) a.findViewById(R.id.etSourceTXT)).getText().toString());
		// Words without a language end in an empty locale field; abc sorts before zed.
		assertEquals("# Gboard Dictionary version:1\n\tabc\t\nz\tzed\t\n", read(fallback));
	}

	/**
	 * The document provider, held up in opening the document until the test lets it go on.
	 */
	public static class SlowDocuments extends DocumentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Holds the worker inside openFile, before anything is written, until Stop is pressed.
			holdWorker();
			return super.openFile(uri, mode);
		}
	}

	@Test
	public void stopEndsExportToPickedDocument() throws Exception {
		Robolectric.setupContentProvider(SlowDocuments.class, "host.documents");
		addWord("hello", null, "");
		addWord("world", null, "");
		Export a = startClosingTip(Export.class);
		browse(a, new File(tmp.getRoot(), "out.txt"));
		// Only the stop message is checked, not the document's content.
		assertEquals("The export was stopped.", runAndStop(a));
	}
}
