/*
 * Builds user-facing UserException messages from string resources, shows them in an alert that
 * offers to mail a log, and prepares that mail with app and device details. The message factories
 * share one static buffer: each resets it, appends resource texts joined by spaces, then fills
 * placeholders with MessageFormat. Argument 0 is the file name or "", and argument 1 is the
 * exception text. The send-log path runs from sendLogToDeveloper into sendLog, which appends
 * collectPhoneInfo and starts an email chooser.
 */
package com.valletor.dict.mgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import com.selnerix.ApplicationVersion;
import com.selnerix.Out;
import com.selnerix.PreferencesHelper;
import com.selnerix.UiUtil;
import com.selnerix.UserException;

import java.io.IOException;
import java.text.MessageFormat;

public final class UEB {
	private static final String LINE_SEPARATOR =
			System.getProperty("line.separator");

	/**
	 * Every factory shares this buffer; each one resets it first and reads it before returning, so
	 * a message never carries parts of a previous one.
	 */
	private static final StringBuilder sb=new StringBuilder(500);

	public static UserException ex_database_file_cannot_be_opened(String file_name, SQLiteException ex, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_database_file_cannot_be_opened));
		add(c.getResources().getString(R.string.error_the_system_reported_the_folowing_exception));
		
		String s = sb.toString();
		// MessageFormat treats single quotes in the pattern as quoting, so the resource texts used
		// here must write an apostrophe as two quotes.
		s = MessageFormat.format(s, file_name, ex.toString());
		return new UserException(s, R.string.error_url_database_file_cannot_be_opened);
	}

	public static UserException ex_database_file_integrity_fail(String file_name, SQLiteException ex, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_database_file_integrity_fail));
		add(c.getResources().getString(R.string.error_the_system_reported_the_folowing_exception));
		
		String s = sb.toString();
		s = MessageFormat.format(s, file_name, ex.toString());
		return new UserException(s, R.string.error_url_database_file_integrity_fail);
	}

	public static UserException ex_txt_file_does_not_exist(String file_name, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_txt_file_does_not_exist));
		
		String s = sb.toString();
		s = MessageFormat.format(s, file_name);
		return new UserException(s);
	}


	public static UserException ex_txt_file_cannot_create_file(String file_name, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_txt_file_cannot_create_file));
		
		String s = sb.toString();
		s = MessageFormat.format(s, file_name);
		return new UserException(s);
	}

    public static UserException ex_unexpected(Exception ex, Context c) {
        resetSb();
        add(c.getResources().getString(R.string.error_the_system_reported_the_folowing_exception));
        
        String s = sb.toString();
        // No file is involved, so argument 0 is "" and the exception text fills argument 1.
        s = MessageFormat.format(s, "", ex.toString());
        return new UserException(true, s, R.string.error_url_unexpected, ex);
    }

	public static UserException ex_unexpected_sql(SQLException ex, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_unexpected_sql));
		add(c.getResources().getString(R.string.error_the_system_reported_the_folowing_exception));
		
		String s = sb.toString();
		s = MessageFormat.format(s, "", ex.toString());
		return new UserException(s, R.string.error_url_unexpected_sql);
	}

	public static UserException ex_voice_search(Exception ex, Context c) {
		resetSb();
		add(c.getResources().getString(R.string.ex_voice_search));
		
		// add inserts a space first, so the exception text follows " \n" after the resource
		// message. No MessageFormat step is applied to this message.
		add("\n" + ex.toString());
		
		return new UserException(false, sb.toString(), R.string.ex_voice_search_url, ex);
	}
	
	
	/**
	 * Opens an email chooser with app and device info addressed to the developer.
	 *
	 * @param c Context
	 */
	public static void sendLogToDeveloper(final Context c, Exception ue) {
		// Any failure while building or launching the mail, such as no activity able to handle it,
		// is caught and shown as an error dialog with only a Cancel button.
		try {
			String  email   = "developer@mail.example";
			String  subject = "UDM - " + ApplicationVersion.getVersionName(c) + " - " + ApplicationVersion.getVersionCode(c);
			String  body    = subject + "\n\n" + c.getResources().getString(R.string.logcat_preface);

			if (ue != null) {
				// The exception's toString, not just its message, is appended after the preface.
				body = body + "\n\n" + ue;
			}

			sendLog(c, email, subject, body);
		}
		catch (Exception ex) {
			AlertDialog ad = ThemeUtil
					.createAlertDialog(c);
			ad.setMessage("Could not send log to developer. Exception is: " + ex);
			ad.setIconAttribute(android.R.attr.alertDialogIcon);
			ad.setTitle(c.getResources().getString(R.string.error_dialog_title));		
			ad.setButton(DialogInterface.BUTTON_NEGATIVE, c.getResources().getString(R.string.global_dialog_cancel), (DialogInterface.OnClickListener)null);
			ad.show();
		}
	}

	public static void sendLog(final Context c, String email, String subject, String body)
			throws IOException {
		sendLog(c, email, subject, body, null);
	}

	public static void sendLog(final Context c, String email, String subject, String body, String id)
			throws IOException {
		String uri = "mailto:" + email;

		// The body ends up as the caller's text, a blank line, the device report and two more
		// separators, using the platform line separator.
		body = body + LINE_SEPARATOR;

		String phone_info = collectPhoneInfo(c, id);

		body = body + LINE_SEPARATOR + phone_info + LINE_SEPARATOR + LINE_SEPARATOR;

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse(uri));
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		sendIntent.setType("text/plain");
		
		// The chooser lets the user pick the mail app; startActivity throws if nothing can handle
		// the intent, which sendLogToDeveloper catches.
		c.startActivity(Intent.createChooser(sendIntent, "Email:"));
	}

	/**
	 * Uses a local StringBuilder rather than the shared buffer, so it does not disturb factory
	 * output. The "Id:" line appears only for a non-empty id, and the app-start count defaults to
	 * 0.
	 */
	public static String collectPhoneInfo(Context c, String id) {
		PreferencesHelper ph = new PreferencesHelper(c);
		
		int target_sdk_version = c.getApplicationInfo().targetSdkVersion;
		
		StringBuilder sb = new StringBuilder();

		sb.append("Brand: ");
		sb.append(Build.BRAND);
		sb.append("\n");
		sb.append("Device: ");
		sb.append(Build.DEVICE);
		sb.append("\n");
		sb.append("Model: ");
		sb.append(Build.MODEL);
		sb.append("\n");
		sb.append("Density: ");
		sb.append(UiUtil.getDensity(c));
		sb.append("\n");
		sb.append("App Version: ");
		sb.append(ApplicationVersion.getVersionName(c));
		sb.append("\n");
		sb.append("App Target Sdk Version: ");
		sb.append(target_sdk_version);
		sb.append("\n");
		sb.append("App Starts: ");
		sb.append(ph.getInt("number_of_app_starts_key", 0));
		sb.append("\n");
		sb.append("Os Version Sdk: ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("\n");
		sb.append("Os Version Release: ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append("Os Version Codename: ");
		sb.append(Build.VERSION.CODENAME);
		sb.append("\n");
		
		if (id != null && id.length() > 0) {
			sb.append("Id: ");
			sb.append(id);
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Shows an alert with the exception's message and a button to send a log to the developer.
	 *
	 * @param e
	 * @param c
	 */
	public static void showUserException(final UserException e, final Context c) {
		AlertDialog ad =  ThemeUtil
				.createAlertDialog(c);

		String ex_to_string = e.toString();
		String text = e.getMessage();
		
		// The storage-access hint is added when the exception text mentions Security,
		// FileNotFoundException, IllegalArgumentException or EACCES, or contains "permission" or
		// "path" in any case. For example, "java.io.FileNotFoundException: /x (EACCES)" matches
		// twice but adds the hint once.
		if (ex_to_string != null &&
			      (ex_to_string.contains("Security") || ex_to_string.contains("FileNotFoundException") || 
			       ex_to_string.contains("IllegalArgumentException") || ex_to_string.contains("EACCES") ||
			       ex_to_string.toLowerCase().contains("permission") || ex_to_string.toLowerCase().contains("path"))) {

			text += "\n\n" + c.getString(R.string.ex_sdcard_access);
		}
		ad.setMessage(text);
		ad.setIconAttribute(android.R.attr.alertDialogIcon);
		ad.setTitle(c.getResources().getString(R.string.error_dialog_title));
		
		Out.d("showUserException msg=" + e.getMessage() + " getResourceIdForLink=" + e.getResourceIdForLink() + ".");

		ad.setButton(DialogInterface.BUTTON_NEGATIVE, c.getResources().getString(R.string.global_dialog_cancel), (DialogInterface.OnClickListener)null);

		final boolean isUnexpectedException = e.isUnexpectedException;
		
		// The positive button mails the full exception through sendLogToDeveloper; the negative
		// button has no listener and only closes the dialog.
		ad.setButton(DialogInterface.BUTTON_POSITIVE, c.getResources().getString(R.string.global_dialog_send_log_to_developer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendLogToDeveloper(c, e);
            }
        });

		ad.show();
	}

	private static void add(String s) {
		// A space is inserted only between parts, so add("A") followed by add("B") gives "A B".
		if( sb.length() > 0 )
			sb.append(" ");
		sb.append(s);
	}

	private static void resetSb() {
		sb.setLength(0);
	}
}
