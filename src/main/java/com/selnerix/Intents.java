package com.selnerix;

import android.content.Intent;
import android.net.Uri;

public final class Intents {

	/**
	 * An intent that opens url in a browser or in the app that handles its scheme.
	 */
	public static Intent getBrowsable(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		return intent;
	}
}
