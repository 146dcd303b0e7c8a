/*
 * Runs a word export on a background thread and reports its progress in this activity. onCreate
 * fills the path, culture and format controls from saved preferences. It also wires the start/stop
 * button and a document picker that creates the target file. Pressing the button saves the path
 * and custom culture, then starts runOperation on a new thread, which builds an ExportManager,
 * registers this activity as its observer and calls exportWords; a second press, or finish, raises
 * the manager's stopThread flag. The manager's Progress updates arrive through update and are
 * handed to handler, which rewrites the status text and the window progress bar on the handler's
 * thread.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.Out;
import com.selnerix.Progress;
import com.selnerix.UserException;
import com.valletor.dict.mgr.managers.ExportManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements OnClickListener for the single start/stop button and Observer to receive Progress
 * objects from the running ExportManager.
 */
public final class Export extends ActivityBaseUDM implements View.OnClickListener, Observer
{
    private EditText etSourceTxt;
    private EditText etCulture_Custom;
    private RadioButton rbCultureCurrent;
    private RadioButton rbCultureCustom;
    private RadioButton rbExportFileFormatUDM;
    private TextView tvProgress;
    private Button btnToggleStart;
    /**
     * True from the click that starts an export until the runnable posted by runOperation's
     * finally block clears it; a click while true requests a stop instead of starting a second
     * thread.
     */
    private boolean isStarted;
    /**
     * Assigned on the worker thread by runOperation and set back to null in its finally block, so
     * it is null whenever no export is running; finish and onClick check for null before touching
     * it.
     */
    private ExportManager exportManager;
    /**
     * Holds this activity so the anonymous classes and lambdas below can use it as a Context.
     */
    private Context context;

    @Override
    public void finish() {
        // Raising the stop flag before super.finish asks a running export to end when the activity
        // closes; with no export running the manager is null and only the activity finishes.
        Out.d("onFinish");
        if (exportManager != null) {
            try {
                exportManager.stopThread = true;
            }
            catch (Exception ex) {
                Out.ex(ex);
            }
        }
        super.finish();
    }

