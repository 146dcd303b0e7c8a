/*
 * Applies the user's font size and font family preferences to a TextView. All three methods share
 * one pattern. setFont reads the general keys, while setFontList and setFontListMinusABit read the
 * list keys, and the last subtracts 4 from the size.
 */
package com.valletor.dict.mgr;

import android.graphics.Typeface;
import android.widget.TextView;

import com.selnerix.PreferencesHelper;

public class PrefDynamic {

	public static void setFont(TextView textView, PreferencesHelper Pref){
		String fontSizeVal = Pref.get(R.string.font_size_key, "");
		// An empty, blank or Default size leaves the current size. Any other value is parsed as an
		// integer and passed to setTextSize, which takes sp; a value that is not an integer makes
		// parseInt throw NumberFormatException.
		if(fontSizeVal != null && !fontSizeVal.trim().equals("") && !fontSizeVal.trim().equals("Default")){
			textView.setTextSize(Integer.parseInt(fontSizeVal));
		}
		String fontFamilyVal = Pref.get(R.string.font_family_key, "");
		if (fontFamilyVal != null
				&& !fontFamilyVal.trim().equals(""))
		{
			Typeface selectedFont = null;
			// Family names must match exactly, case and spaces included; an unrecognised name
			// leaves the typeface as it is.
			if (fontFamilyVal.equals("Default")) {
				selectedFont = Typeface.DEFAULT;
			}else if (fontFamilyVal.equals("Monospace")) {
				selectedFont = Typeface.MONOSPACE;
			}else if (fontFamilyVal.equals("Sans Serif")) {
				selectedFont = Typeface.SANS_SERIF;
			}else if (fontFamilyVal.equals("Serif")) {
				selectedFont = Typeface.SERIF;
			}
			if(selectedFont != null) {
				textView.setTypeface(selectedFont);
			}
		}
	}

	public static void setFontList(TextView textView, PreferencesHelper Pref){
		String fontSizeVal = Pref.get(R.string.font_size_key_list, "");
		if(fontSizeVal != null && !fontSizeVal.trim().equals("") && !fontSizeVal.trim().equals("Default")){
			textView.setTextSize(Integer.parseInt(fontSizeVal));
		}
		// Same size parsing and family mapping as setFont, but read from the list keys.
		String fontFamilyVal = Pref.get(R.string.font_family_key_list, "");
		if (fontFamilyVal != null
				&& !fontFamilyVal.trim().equals(""))
		{
			Typeface selectedFont = null;
			if (fontFamilyVal.equals("Default")) {
				selectedFont = Typeface.DEFAULT;
			}else if (fontFamilyVal.equals("Monospace")) {
				selectedFont = Typeface.MONOSPACE;
			}else if (fontFamilyVal.equals("Sans Serif")) {
				selectedFont = Typeface.SANS_SERIF;
			}else if (fontFamilyVal.equals("Serif")) {
				selectedFont = Typeface.SERIF;
			}
			if(selectedFont != null) {
				textView.setTypeface(selectedFont);
			}
		}
	}

	public static void setFontListMinusABit(TextView textView, PreferencesHelper Pref){
		String fontSizeVal = Pref.get(R.string.font_size_key_list, "");

		if(fontSizeVal != null && !fontSizeVal.trim().equals("") && !fontSizeVal.trim().equals("Default")){
			// A stored size of 18 gives 14 sp.
			textView.setTextSize(Integer.parseInt(fontSizeVal) - 4);
		}
		String fontFamilyVal = Pref.get(R.string.font_family_key_list, "");
		if (fontFamilyVal != null
				&& !fontFamilyVal.trim().equals(""))
		{
			Typeface selectedFont = null;
			if (fontFamilyVal.equals("Default")) {
				selectedFont = Typeface.DEFAULT;
			}else if (fontFamilyVal.equals("Monospace")) {
				selectedFont = Typeface.MONOSPACE;
			}else if (fontFamilyVal.equals("Sans Serif")) {
				selectedFont = Typeface.SANS_SERIF;
			}else if (fontFamilyVal.equals("Serif")) {
				selectedFont = Typeface.SERIF;
			}
			if(selectedFont != null) {
				textView.setTypeface(selectedFont);
			}
		}
	}

}
