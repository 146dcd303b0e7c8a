/*
 * Covers the Edit screen, which lists the user dictionary, filters it, cycles sort orders, and
 * adds, edits and deletes words through dialogs and voice input. Each test seeds rows with addWord
 * and drives views and dialogs by id. It reads back either the shown list through shown or the
 * stored rows through words(). waitFor polls for writes that finish off the main thread.
 */
package com.valletor.dict.mgr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.UserDictionaryProvider;

public class EditTest extends AppTestBase {

	/**
	 * Runs the screen through create, start and resume with the given intent.
	 */
	private Edit start(Intent intent) {
		return Robolectric.buildActivity(Edit.class, intent).setup().get();
	}

	private Edit start() {
		return start(null);
	}

	/** The rows the list shows, as "word|shortcut|language" (a hidden language shows as ""). */
	private static List<String> shown(Edit edit) {
		// Posted list updates are laid out only after the main looper idles, so the rows are read
		// after that.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = edit.findViewById(R.id.ListView01);
		List<String> rows = new ArrayList<>();
		// Reads the laid-out child rows, not the adapter, so this sees only the rows that are on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView language = row.findViewById(R.id.tvEditWordsLanguage);
			rows.add(text(row, R.id.tvEditWordsWord) + "|" + text(row, R.id.tvEditWordsShortcut) + "|"
					+ (language.getVisibility() == View.VISIBLE ? language.getText() : ""));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fills the add dialog and presses OK; radio is the language choice's id, 0 keeps it. */
	private void add(String word, String shortcut, int radio, String custom) {
		// The latest alert is the add dialog that the caller has just opened.
		AlertDialog d = alert();
		((EditText) d.findViewById(R.id.etEditAddWord)).setText(word);
		((EditText) d.findViewById(R.id.etEditShortcut)).setText(shortcut);
		if (radio != 0)
			((RadioButton) d.findViewById(radio)).setChecked(true);
		if (custom != null)
			((EditText) d.findViewById(R.id.etEditCulture_Custom)).setText(custom);
		ok(d);
	}

	@Test
	public void listsWordsAndFiltersOnWordOrShortcut() throws Exception {
		addWord("apple", "a1", "en_US");
		addWord("kiwi", "kap", "");
		addWord("plum", "pl", "de");
		Edit edit = start();
		// The first order puts kiwi, which has no language, ahead of plum (de) and apple (en_US).
		assertEquals(asList("kiwi|kap|", "plum|pl|de", "apple|a1|en_US"), shown(edit));

		edit.etSearchWord.setText("ap");
		// "ap" matches the shortcut "kap" and the word "apple"; plum matches neither.
		assertEquals(asList("kiwi|kap|", "apple|a1|en_US"), shown(edit));

		// The delete button next to the search field clears the filter and deletes no word, so all
		// three rows come back.
		edit.findViewById(R.id.btnDeleteWord).performClick();
		assertEquals("", edit.etSearchWord.getText().toString());
		assertEquals(3, shown(edit).size());
	}

	@Test
	public void sortIconCyclesOrdersAndRemembersThem() {
		addWord("apple", "x", "fr");
		addWord("berry", "x", "en");
		addWord("cherry", "a", "fr");
		Edit edit = start();
		// The screen starts grouped by language and then ordered by word, the same order the
		// fourth click reaches at the end.
		assertEquals(asList("berry|x|en", "apple|x|fr", "cherry|a|fr"), shown(edit));
		View sort = edit.findViewById(R.id.ivOrderBy);

		sort.performClick();
		// Each click moves to the next order and toasts its name: shortcut, shortcut grouped by
		// language, word, then word grouped by language.
		assertEquals("Order by shortcut", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("cherry|a|fr", "apple|x|fr", "berry|x|en"), shown(edit));
		sort.performClick();
		assertEquals("Order by shortcut, group by language", ShadowToast.getTextOfLatestToast());
		// Grouped by language, en comes first; within fr, cherry (a) comes before apple (x).
		assertEquals(asList("berry|x|en", "cherry|a|fr", "apple|x|fr"), shown(edit));
		sort.performClick();
		assertEquals("Order by word", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("apple|x|fr", "berry|x|en", "cherry|a|fr"), shown(edit));

		// A new screen opens in the last chosen order, and its next click carries on the cycle
		// from there.
		Edit again = start();
		assertEquals(asList("apple|x|fr", "berry|x|en", "cherry|a|fr"), shown(again));
		again.findViewById(R.id.ivOrderBy).performClick();
		assertEquals("Order by word, group by language", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("berry|x|en", "apple|x|fr", "cherry|a|fr"), shown(again));
	}

	@Test
	public void addsWordsInCurrentAllOrCustomLanguage() throws Exception {
		Edit edit = start();
		edit.findViewById(R.id.ivAdd).performClick();
		// The shortcut " ap " is stored trimmed as "ap"; radio 0 keeps the language that is
		// already selected.
		add("apple", " ap ", 0, null);
		String current = Locale.getDefault().toString();
		// The add finishes off the main thread, so the list is polled until the row shows.
		waitFor(() -> shown(edit).contains("apple|ap|" + current));
		assertEquals("'apple | ap | " + current + "' added", ShadowToast.getTextOfLatestToast());

		// The menu item opens the same add dialog as the icon.
		shadowOf(edit).clickMenuItem(R.id.MENU_ITEM_EDIT_ADD);
		add("kiwi", "", R.id.rbEditCulture_All, null);
		// "All languages" stores the word with no language, and the empty shortcut comes back as
		// null.
		waitFor(() -> words().contains("kiwi|null|null"));

		edit.findViewById(R.id.ivAdd).performClick();
		add("plum", "pl", R.id.rbEditCulture_Custom, "de_AT");
		waitFor(() -> words().contains("plum|pl|de_AT"));
		waitFor(() -> shown(edit).size() == 3);

		// The language choice is remembered for the next dialog.
		edit.findViewById(R.id.ivAdd).performClick();
		AlertDialog d = alert();
		assertTrue(((RadioButton) d.findViewById(R.id.rbEditCulture_Custom)).isChecked());
		assertEquals("de_AT", ((EditText) d.findViewById(R.id.etEditCulture_Custom)).getText().toString());
	}

	/** The user dictionary, keeping each cursor that it hands out. */
	public static class KeptCursors extends UserDictionaryProvider {
		/**
		 * Static so the test can reach the cursors that the registered instance handed out.
		 */
		static final List<Cursor> given = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			given.add(c);
			return c;
		}
	}

