package com.selnerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the same store the preference screen uses. The
 * int overloads take a string resource whose text is the key.
 */
public class PreferencesHelper {
	private final Context context;
	private final SharedPreferences prefs;

	public PreferencesHelper(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * null when the key is unset.
	 */
	public String get(int keyId) {
		return get(keyId, null);
	}

	public String get(int keyId, String defValue) {
		return get(context.getString(keyId), defValue);
	}

	public String get(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setPreference(int keyId, String value) {
		setPreference(context.getString(keyId), value);
	}

	public void setPreference(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void setPreferenceInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void setPreferenceLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}
}
