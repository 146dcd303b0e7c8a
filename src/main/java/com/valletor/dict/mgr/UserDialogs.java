/*
 * Decides, per message id, whether a one-off dialog is due and shows it when it is. Each public
 * entry point forwards to showUserMessage, which keeps four preferences keyed by the id: the
 * version code seen last, a "don't show again" flag, a launch counter and the time of the first
 * counted call. A new version code resets all four. The dialog appears once both the launch
 * threshold and the day delay are met, and closing it stores the checkbox state as the new flag.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnerix.ApplicationVersion;
import com.selnerix.Intents;
import com.selnerix.Out;
import com.selnerix.PreferencesHelper;

public class UserDialogs {

	/**
	 * Returns true only when the dialog was actually shown. A non-empty rateUrl makes the positive
	 * button open that address in a browser.
	 */
	public static boolean UDM_Main_Rate (final Activity a, final int layoutId, final int layout_root, final String id, //
			final String title, final String text, //
			final int launchesUntilPrompt, final int daysUntilPrompt, //
			final String rateUrl, //
			final String btnPositive, final String btnNegative) {

		return showUserMessage(a, layoutId, layout_root, id, title, text, //
				launchesUntilPrompt, daysUntilPrompt, rateUrl, btnPositive, btnNegative);
	}

	/**
	 * Passes no URL or button texts, so the dialog gets a single "Ok" button that only closes it.
	 */
	public static boolean UDM_Main_WhatsNew (final Activity a, final int layoutId, final int layout_root, final String id, //
			final String title, final String text, //
			final int launchesUntilPrompt, final int daysUntilPrompt) {

		return showUserMessage(a, layoutId, layout_root, id, title, text, //
				launchesUntilPrompt, daysUntilPrompt, null, null, null);
	}

	public static boolean UDM_Does_Not_Work (final Activity a, final int layoutId, final int layout_root, final String id, //
	final String title, final String text, //
	final int launchesUntilPrompt, final int daysUntilPrompt, //
	final String rateUrl, //
	final String btnPositive, final String btnNegative) {

		return showUserMessage(a, layoutId, layout_root, id, title, text, //
				launchesUntilPrompt, daysUntilPrompt, rateUrl, btnPositive, btnNegative);
	}
	
	public static boolean UDM_Import_More_Dictionaries (final Activity a, final int layoutId, final int layout_root, final String id, //
			final String title, final String text, //
			final int launchesUntilPrompt, final int daysUntilPrompt, //
			final String rateUrl, //
			final String btnPositive, final String btnNegative) {

		return showUserMessage(a, layoutId, layout_root, id, title, text, //
				launchesUntilPrompt, daysUntilPrompt, rateUrl, btnPositive, btnNegative);
	}

	/**
	 * The id namespaces every preference key, so messages with different ids are counted and
	 * suppressed independently. When the message is not due, this returns false before any view is
	 * inflated.
	 */
	private static boolean showUserMessage (//
			final Activity a, //
			final int layoutId, //
			final int layout_root, //
			final String id, //
			final String title, //
			final String text, //
			final int launchesUntilPrompt, final int daysUntilPrompt, //
			final String rateUrl, //
			final String btnPositive, //
			final String btnNegative) {
		Boolean show = true;
		final PreferencesHelper p = new PreferencesHelper(a);

		final int currentVersion = ApplicationVersion.getVersionCode(a);
		final String PREFVERSION = id + "_version";
		final String PREFDONTSHOW = id + "_dont_show";
		final String PREFLAUNCHCOUNT = id + "_launch_count";
		String PREFDATEFIRSTLAUNCH = id + "_date_firstlaunch";
		// -1 marks a version never recorded; it can't match a real version code, so the first call
		// takes the reset branch.
		int prefVersion = p.getInt(PREFVERSION, -1);
		String dontShowAgain = p.get(PREFDONTSHOW, "");
		String dbg = "";
		try {
			// The flag is stored as the text of a boolean. The empty string written on reset
			// parses as false, so the message becomes eligible again.
			boolean dontShow = Boolean.valueOf(dontShowAgain);
			dbg = " versionCode=" + currentVersion + " dont_show=" + dontShow + " version=" + prefVersion;
			if (prefVersion == currentVersion) // en cas de mise à jour
			{
				if (dontShow) // pas affiché si on ne veu pas
				{
					show = false;
					dbg = "Will not show " + id + " because of version/dont show." + dbg;
				}
			} else {
				// Reached on first use and after an app update. Because the flag, counter and
				// first-launch time start over, a message turned off with the checkbox comes back
				// for the new version.
				p.setPreferenceInt(PREFVERSION, currentVersion); // on enregistre la nouvelle version
				p.setPreference(PREFDONTSHOW, ""); // on reset l'affichage
				p.setPreferenceLong(PREFLAUNCHCOUNT, 0); // on reset le compteur
				p.setPreferenceLong(PREFDATEFIRSTLAUNCH, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();  
			reset(p, PREFVERSION); // this should not happen, otherwise we will never see this message
			reset(p, PREFDONTSHOW);
			show = false;
		}

		if (show) {
			// The counter only grows while the flag does not suppress the message, so a message
			// the user turned off stops counting launches.
			long launch_count = p.getLong(PREFLAUNCHCOUNT, 0) + 1; // on incremente le compteur
			p.setPreferenceLong(PREFLAUNCHCOUNT, launch_count);

			Long date_firstLaunch = p.getLong(PREFDATEFIRSTLAUNCH, 0);
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis(); // si c'etait la premiere fois, on met la date
				p.setPreferenceLong(PREFDATEFIRSTLAUNCH, date_firstLaunch);
			}

			long now = System.currentTimeMillis();
			// Converts days to milliseconds: 3 days is 3 × 86,400,000 = 259,200,000 ms after the
			// first counted call. The 1000L makes the product a long.
			long date_firstLaunch_plus_daysUntilPrompt = date_firstLaunch + (daysUntilPrompt * 1000L * 60 * 60 * 24);

			// Both thresholds must hold. With launchesUntilPrompt 3 and daysUntilPrompt 0, the
			// first two calls are suppressed with counts 1 and 2, and the third shows the dialog.
			if (launch_count >= launchesUntilPrompt) {
				if (now < date_firstLaunch_plus_daysUntilPrompt) {
					show = false;
					dbg = dbg + " Will not show message because of date_firstLaunch_plus_daysUntilPrompt.";
				}
			} else {
				dbg = dbg + " Will not show message because of launch_count";
				show = false;
			}

			dbg = dbg + " launch_count = " + launch_count + " launchesUntilPrompt = " + launchesUntilPrompt //
					+ " now = " + now //
					+ " date_firstLaunch_plus_daysUntilPrompt = " + date_firstLaunch_plus_daysUntilPrompt;
		}

		Out.d(show ? ("Will show message."+dbg) : dbg);

		if (!show) {// bypass function
			return false;
		}

		final LayoutInflater inflater = a.getLayoutInflater();
		// The layout must contain the checkbox and tip views looked up below.
		View layout = inflater.inflate(layoutId, (ViewGroup) a.findViewById(layout_root));
		// find the CheckBox
		final CheckBox cbxDoNotShowAgain = (CheckBox) layout.findViewById(R.id.cbxDoNotShowAgain);
		final TextView tvAlertTip = (TextView) layout.findViewById(R.id.tv_alert_tip);
		tvAlertTip.setAutoLinkMask(Linkify.ALL);
		tvAlertTip.setLinksClickable(true);
		tvAlertTip.setText(text);

		final AlertDialog dialog = ThemeUtil.createAlertDialog(a);
		dialog.setView(layout);
		dialog.setTitle(title);
		dialog.setCancelable(true);

		// A custom positive label is used only together with a rate URL. Without a URL the label
		// is "Ok", whatever btnPositive holds.
		String btpositive = "Ok";
		if (rateUrl == null || rateUrl.equals("")) {
			btpositive = "Ok";

		} else {
			if (btnPositive == null || btnPositive.equals("")) {
				btpositive = "Ok";
			} else {
				btpositive = btnPositive;
			}
		}

		dialog.setIcon(R.mipmap.ic_launcher_round);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, btpositive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null or empty URL makes the button a plain close. If starting the browser
				// fails, the error is printed and the dialog still closes.
				if (rateUrl == null || rateUrl.equals("")) {
					// nothing
				} else {
					try {
						a.startActivity(Intents.getBrowsable(rateUrl));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				dialog.dismiss();
			}
		});
		if (!(btnNegative == null || btnNegative.equals(""))) {
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, btnNegative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		// Both listeners write the flag, so the checkbox state is saved whether the dialog is
		// closed by a button, a back press or a tap outside.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setDontShowPreference(cbxDoNotShowAgain, p, id);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) { // Also for back press
				setDontShowPreference(cbxDoNotShowAgain, p, id);
			}
		});

		dialog.show();
		return show;
	}

	/**
	 * Writes "true" or "false" under the same key that showUserMessage reads on the next call.
	 */
	private static void setDontShowPreference (CheckBox cbxDoNotShowAgain, PreferencesHelper p, String id) {
		p.setPreference(id + "_dont_show", cbxDoNotShowAgain.isChecked() + "");
	}

	private static void reset (PreferencesHelper p, String prefId) {
		p.setPreference(prefId, "");
	}
}
