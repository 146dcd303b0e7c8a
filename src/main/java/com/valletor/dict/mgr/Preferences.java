/*
 * Shows a preference screen loaded from an XML resource and keeps the summaries of four list
 * preferences equal to their stored values. All four are refreshed when the screen is created, and
 * one of them whenever its key changes. Separate static helpers read and write import and export
 * file paths, per-task culture strings and a language selection position in the default shared
 * preferences, each writing through commit. The path helpers use a default file under external
 * storage when no usable path is given or stored, and they store that default too.
 */
package com.valletor.dict.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
/**
 * A wrapper class for application preferences.
 *
 */
public final class Preferences extends ActivityPreferenceBaseUDM {

  /**
   * Called with the key of a changed preference. The two if chains are independent, so the plain
   * font keys and the list font keys are checked separately, and at most one summary from each
   * pair is refreshed. A key matching none of the four leaves every summary unchanged.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals(getResources().getText(R.string.font_family_key))) {
      setFontFamilySummary();
    } else if (key.equals(getResources().getText(R.string.font_size_key))) {
      setFontSizeSummary();
    }

    if (key.equals(getResources().getText(R.string.font_family_key_list))) {
      setFontFamilySummaryList();
    } else if (key.equals(getResources().getText(R.string.font_size_key_list))) {
      setFontSizeSummaryList();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen must be inflated before fillDynamicPref, because each summary setter looks its
    // preference up on this screen.
    addPreferencesFromResource(R.xml.preferences);

    fillDynamicPref();
  }

  /**
   * Reads the stored font family value, or "" when nothing is stored, and shows it as the summary.
   * The key must name a ListPreference on the screen, otherwise the lookup or the cast fails. The
   * three setters below follow the same steps for their own keys.
   */
  protected void setFontFamilySummary() {
    SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();

    String s = sharedPref.getString(getResources().getString(R.string.font_family_key), "");

    ListPreference listPref = (ListPreference) getPreference(R.string.font_family_key);
    listPref.setSummary(s);
  }

  protected void setFontSizeSummary() {
    SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();

    String s = sharedPref.getString(getResources().getString(R.string.font_size_key), "");

    ListPreference listPref = (ListPreference) getPreference(R.string.font_size_key);
    listPref.setSummary(s);
  }

  protected void setFontFamilySummaryList() {
    SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();

    String s = sharedPref.getString(getResources().getString(R.string.font_family_key_list), "");

    ListPreference listPref = (ListPreference) getPreference(R.string.font_family_key_list);
    listPref.setSummary(s);
  }

  protected void setFontSizeSummaryList() {
    SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();

    String s = sharedPref.getString(getResources().getString(R.string.font_size_key_list), "");

    ListPreference listPref = (ListPreference) getPreference(R.string.font_size_key_list);
    listPref.setSummary(s);
  }

  /**
   * Sets all four summaries from stored values so they are correct when the screen first appears,
   * before any change event arrives.
   */
  void fillDynamicPref() {
    setFontSizeSummary();
    setFontFamilySummary();

    setFontSizeSummaryList();
    setFontFamilySummaryList();
  }

  /**
   * Save path to the txt file used to import.
   * 
   * @param c
   * @param path
   * @return The path used to save user preference.
   */
  static public String saveImportPath(Context c, String path) {
    return saveImportExportPath(c, path, true);
  }

  /**
   * Save path to the txt file used to export.
   * 
   * @param c
   * @param path
   * @return The path used to save user preference.
   */
  static public String saveExportPath(Context c, String path) {
    return saveImportExportPath(c, path, false);
  }

  /**
   * @return The path that was saved, the default location if the given path was empty.
   */
  static private String saveImportExportPath(Context c, String path, Boolean isImport) {
    // The flag only chooses the key; import and export share the same default path and storage
    // logic.
    int keyId = isImport ? R.string.import_location_key : R.string.export_location_key;

	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
    
    // A null, empty or whitespace-only path such as "  " is replaced by wordlist.txt in the
    // external storage root before saving, so a blank value is never stored here.
    if( path==null || path.trim().equals("") )
    {
    	path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wordlist.txt";
    }
    
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(c.getResources().getString(keyId), path);
    // commit writes synchronously, so a following getImportPath or getExportPath reads the new
    // value.
    editor.commit();

    return path;
  }

  /**
   * @return The default location for import txt file.
   */
  static public String getImportPath(Context c) {
    return getImportExportPath(c, true);
  }

  /**
   * @return The default location for export txt file.
   */
  static public String getExportPath(Context c) {
    return getImportExportPath(c, false);
  }

  /**
   * Reads the stored path and, when it is missing or blank, writes the external storage default
   * back before returning it. As a result, the first read of an empty key also fills that key.
   */
  static private String getImportExportPath(Context c, Boolean isImport) {
    int keyId = isImport ? R.string.import_location_key : R.string.export_location_key;

	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
	String path = sp.getString(c.getResources().getString(keyId), "");
    
    if( path==null || path.trim().equals("") )
    {
    	path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wordlist.txt";
    }
    
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(c.getResources().getString(keyId), path);
    editor.commit();

    return path;
  }

  static public String getCultureCustomForExport(Context c) {
    return getString(c, R.string.export_culture_custom_key);
  }

  static public String getCultureCustomForImport(Context c) {
    return getString(c, R.string.import_culture_custom_key);
  }

  static public String getCultureCustomForClean(Context c) {
    return getString(c, R.string.clean_culture_custom_key);
  }

  static public String getCultureCustomForEdit(Context c) {
    return getString(c, R.string.edit_culture_custom_key);
  }

  /**
   * Returns 0 when no position has been stored, through the getInt default.
   */
  static public int getCurrentLanguageSelection(Context c) {
    return getInt(c, R.string.edit_culture_current_language_selection_key);
  }

  static public void setCultureCustomForExport(Context c, String culture) {
    setString(c, R.string.export_culture_custom_key, culture);
  }

  static public void setCultureCustomForImport(Context c, String culture) {
    setString(c, R.string.import_culture_custom_key, culture);
  }

  static public void setCultureCustomForClean(Context c, String culture) {
    setString(c, R.string.clean_culture_custom_key, culture);
  }

  static public void setCultureCustomForEdit(Context c, String culture) {
    setString(c, R.string.edit_culture_custom_key, culture);
  }

  static public void setCurrentLanguageSelection(Context c, int position) {
    setInt(c, R.string.edit_culture_current_language_selection_key, position);
  }

  /**
   * A missing key yields "", so callers cannot tell an unset culture from one stored as an empty
   * string.
   */
  static private String getString(Context c, int keyId) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

    return sp.getString(c.getResources().getString(keyId), "");
  }

  static private void setString(Context c, int keyId, String value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

    SharedPreferences.Editor editor = sp.edit();
    editor.putString(c.getResources().getString(keyId), value);
    editor.commit();
  }

  private static int getInt(Context c, int keyId) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

    return sp.getInt(c.getResources().getString(keyId), 0);
  }

  private static void setInt(Context c, int keyId, int value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

    SharedPreferences.Editor editor = sp.edit();
    editor.putInt(c.getResources().getString(keyId), value);
    editor.commit();
  }

  /**
   * Looks the preference up on this screen by the resource text of keyId; findPreference returns
   * null when no preference here has that key.
   */
  Preference getPreference(int keyId) {
    return getPreferenceScreen().findPreference(getResources().getText(keyId));
  }
}
