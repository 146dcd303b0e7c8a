/*
 * Holds the preference key recording whether debug information is enabled.
 */
package com.selnerix;

public class DebugInfo {
	public static final String DEBUG_INFO_IS_ENABLED_PREF_KEY = "com.dex.DEBUG_INFO_IS_ENABLED_PREF_KEY";
}
