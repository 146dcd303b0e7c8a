/*
 * Listens to the preference screen's shared preferences only between onResume and onPause.
 * onSharedPreferenceChanged is empty here, so a subclass must override it to react to a change.
 */
package com.selnerix;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

/**
 * Hears changes to the screen's preferences while the screen is resumed.
 */
@SuppressWarnings("deprecation")
public class ActivityPreferenceBase extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration made in onResume, so the listener is never left registered while
		// the screen is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
