/*
 * Runs a word import on a background thread, using the source, language index, culture and file
 * format passed in the launching intent's extras. onCreate reads and displays those extras.
 * Pressing the button starts runOperation on a new thread, which builds an ImportManager,
 * registers this activity as its observer and calls importWords; a second press, or finish, raises
 * the manager's stopThread flag. Progress objects from the manager reach handler through update
 * and drive the status text, the window progress bar and the closing dialogs. The static
 * setButtonForCommandState is also used by the export activity to flip its own start/stop button.
 */
package com.valletor.dict.mgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnerix.Out;
import com.selnerix.Progress;
import com.selnerix.UserException;
import com.valletor.dict.mgr.managers.ImportManager;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements OnClickListener for the start/stop button and Observer to receive Progress objects
 * from the running ImportManager.
 */
public final class Import extends ActivityBaseUDM implements View.OnClickListener, Observer
{
    private TextView tvProgress;

    /**
     * True from the click that starts an import until the runnable posted by the finally block
     * clears it; while it is true a click asks for a stop instead.
     */
    boolean isStarted;
    private Button btnToggleStart;
    /**
     * Non-null only while runOperation is running, since its finally block sets it back to null.
     */
    private ImportManager importManager;
    private String SOURCE;
    /**
     * Stays -1 for the external text source; otherwise it holds the position in
     * Common.array_spinner taken from the extras.
     */
    private int EXTRA_LANGUAGE_ARRAY_INDEX;
    private String EXTRA_CURRENT_CULTURE;
    private String EXTRA_INPUT_FILE_FORMAT;
    private Context context;

    @Override
    public void finish() {
        // Raising the stop flag before super.finish asks a running import to end when the activity
        // closes; with none running only the activity finishes.
        Out.d("onFinish");
        if (importManager != null) {
            try {
                importManager.stopThread = true;
            }
            catch (Exception ex) {
                Out.ex(ex);
            }
        }
        super.finish();
    }

