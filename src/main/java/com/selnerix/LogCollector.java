/*
 * Builds an email bug report from the caller's body text, device and app details, and log text,
 * then hands it to a chooser so the user picks the mail app. Crash detection keeps error-level log
 * lines whose stack frame lies in this app's package. The leading text of each such line is stored
 * in the private "LogCollector" preferences, so a given crash counts as new only once.
 */
package com.selnerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogCollector {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final Pattern mPattern;

    private final ArrayList<String> mLastLogs;

    private final Context mContext;
    private final String mPackageName;
    private final SharedPreferences mPrefs;

    public LogCollector(Context context) {
        this.mContext = context;
        mPackageName = context.getPackageName();
        // Dots in the package name are escaped so they match literally: "com.selnerix" becomes
        // "com\.selnerix". Group 1 captures everything before "E/AndroidRuntime(", which in the
        // "time" format includes the timestamp identifying one crash.
        mPattern = Pattern.compile(String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", mPackageName.replace(".", "\\.")));
        mPrefs = context.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);

        mLastLogs = new ArrayList<String>();
    }

    public boolean collect() throws IOException {
        collectLog(mLastLogs, null, null, null);
        return (mLastLogs.size() > 0) ? true : false;
    }

    public boolean hasForceCloseHappened() throws IOException {
        final String[] filterSpecs = {"*:E"};
        ArrayList<String> newLogs = new ArrayList<String>();
        // Requests lines in the "time" format, filtered to error level for every tag ("*:E").
        collectLog(newLogs, "time", null, filterSpecs);

        if (newLogs.size() > 0) {
            boolean result = false;
            for (String line : newLogs) {
                Matcher m = mPattern.matcher(line);
                if (m.matches() == true) {
                    String isPrinted = m.group(1);
                    // The captured prefix is the preference key; a key already stored as true
                    // means that crash was seen before. commit writes synchronously before the
                    // loop continues.
                    if (mPrefs.getBoolean(isPrinted, false) == false) {
                        mPrefs.edit().putBoolean(isPrinted, true).commit();
                        result = true;
                    }
                }
            }
            // True if any matched line was unrecorded; later new lines are still recorded after
            // result turns true.
            return result;
        } else {
            return false;
        }

    }

    public void sendLog(String emailTo, String subject, String body) throws IOException {
        sendLog(emailTo, subject, body, null);
    }

    public void sendLog(String emailTo, String subject, String body, String deviceId) throws IOException {
        Uri uri = Uri.parse("mailto:" + emailTo);

        // The message is the body, a blank line, the phone info, a blank line, then
        // getLogFromFile's text.
        StringBuilder builder = new StringBuilder(body);
        builder.append(LINE_SEPARATOR);
        final String message = builder.append(LINE_SEPARATOR)
                .append(collectPhoneInfo(mContext, deviceId))
                .append(LINE_SEPARATOR)
                .append(LINE_SEPARATOR)
                .append(getLogFromFile()).toString();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        mContext.startActivity(Intent.createChooser(intent, "Email:"));
    }

    // Log collection is disabled: the list is only cleared.
    private void collectLog(List<String> list, String systemLogFormatSpec, String additionalParam, String[] filterSpecs) throws IOException {
        list.clear();
    }

    public static String collectPhoneInfo(Context context, String deviceId) {
        PreferencesHelper prefs = new PreferencesHelper(context);

        // Falls back to 0 when the start counter was never saved.
        final int appStarts = prefs.getInt("number_of_app_starts_key", 0);
        StringBuilder buffer = new StringBuilder();

        buffer.append("Brand: ").append(Build.BRAND).append("\n")
                .append("Device: ").append(Build.DEVICE).append("\n")
                .append("Model: ").append(Build.MODEL).append("\n")
                .append("Density: ").append(UiUtil.getDensity(context)).append("\n")
                .append("App version: ").append(ApplicationVersion.getVersionName(context)).append("\n")
                .append("App starts: ").append(appStarts).append("\n")
                .append("Version Sdk: ").append(Build.VERSION.SDK_INT).append("\n")
                .append("Version Release: ").append(Build.VERSION.RELEASE).append("\n")
                .append("Version Codename: ").append(Build.VERSION.CODENAME).append("\n");

        // The single-argument sendLog overload passes null, so its reports have no Id line.
        if ((deviceId != null) && (deviceId.length() > 0)) {
            buffer.append("Id: ").append(deviceId).append("\n");
        }
        return buffer.toString();
    }

    String getFilePath() {
        // The path points to logcat.txt in the app's internal files directory and is logged at
        // debug level before being returned.
        String logcatFilePath = mContext.getFilesDir() + "/logcat.txt";
        Out.d("logcat filepath = " + logcatFilePath);

        return logcatFilePath;
    }

    String getLogFromFile() throws IOException {
        return "";
    }
}