	@Test
	public void addDialogNotesExistingWordAndIgnoresEmptyWord() throws Exception {
		Robolectric.setupContentProvider(KeptCursors.class, "user_dictionary");
		addWord("apple", "", "en_US");
		addWord("apple", "", "");
		Edit edit = start();
		// Drops the cursors used to build the list, so index 0 becomes the add dialog's existence
		// check.
		KeptCursors.given.clear();
		edit.findViewById(R.id.ivAdd).performClick();
		AlertDialog d = alert();
		TextView note = d.findViewById(R.id.tvEditWordAlreadyExists);
		EditText word = d.findViewById(R.id.etEditAddWord);
		assertEquals(View.INVISIBLE, note.getVisibility());
		word.requestFocus();
		word.setText("apple");
		// Moving focus off the word field runs the existence check.
		d.findViewById(R.id.etEditShortcut).requestFocus();
		assertEquals(View.VISIBLE, note.getVisibility());
		// The note names each language holding the word and shows the row without a language as
		// "all".
		assertEquals("Already in the dictionary for: en_US, all", note.getText().toString());
		// The existence check must close the cursor it queried.
		assertTrue(KeptCursors.given.get(0).isClosed());
		word.requestFocus();
		word.setText("pear");
		d.findViewById(R.id.etEditShortcut).requestFocus();
		assertEquals(View.INVISIBLE, note.getVisibility());

		// Pressing OK with an empty word adds nothing.
		word.setText("");
		ok(d);
		edit.findViewById(R.id.ivAdd).performClick();
		// A word made only of spaces is dropped too, together with its shortcut.
		add("  ", "sc", 0, null);
		edit.findViewById(R.id.ivAdd).performClick();
		add("pear", "", 0, null);
		waitFor(() -> words().size() == 3);
		// Neither the empty word nor the blank word was stored, and empty shortcuts are stored as
		// null.
		assertEquals(asList("apple|null|en_US", "apple|null|null", "pear|null|en_US"), words());
	}

