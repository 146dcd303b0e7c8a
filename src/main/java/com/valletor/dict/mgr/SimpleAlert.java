/*
 * Shows a themed alert dialog with a message, given either as text or as a string resource, and
 * one Ok button that dismisses it.
 */
package com.valletor.dict.mgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class SimpleAlert {
	public static void showAlert(Context c, int strId) {
		showAlert(c, c.getResources().getString(strId));
	}

	public static void showAlert(Context c, String text) {
		AlertDialog ad = ThemeUtil.createAlertDialog(c);

		ad.setMessage(text);

		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ad.dismiss();
			}
		});

		ad.show();
	}
}