    public void onClick(View view) {
        etSourceTxt = findViewById(R.id.etSourceTXT);
        // saveExportPath stores the typed path and returns a corrected form, which replaces the
        // field text so the user sees what was stored.
        String correctedPath = Preferences.saveExportPath(this, etSourceTxt.getText().toString());
        etSourceTxt.setText(correctedPath);

        // The custom culture text is saved on every click, whether the click starts or stops an
        // export.
        Preferences.setCultureCustomForExport(this, etCulture_Custom.getText().toString());
        if (!isStarted) {
            isStarted = true;
            // Switches the button to its stop label and icon before the worker starts, so the next
            // click reaches the stop branch.
            Import.setButtonForCommandState(this, btnToggleStart, false);
            (new Thread(new Runnable() {
                public void run() {
                    // runOperation blocks for the whole export, so it runs on its own thread
                    // rather than the UI thread.
                    runOperation();
                }})).start();
        }
        else {
            // Stopping only raises the flag; the button and isStarted are reset later by
            // runOperation's finally block once the export returns.
            if (exportManager != null) {
                try {
                    exportManager.stopThread = true;
                }
                catch (Exception ex) {
                    Out.ex(ex);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; it enables the title progress
        // bar that handler later drives.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        context = this;
        setContentView(R.layout.export);
        setTitle(getResources().getString(R.string.mnu_export));
        TextView tvDescription = findViewById(R.id.tvDescription);
        PrefDynamic.setFont(tvDescription, Pref);
        PrefDynamic.setFont((TextView)findViewById(R.id.tvDescription2), Pref);
        PrefDynamic.setFont((TextView)findViewById(R.id.tvCulture), Pref);

        etSourceTxt = findViewById(R.id.etSourceTXT);
        int targetVersion = this.context.getApplicationInfo().targetSdkVersion;
        // the saved export path is preloaded only when running or targeting below Android 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || targetVersion < Build.VERSION_CODES.R) {
            String exportPathLoaded = Preferences.getExportPath(this);
            etSourceTxt.setText(exportPathLoaded);
        }
        // Places the cursor after the last character; with empty text both positions are 0.
        int posEnd = etSourceTxt.getText().length();
        etSourceTxt.setSelection(posEnd, posEnd);

        etCulture_Custom = findViewById(R.id.etCulture_Custom);
        String customSavedCulture = Preferences.getCultureCustomForExport(this);
        etCulture_Custom.setText(customSavedCulture);
        int posEndCulture = etCulture_Custom.getText().length();
        etCulture_Custom.setSelection(posEndCulture, posEndCulture);

        String description = getResources().getString(R.string.export_desc);
        tvDescription.setText(description);
        btnToggleStart = (Button)findViewById(R.id.btnToggleStart);
        btnToggleStart.setOnClickListener(this);
        tvProgress = (TextView)findViewById(R.id.tvProgress);
        PrefDynamic.setFont(tvProgress, Pref);
        tvProgress.setText(null);
        operation_progress1 = getResources().getString(R.string.export_progress1);
        operation_progress2 = getResources().getString(R.string.export_progress2);
        operation_progress3 = getResources().getString(R.string.export_progress3);
        window = getWindow();
        PrefDynamic.setFont((TextView)findViewById(R.id.tvExportFileFormat), Pref);
        this.rbExportFileFormatUDM = (RadioButton)findViewById(R.id.rbExportFileFormatUDM);
        this.rbCultureCurrent = (RadioButton)findViewById(R.id.rbCulture_Current);
        // Appends the default locale to the label, for example " (en_US)", which matches the value
        // runOperation uses when this option is checked.
        this.rbCultureCurrent.setText(rbCultureCurrent.getText() + " (" + Locale.getDefault() + ")");
        this.rbCultureCustom = (RadioButton)findViewById(R.id.rbCulture_Custom);

        Common.ShowDoesNotWorkOnSomeModelsTip(this);

        // hide the soft input of the focused view
        final Activity activity = this;
        ((EditText)findViewById(R.id.etSourceTXT)).postDelayed(new Runnable() {
            public void run() {
                // If no view has focus when the first delay ends nothing is hidden; otherwise a
                // second 50 ms delay passes before the keyboard is closed for that view's window.
                View v = activity.getCurrentFocus();
                if (v == null) {
                    return;
                }
                v.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }, 50);
            }
        }, 50);

        final Button btnBrowsePath = (Button)findViewById(R.id.btnBrowsePath);
        btnBrowsePath.setOnClickListener((final View v) -> {
            try {
                // ACTION_CREATE_DOCUMENT lets the user pick a location and name; the system
                // creates the document and returns its content URI to onActivityResult under
                // REQUEST_CODE_CREATE_DOCUMENT.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                // Global.ImportExportFileName is only the name suggested in the picker; the user
                // can change it.
                intent.putExtra(Intent.EXTRA_TITLE, Global.ImportExportFileName);

                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_CODE_CREATE_DOCUMENT);
            } catch (Exception ex) {
                // A failure to launch the picker, such as no activity handling the intent, is
                // shown as a toast instead of propagating.
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private String getFileNameFromContentUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        // Lowercasing lets the search match both %3A and %3a, and it also lowercases the returned
        // name.
        String fileUriString = uri.toString().toLowerCase();
        final String start = "%3a";
        int startP = fileUriString.lastIndexOf(start);
        if (startP < 0) {
            return fileUriString;
        }
        startP += start.length();
        String fileUriString1 = fileUriString.substring(startP);
        try {
            fileUriString1 = URLDecoder.decode(fileUriString1, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            // If decoding fails, the still-encoded tail is returned.
            Out.ex(ex);
        }
        return fileUriString1;
    }

    /**
     * Identifies the create-document request when its result comes back in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_DOCUMENT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker or any other request code leaves the path field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CREATE_DOCUMENT) {
                Uri uri = resultData.getData();
                if (uri == null) {
                    return;
                }
                // The field receives the full content URI string, which onClick later passes to
                // saveExportPath.
                etSourceTxt.setText(uri.toString());
                int posEnd = etSourceTxt.getText().length();
                etSourceTxt.setSelection(posEnd, posEnd);
                // hide the soft input
                etSourceTxt.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSourceTxt.getWindowToken(), 0);
                    }
                }, 50);

                // The toast shows the decoded, lowercased name taken from the URI rather than the
                // full URI.
                String fileName = getFileNameFromContentUri(uri);
                Toast.makeText(context, "'" + fileName + "' empty file created!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the whole document as text with the platform default charset, appending lines without
     * their terminators, so two lines a and b yield "ab". Both streams are closed by
     * try-with-resources; on any failure a toast shows the exception and the text read so far,
     * possibly empty, is returned.
     */
    public static String readTextFromUri(Context context, Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return stringBuilder.toString();
    }

    /**
     * Called from handler when the finished code arrives; MessageFormat substitutes count into the
     * resource text's placeholder with locale digit grouping, so 1500 may appear as 1,500.
     */
    private void showFinishedSuccessful(int count) {
        final AlertDialog dialog = ThemeUtil.createAlertDialog(context);
        dialog.setMessage(MessageFormat.format(getResources().getString(R.string.export_success_alert_text), count));
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(getResources().getString(R.string.export_success_alert_title));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface listener, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called by ExportManager on the worker thread; wrapping arg in a Message hands it to handler
     * so view changes happen on the handler's thread. The what value is never read, since
     * handleMessage only casts obj to Progress.
     */
    public void update(Observable o, Object arg) {
        Message msg = Message.obtain(handler, Integer.MIN_VALUE, arg);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread started by onClick and returns only when exportWords ends by
     * completion, stop or exception.
     */
    private void runOperation() {
        exportManager = new ExportManager(this);
        exportManager.stopThread = false;
        exportManager.databaseFlatFilePath = Pref.get(R.string.export_location_key);
        // A checked current option yields Locale.getDefault().toString(), a checked custom option
        // yields the typed text, and neither checked yields an empty string.
        String culture = ((rbCultureCurrent.isChecked())? Locale.getDefault().toString() : (rbCultureCustom.isChecked())? ((EditText)findViewById(R.id.etCulture_Custom)).getText().toString() : "");

        // view current export file format (UDM or Gboard)
        String exportFileFormat = (rbExportFileFormatUDM.isChecked())? FileFormat.UDM : FileFormat.Gboard;

        // 'exportCurrentCulture' "" = Export all languages, != "" export only current language
        exportManager.exportCurrentCulture = culture;

        // 'exportFileFormat' may be "UDM" or "Gboard" format
        exportManager.exportFileFormat = exportFileFormat;
        // From here on update receives every Progress this manager reports during the run.
        exportManager.addObserver(this);
        try {
            exportManager.exportWords();
        }
        catch (final UserException ex) {
            // Errors are shown through handler.post because this method runs off the UI thread and
            // dialogs must be shown on it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UEB.showUserException(ex, context);
                }
            });
        }
        catch (Exception ex) {
            Out.ex(ex);
            // Unexpected exceptions are logged and wrapped in a UserException, so the user sees
            // the same kind of dialog as for expected errors.
            final UserException ex_unexpected = UEB.ex_unexpected(ex, context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UEB.showUserException(ex_unexpected, context);
                }
            });
        }
        finally {
            // The finally block runs on every exit path: it detaches the observer, clears the
            // manager so finish and onClick stop signalling it, and posts the button and isStarted
            // reset to the handler thread.
            exportManager.deleteObservers();
            exportManager = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Import.setButtonForCommandState(context, btnToggleStart, true);
                    isStarted = false;
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity; update and runOperation both route UI
     * work through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Progress params = (Progress)msg.obj;
            String text;
            // 13: in progress, 12: finished, 9000000: interrupted, 10: no words to export
            switch (params.what) {
                case 13:
                    text = operation_progress1 + " " + params.index + " " + operation_progress2 + " " + params.count + " " + operation_progress3 + "...";
                    break;

                // The finished text omits the trailing ellipsis used while in progress and also
                // opens the success dialog with the final count.
                case 12:
                    text = operation_progress1 + " " + params.index + " " + operation_progress2 + " " + params.count + " " + operation_progress3;
                    showFinishedSuccessful(params.count);
                    break;

                case Progress.WHAT_THREAD_INTERRUPTED:
                    text = context.getResources().getString(R.string.export_thread_iterrupted);
                    SimpleAlert.showAlert(context, R.string.export_thread_iterrupted);
                    break;

                case 10:
                    text = context.getResources().getString(R.string.export_no_words_to_export);
                    SimpleAlert.showAlert(context, R.string.export_no_words_to_export);
                    break;

                // Any other code throws IllegalStateException on the handler's thread, so the
                // manager may only report the four codes handled here.
                default:
                    Out.d("Unknown Message: " + params);
                    throw new IllegalStateException("Unknown Message: " + params);
            }
            tvProgress.setText(text);

            // The finished and no-words codes first push the bar to its end position.
            if (params.what == 12 || params.what == 10) {
                window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_END);
            }
            // Scales index/count onto the window progress range with integer arithmetic,
            // multiplying before dividing to keep precision; index 25 of count 100 gives 0 + 25 *
            // 10000 / 100 = 2500.
            int progressNew = Window.PROGRESS_START + params.index * (Window.PROGRESS_END - Window.PROGRESS_START) / params.count;
            window.setFeatureInt(Window.FEATURE_PROGRESS, progressNew);
        }
    };

    /**
     * Text fragments loaded in onCreate and joined with index and count, as in "fragment1 25
     * fragment2 100 fragment3".
     */
    private String operation_progress1;
    private String operation_progress2;
    private String operation_progress3;
    /**
     * This activity's window, saved in onCreate so handler can update its progress bar.
     */
    private Window window;
}
