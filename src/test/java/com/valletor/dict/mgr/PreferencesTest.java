/*
 * Checks that the font preferences change text. choose taps rows and dialog entries on the
 * Preferences screen as a user would, and other screens are then built so their text sizes and
 * typefaces can be compared. fontFor calls PrefDynamic.setFont directly for single size and family
 * values. Sizes are compared in pixels after converting sp with the test display metrics.
 */
package com.valletor.dict.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnerix.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PreferencesTest extends AppTestBase {

	/**
	 * Pixel size of an sp value under the test display metrics, the same conversion a TextView
	 * applies to a size set in sp.
	 */
	private float sp(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
	}

	/** Taps the preference's row and the entry in its dialog, as the user does; returns the summary. */
	private static String choose(Preferences screen, int keyId, String entry) {
		ListPreference pref = (ListPreference) screen.findPreference(screen.getString(keyId));
		ListView lv = screen.getListView();
		ListAdapter a = lv.getAdapter();
		int row = 0;
		// Rows are matched by identity, so the index counts every item the adapter holds, headers
		// included.
		while (a.getItem(row) != pref)
			row++;
		shadowOf(lv).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the entry by the position of its label in the entries; idling after each click
		// lets the dialog open and the new value be saved.
		shadowOf(latestAlert()).clickOnItem(Arrays.asList(pref.getEntries()).indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(pref.getSummary());
	}

	@Test
	public void chosenFontsShowInSummaryScreensAndListRows() throws InterruptedException {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		// Before any choice the size summary reads Default.
		assertEquals("Default", String.valueOf(screen.findPreference(screen.getString(R.string.font_size_key)).getSummary()));
		assertEquals("20", choose(screen, R.string.font_size_key, "20"));
		assertEquals("Serif", choose(screen, R.string.font_family_key, "Serif"));
		assertEquals("18", choose(screen, R.string.font_size_key_list, "18"));
		assertEquals("Monospace", choose(screen, R.string.font_family_key_list, "Monospace"));

		// Both screens take their description font from the first two choices, 20 and Serif.
		for (Class<? extends Activity> cls : Arrays.asList(Export.class, Clean.class)) {
			TextView tv = Robolectric.buildActivity(cls).setup().get().findViewById(R.id.tvDescription);
			assertEquals(sp(20), tv.getTextSize(), 0.01);
			assertSame(Typeface.SERIF, tv.getTypeface());
		}

		addWord("apple", "ap", "en_US");
		ListView list = Robolectric.buildActivity(Edit.class).setup().get().findViewById(R.id.ListView01);
		// Rows are filled later, so the test waits for the first one.
		waitFor(() -> list.getChildCount() > 0);
		TextView word = list.getChildAt(0).findViewById(R.id.tvEditWordsWord);
		TextView shortcut = list.getChildAt(0).findViewById(R.id.tvEditWordsShortcut);
		assertEquals("apple", word.getText().toString());
		assertEquals(sp(18), word.getTextSize(), 0.01);
		assertSame(Typeface.MONOSPACE, word.getTypeface());
		// The shortcut gets its own smaller size but the same list family.
		assertEquals(sp(14), shortcut.getTextSize(), 0.01);
		assertSame(Typeface.MONOSPACE, shortcut.getTypeface());
	}

	private TextView fontFor(String size, String family) {
		PreferencesHelper p = new PreferencesHelper(app);
		p.setPreference(R.string.font_size_key, size);
		p.setPreference(R.string.font_family_key, family);
		TextView tv = new TextView(app);
		// Starting from 7 px bold shows whether setFont changed the size or the typeface.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 7);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		PrefDynamic.setFont(tv, p);
		return tv;
	}

	@Test
	public void defaultOrBlankSizeLeavesSizeAndNumberSetsSp() {
		// Default, blank, spaces-only and padded Default are all read as no size, so the 7 px
		// stays.
		for (String size : new String[] {"Default", "", "  ", " Default "})
			assertEquals(size, 7, fontFor(size, "").getTextSize(), 0.01);
		assertEquals(sp(16), fontFor("16", "").getTextSize(), 0.01);
	}

	@Test
	public void eachFamilyNameMapsToItsTypeface() {
		assertSame(Typeface.DEFAULT, fontFor("", "Default").getTypeface());
		assertSame(Typeface.MONOSPACE, fontFor("", "Monospace").getTypeface());
		assertSame(Typeface.SANS_SERIF, fontFor("", "Sans Serif").getTypeface());
		assertSame(Typeface.SERIF, fontFor("", "Serif").getTypeface());
		// An empty or unknown family leaves the bold typeface as it was.
		assertSame(Typeface.DEFAULT_BOLD, fontFor("", "").getTypeface());
		assertSame(Typeface.DEFAULT_BOLD, fontFor("", "Cursive").getTypeface());
	}
}
