/*
 * Returns the display density scale from the context's resources, the factor that turns dp into
 * pixels.
 */
package com.selnerix;

import android.content.Context;

public final class UiUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
