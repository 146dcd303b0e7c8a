package com.selnerix;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every screen: Pref is ready once onCreate has run.
 */
public class ActivityBase extends Activity {
	protected PreferencesHelper Pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pref = new PreferencesHelper(this);
	}
}
