/*
 * Seeds the user dictionary through addWord, opens the Clean screen and closes its tip, picks a
 * language choice and presses Start through run or runAndStop. Each test then compares the final
 * dialog message and the rows that words() reads back.
 */
package com.valletor.dict.mgr;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import host.UserDictionaryProvider;

public class CleanTest extends AppTestBase {
	@Test
	public void removesDuplicatesOfChosenLanguage() throws Exception {
		String current = Locale.getDefault().toString();
		for (int i = 0; i < 3; i++)
			addWord("hello", "hi", current);
		addWord("hello", null, current);
		addWord("world", null, current);
		addWord("world", null, current);
		// different words whose keys share a hash code
		addWord("Aa", null, current);
		addWord("BB", null, current);
		// These copies are in fr_FR or have an empty locale, so they fall outside the current
		// language and stay; words() lists the empty locale as null.
		for (String other : new String[] {"fr_FR", "fr_FR", "", ""})
			addWord("hello", "hi", other);
		Clean a = startClosingTip(Clean.class);
		a.findViewById(R.id.rbCulture_Current).performClick();

		// The three "hello|hi" copies keep one and the two "world" copies keep one, so 2 + 1 = 3
		// are deleted. "hello" without a shortcut counts as a different entry, and "Aa" and "BB"
		// are not merged.
		assertEquals("3 duplicate words were deleted.", run(a));
		List<String> left = new ArrayList<>(Arrays.asList("hello|hi|" + current, "hello|null|" + current,
				"world|null|" + current, "Aa|null|" + current, "BB|null|" + current, "hello|hi|fr_FR", "hello|hi|fr_FR", "hello|hi|null", "hello|hi|null"));
		Collections.sort(left);
		assertEquals(left, words());
	}

	/**
	 * A custom language without duplicates, then "all languages", which means the words stored
	 * without a language: there are none.
	 */
	@Test
	public void saysWhenThereIsNothingToClean() throws Exception {
		addWord("bonjour", null, "fr_FR");
		addWord("bonjour", "bj", "fr_FR");
		addWord("hello", null, Locale.getDefault().toString());
		Clean a = startClosingTip(Clean.class);
		((EditText) a.findViewById(R.id.etCulture_Custom)).setText("fr_FR");
		a.findViewById(R.id.rbCulture_Custom).performClick();
		// In fr_FR, bonjour with a shortcut and bonjour without one count as different, so nothing
		// is deleted.
		assertEquals("No duplicate words were found.", run(a));

		a.findViewById(R.id.rbCulture_All).performClick();
		// None of the three words has an empty language, so "all" finds nothing.
		assertEquals("There are no words to clean.", run(a));
		assertEquals(3, words().size());
		// the custom language is offered again next time
		assertEquals("fr_FR", ((EditText) startClosingTip(Clean.class).findViewById(R.id.etCulture_Custom)).getText().toString());
	}

	/**
	 * The user dictionary, held up in each query until the test lets it go on.
	 */
	public static class SlowWords extends UserDictionaryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Blocks the worker inside its query until runAndStop has pressed Stop.
			holdWorker();
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void stopEndsClean() throws Exception {
		Robolectric.setupContentProvider(SlowWords.class, "user_dictionary");
		addWord("hello", null, "");
		addWord("hello", null, "");
		Clean a = startClosingTip(Clean.class);
		// Stop arrives before any delete, so both duplicates are still there afterwards.
		assertEquals("The clean was stopped.", runAndStop(a));
		assertEquals(Arrays.asList("hello|null|null", "hello|null|null"), words());
	}
}
