/*
 * Reads the running package's version name and code from the package manager. Both getters go
 * through getPackageInfo, which logs a failed lookup and returns null; the getters turn that null
 * into an empty name or 0.
 */
package com.selnerix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The manifest's versionName and versionCode of the running app.
 */
public final class ApplicationVersion {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for the basic package info only, and that already holds both version
			// fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Out.ex(e);
			return null;
		}
	}
}