    public void onClick(View view) {
        if (!isStarted) {
            isStarted = true;
            // Switches the button to its stop label and icon before the worker starts, so the next
            // click reaches the stop branch.
            Import.setButtonForCommandState(this, btnToggleStart, false);
            (new Thread(new Runnable() {
                public void run() {
                    // runOperation blocks until importWords returns, so it runs off the UI thread.
                    runOperation();
                }})).start();
        }
        else {
            // Stopping only raises the flag; the button and isStarted are restored once
            // runOperation's finally block posts its reset.
            if (importManager != null) {
                try {
                    importManager.stopThread = true;
                }
                catch (Exception ex) {
                    Out.ex(ex);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView to enable the title progress bar that handler updates.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        context = this;
        setContentView(R.layout.importt);
        setTitle(getResources().getString(R.string.mnu_import));
        TextView tvSource = findViewById(R.id.tvSource);
        PrefDynamic.setFont(tvSource, Pref);

        String sourceText = "";
        // The launching intent must supply these extras, and the culture and source strings must
        // be non-null because equals is called on them.
        Bundle extras = getIntent().getExtras();
        EXTRA_INPUT_FILE_FORMAT = extras.getString(ImportSource.EXTRA_INPUT_FILE_FORMAT);
        PrefDynamic.setFont((TextView)findViewById(R.id.tvInputFileFormatDestinationText), Pref);
        TextView tvInputFileFormatDestinationTextContent = findViewById(R.id.tvInputFileFormatDestinationTextContent);
        PrefDynamic.setFont(tvInputFileFormatDestinationTextContent, Pref);
        tvInputFileFormatDestinationTextContent.setText(EXTRA_INPUT_FILE_FORMAT);

        PrefDynamic.setFont((TextView)findViewById(R.id.tvCultureDestinationText), Pref);

        EXTRA_CURRENT_CULTURE = extras.getString(ImportSource.EXTRA_CURRENT_CULTURE);
        TextView tvCultureDestinationTextContent = findViewById(R.id.tvCultureDestinationTextContent);
        PrefDynamic.setFont(tvCultureDestinationTextContent, Pref);
        // An empty culture string is displayed as "all languages".
        String currentCulture = (EXTRA_CURRENT_CULTURE.equals("")? "all languages" : EXTRA_CURRENT_CULTURE);
        tvCultureDestinationTextContent.setText(currentCulture);

        SOURCE = extras.getString(ImportSource.EXTRA_SOURCE_KEY);
        EXTRA_LANGUAGE_ARRAY_INDEX = -1;
        // For the external text source, the configured import location is inserted into the source
        // text in place of {0}.
        if (SOURCE.equals(ImportSource.SOURCE_EXTERNAL_TXT)) {
            String locationText = Pref.get(R.string.import_location_key);
            sourceText = MessageFormat.format(getResources().getString(R.string.import_source3) + " {0}", locationText);
        }
        else {
            // index of the selected language in the language array
            EXTRA_LANGUAGE_ARRAY_INDEX = extras.getInt(ImportSource.EXTRA_LANGUAGE_ARRAY_INDEX);
            // The index selects the display name from Common.array_spinner and must lie within
            // that array's bounds.
            sourceText = getResources().getString(R.string.import_source1) + "\n" + Common.array_spinner[EXTRA_LANGUAGE_ARRAY_INDEX];
        }
        tvSource.setText(sourceText);
        btnToggleStart = (Button)findViewById(R.id.btnToggleStart);
        btnToggleStart.setOnClickListener(this);
        PrefDynamic.setFont((TextView)findViewById(R.id.tvDescription), Pref);
        PrefDynamic.setFont((TextView)findViewById(R.id.tvWarning), Pref);
        tvProgress = (TextView)findViewById(R.id.tvProgress);
        PrefDynamic.setFont(tvProgress, Pref);
        tvProgress.setText(null);
        operation_progress1 = getResources().getString(R.string.import_progress1);
        operation_progress2 = getResources().getString(R.string.import_progress2);
        operation_progress3 = getResources().getString(R.string.import_progress3);
        operation_progress11 = getResources().getString(R.string.import_progress11);
        operation_progress12 = getResources().getString(R.string.import_progress12);
        operation_progress13 = getResources().getString(R.string.import_progress13);
        window = getWindow();
        Common.ShowDoesNotWorkOnSomeModelsTip(this);
    }

    /**
     * Called by ImportManager on the worker thread; the Message moves arg to handler's thread,
     * where only obj is read as a Progress.
     */
    public void update(Observable o, Object arg) {
        Message msg = Message.obtain(handler, Integer.MIN_VALUE, arg);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread started by onClick; importWords receives the four values read from
     * the extras in onCreate.
     */
    private void runOperation() {
        importManager = new ImportManager(this);
        importManager.stopThread = false;
        importManager.databaseFlatFilePath = Pref.get(R.string.import_location_key);
        importManager.addObserver(this);
        try {
            importManager.importWords(SOURCE, EXTRA_LANGUAGE_ARRAY_INDEX, EXTRA_CURRENT_CULTURE, EXTRA_INPUT_FILE_FORMAT);
        }
        catch (final UserException ex) {
            // Errors are shown through handler.post because dialogs must be created on the UI
            // thread, not this worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UEB.showUserException(ex, context);
                }
            });
        }
        catch (Exception ex) {
            Out.ex(ex);
            // Unexpected exceptions are logged and wrapped in a UserException, so they appear in
            // the same kind of dialog.
            final UserException ex_unexpected = UEB.ex_unexpected(ex, context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UEB.showUserException(ex_unexpected, context);
                }
            });
        }
        finally {
            // Runs on every exit path: it detaches the observer, clears the manager so stop
            // requests no longer reach it, and posts the button and isStarted reset.
            importManager.deleteObservers();
            importManager = null;
            handler.post(new Runnable() {
                public void run() {
                    setButtonForCommandState(context, btnToggleStart, true);
                    isStarted = false;
                }
            });
        }
    }

    /**
     * When isStart is true it shows the start string with the platform play icon; when false it
     * shows the stop string with the platform delete icon. The icon is placed above the text.
     */
    public static void setButtonForCommandState(Context context, Button button, boolean isStart) {
        String text = context.getResources().getString((isStart)? R.string.global_start : R.string.global_stop);
        button.setText(text);
        Resources resources = context.getResources();
        int id = (isStart)? android.R.drawable.ic_media_play : android.R.drawable.ic_delete;
        Drawable drawable = resources.getDrawable(id);
        // tint the button icon white
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setTint exists only from API 21, so older devices keep the icon's own colours.
            drawable.setTint(Color.WHITE);
        }
        // setCompoundDrawables draws using the drawable's bounds as set, so they are sized to the
        // intrinsic size first; without bounds the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        button.setCompoundDrawables(null, drawable, null, null);
    }

    private void showFinishedSuccessful(int count) {
        final AlertDialog dialog = ThemeUtil.createAlertDialog(context);
        // MessageFormat substitutes count into the resource text's placeholder with locale digit
        // grouping.
        dialog.setMessage(MessageFormat.format(getResources().getString(R.string.import_success_alert_text), count));
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(getResources().getString(R.string.import_success_alert_title));
        // Uses the platform OK string, so the label follows the device language.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface listener, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Progress params = (Progress)msg.obj;
            String text;
            switch (params.what) {
                // An interrupted import shows its message both in the status line and in an alert.
                case Progress.WHAT_THREAD_INTERRUPTED:
                    text = getResources().getString(R.string.import_thread_iterrupted);
                    SimpleAlert.showAlert(context, R.string.import_thread_iterrupted);
                    break;

                // Codes 100 and 104 both show index and count with a trailing ellipsis, each using
                // its own set of fragments.
                case 100:
                    text = operation_progress11 + " " + params.index + " " + operation_progress12 + " " + params.count + " " + operation_progress13 + "...";
                    break;

                case 101:
                    // Shows only the index, with no count.
                    text = operation_progress11 + " " + params.index + " " + operation_progress13 + "...";
                    break;

                case 102:
                    text = getResources().getString(R.string.import_no_words_to_import);
                    SimpleAlert.showAlert(context, R.string.import_no_words_to_import);
                    break;

                // Shows the final text without the ellipsis and opens the success dialog with the
                // count.
                case 103:
                    text = operation_progress1 + " " + params.index + " " + operation_progress2 + " " + params.count + " " + operation_progress3;
                    showFinishedSuccessful(params.count);
                    break;

                case 104:
                    text = operation_progress1 + " " + params.index + " " + operation_progress2 + " " + params.count + " " + operation_progress3 + "...";
                    break;

                // Any code not listed throws IllegalStateException on the handler's thread.
                default:
                    Out.d("Unknown Message: " + params);
                    throw new IllegalStateException("Unknown Message: " + params);
            }
            tvProgress.setText(text);

            // These two codes push the bar to its end before the scaled value below is applied.
            if (params.what == 102 || params.what == 103) {
                window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_END);
            }
            // Integer scaling of index/count onto the window range, for example 50 of 200 gives 0
            // + 50 * 10000 / 200 = 2500.
            int progressNew = Window.PROGRESS_START + params.index * (Window.PROGRESS_END - Window.PROGRESS_START) / params.count;
            window.setFeatureInt(Window.FEATURE_PROGRESS, progressNew);
        }
    };

    private String operation_progress1;
    private String operation_progress2;
    private String operation_progress3;
    /**
     * Fragments 11 to 13 are used by codes 100 and 101; fragments 1 to 3 are used by codes 103 and
     * 104.
     */
    private String operation_progress11;
    private String operation_progress12;
    private String operation_progress13;
    private Window window;
}