	@Test
	public void tappingRowEditsWordAndShortcut() throws Exception {
		addWord("apple", "ap", "en_US");
		addWord("berry", "b", "en_US");
		Edit edit = start();
		ListView list = edit.findViewById(R.id.ListView01);
		shown(edit);
		// performItemClick takes the same path as a real row tap and opens the edit dialog filled
		// from that row.
		tap(list, 0);
		AlertDialog d = alert();
		EditText word = d.findViewById(R.id.etEditEditWord);
		EditText shortcut = d.findViewById(R.id.etEditShortcut);
		assertEquals("apple", word.getText().toString());
		assertEquals("ap", shortcut.getText().toString());
		word.setText("apples");
		// The trailing space is trimmed when the edit is saved.
		shortcut.setText("aps ");
		ok(d);
		waitFor(() -> shown(edit).equals(asList("apples|aps|en_US", "berry|b|en_US")));

		// An empty word changes nothing; an empty shortcut keeps the stored one.
		tap(list, 0);
		((EditText) alert().findViewById(R.id.etEditEditWord)).setText("");
		ok(alert());
		tap(list, 1);
		((EditText) alert().findViewById(R.id.etEditEditWord)).setText("pear");
		((EditText) alert().findViewById(R.id.etEditShortcut)).setText("");
		ok(alert());
		waitFor(() -> shown(edit).contains("pear|b|en_US"));
		// The first row's emptied edit left apples unchanged, and berry became pear while keeping
		// the shortcut b.
		assertEquals(asList("apples|aps|en_US", "pear|b|en_US"), words());
	}

	private static void tap(ListView list, int pos) {
		// Passes the row view, its position and the adapter id, as a click listener would receive
		// them.
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
	}

	@Test
	public void rowDeleteIconDeletesThatWord() throws Exception {
		addWord("apple", "", "en_US");
		addWord("berry", "", "en_US");
		Edit edit = start();
		ListView list = edit.findViewById(R.id.ListView01);
		shown(edit);
		list.getChildAt(0).findViewById(R.id.ivEditWordsWordDelete).performClick();
		assertEquals("'apple' was deleted", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shown(edit).equals(asList("berry||en_US")));
		// The store holds the empty shortcut as null while the list shows it as empty.
		assertEquals(asList("berry|null|en_US"), words());
	}

	@Test
	public void microphoneFillsWordWithFirstResult() {
		// With RECORD_AUDIO granted, the microphone opens a listening dialog instead of asking for
		// the permission.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Edit edit = start();
		edit.findViewById(R.id.ivAdd).performClick();
		AlertDialog d = alert();
		d.findViewById(R.id.btnSpeakWordSouth).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(asList("hello", "yellow")));
		// Delivers two recognition results; only the first fills the word.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		// The result is handled through the main looper, so it is idled first.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("hello", ((EditText) d.findViewById(R.id.etEditAddWord)).getText().toString());
		assertFalse(voice.isShowing());
	}

	@Test
	public void microphoneWithoutPermissionAsksForIt() {
		// With the permission denied, the dialog shows a prompt and the screen requests
		// RECORD_AUDIO.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Edit edit = start();
		edit.findViewById(R.id.ivAdd).performClick();
		alert().findViewById(R.id.btnSpeakWordSouth).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertEquals("Allow the microphone to use voice input.", text(voice.getWindow().getDecorView(), R.id.tvLabel));
		assertEquals(asList(Manifest.permission.RECORD_AUDIO),
				asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void processTextOpensAddDialogWithText() {
		addWord("hello", "", "en_US");
		// An intent with the PROCESS_TEXT extra opens the add dialog at start, filled with that
		// text. Since hello is already stored, the note shows at once.
		start(new Intent(app, Edit.class).putExtra("PROCESS_TEXT", "hello"));
		AlertDialog d = alert();
		assertTrue(d.isShowing());
		assertEquals("hello", ((EditText) d.findViewById(R.id.etEditAddWord)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tvEditWordAlreadyExists).getVisibility());
	}
}
