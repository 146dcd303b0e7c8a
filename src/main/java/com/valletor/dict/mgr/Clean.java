/*
 * Runs a word-cleaning job on a background thread and shows its progress on screen. A click saves
 * the custom culture, changes the toggle button's state and starts runOperation, which builds a
 * CleanManager for the chosen culture, registers this activity as its observer and calls
 * cleanWords. Each notification goes to update, which hands it through the handler to the UI
 * thread, where handleMessage writes a status line and moves the window progress bar. A second
 * click, or finish, sets the manager's stopThread flag, and runOperation's finally block restores
 * the button and clears isStarted so that a new run can start.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.selnerix.Out;
import com.selnerix.Progress;
import com.selnerix.UserException;
import com.valletor.dict.mgr.managers.CleanManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public final class Clean extends ActivityBaseUDM implements View.OnClickListener, Observer {
	/**
	 * Set only while runOperation is working and nulled when it ends, which is why finish and
	 * onClick check for null before requesting a stop.
	 */
	private CleanManager cleanManager;
	/**
	 * Localized fragments read once in onCreate for handleMessage: 1 to 3 build case 1, 10 builds
	 * case 5, 100 to 102 build cases 6 and 7, and 1000 to 1002 build case 4.
	 */
	private String operation_progress1;
	private String operation_progress2;
	private String operation_progress3;
	private String operation_progress10;
	private String operation_progress100;
	private String operation_progress101;
	private String operation_progress102;
	private String operation_progress1000;
	private String operation_progress1001;
	private String operation_progress1002;
	
	private Window window;

    private Button btnToggleStart;
    private TextView tvProgress;
    /**
     * True from the click that starts a run until the runnable posted by runOperation's finally
     * block resets it; it decides whether a click starts or stops.
     */
    private boolean isStarted;
    private Context context;

    private RadioButton rbCultureCurrent, rbCultureCustom;
    private EditText etCulture_Custom;

    /**
     * Created during construction on the UI thread, so its no-argument constructor binds it to
     * that thread's looper; handleMessage and every posted runnable therefore run there and may
     * touch views.
     */
    private final Handler handler = new Handler(){
        @SuppressWarnings("synthetic-access")
        @Override
        public void handleMessage(Message msg) {
            // The message's own what code is not read; dispatch uses the what, index and count
            // fields of the Progress object sent by update.
            Progress l = (Progress) msg.obj;
            String message ="";

            switch (l.what) {
                case 1: {
                    message = operation_progress1 + " " + l.index + " " + operation_progress2 + " " + l.count + " " + operation_progress3 + "...";
                    break;
                }
                case 2: {
                    message = getResources().getString(R.string.clean_no_duplicates_found);
                    SimpleAlert.showAlert(context, R.string.clean_no_duplicates_found);
                    break;
                }
                case 3: {
                    message = getResources().getString(R.string.clean_no_words_to_clean);
                    SimpleAlert.showAlert(context, R.string.clean_no_words_to_clean);
                    break;
                }
                case 4: {
                    message = operation_progress1000 + " " + l.index + " " + operation_progress1001 + " " + l.count + " " + operation_progress1002 + "...";
                    break;
                }
                case 5: {
                    message = operation_progress10 + " " + l.index + "...";
                    break;
                }
                case 6: {
                    message = operation_progress100 + " " + l.index + " " + operation_progress101 + " " + l.count + " " + operation_progress102;
                    // Same text as case 7 but without the ellipsis; this case marks completion and
                    // also shows the success dialog, using count as the word total.
                    showFinishedSuccessful(l.count);
                    break;
                }
                case 7: {
                    message = operation_progress100 + " " + l.index + " " + operation_progress101 + " " + l.count + " " + operation_progress102 + "...";
                    break;
                }
                case Progress.WHAT_THREAD_INTERRUPTED: {
                    message = getResources().getString(R.string.clean_thread_iterrupted);
                    SimpleAlert.showAlert(context, R.string.clean_thread_iterrupted);
                    break;
                }
                // An unrecognized code is logged and then thrown, so it is never silently shown as
                // a blank status.
                default: {
                    Out.d("Unknown Message: " + l);
                    throw new IllegalStateException("Unknown Message: " + l);
                }
            }
            tvProgress.setText(message);

            // Cases 2, 3 and 6 are end states, so the bar is first set to its end value; the line
            // after this switch still runs for them as well.
            switch (l.what) {
                case 2:
                case 3:
                case 6:
                    window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_END);
            }
            // Scales progress to the window range of 0 to PROGRESS_END (10000): index 25 of count
            // 100 gives 25 * 10000 / 100 = 2500, a quarter of the bar. Multiplying before dividing
            // keeps integer division from turning every partial step into 0.
            window.setFeatureInt(Window.FEATURE_PROGRESS, l.index * Window.PROGRESS_END / l.count);
        }
    };


    @Override
	public void finish() {
		Out.d("onFinish");

		if (cleanManager != null)
			try {cleanManager.stopThread = true; } catch (Exception e){ Out.ex(e); }

		super.finish();
	}

    /**
     * Toggles the run: when idle it starts a new worker thread, and when running it only sets
     * stopThread. isStarted is cleared later by runOperation, not here.
     */
    public void onClick(View v) {
        if (!isStarted) {
            isStarted = true;
            // The custom culture is saved on every start, even when the current-locale option is
            // the one selected.
            Preferences.setCultureCustomForClean(this, etCulture_Custom.getText().toString());
            Import.setButtonForCommandState(this, btnToggleStart, false);
            new Thread(new Runnable() {
                public void run() {
                    runOperation();
                }
            }).start();
        }
        else {
            if (cleanManager != null) {
                try { cleanManager.stopThread = true;} catch (Exception e){ Out.ex(e); }
            }
        }        
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be added once content is
        // set; the handler drives this bar through setFeatureInt.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.clean);
        setTitle(getResources().getString(R.string.mnu_clean));        

        context = this;

        // layout
        btnToggleStart = (Button) findViewById(R.id.btnToggleStart);
        btnToggleStart.setOnClickListener(this);

        TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
        PrefDynamic.setFont(tvDescription, Pref);

        PrefDynamic.setFont((TextView) findViewById(R.id.tvCulture), Pref);

        tvProgress = (TextView) findViewById(R.id.tvProgress);
        PrefDynamic.setFont(tvProgress, Pref);
        tvProgress.setText(null);

        operation_progress1 = getResources().getString(R.string.clean_progress1);
        operation_progress2 = getResources().getString(R.string.clean_progress2);
        operation_progress3 = getResources().getString(R.string.clean_progress3);

        operation_progress10 = getResources().getString(R.string.clean_progress10);

        operation_progress100 = getResources().getString(R.string.clean_progress100);
        operation_progress101 = getResources().getString(R.string.clean_progress101);
        operation_progress102 = getResources().getString(R.string.clean_progress102);

        operation_progress1000 = getResources().getString(R.string.clean_progress1000);
        operation_progress1001 = getResources().getString(R.string.clean_progress1001);
        operation_progress1002 = getResources().getString(R.string.clean_progress1002);

        window = getWindow();

		rbCultureCurrent = (RadioButton) findViewById(R.id.rbCulture_Current);
        // Appends the default locale to the label, for example en_US. This is the same value
        // runOperation uses when this option is checked.
        rbCultureCurrent.setText(rbCultureCurrent.getText() + " (" + Locale.getDefault() + ")");

        rbCultureCustom = (RadioButton) findViewById(R.id.rbCulture_Custom);

        Common.ShowDoesNotWorkOnSomeModelsTip(this);

        etCulture_Custom = (EditText) findViewById(R.id.etCulture_Custom);
        String customCultureFromPreferences = Preferences.getCultureCustomForClean(this);
        etCulture_Custom.setText(customCultureFromPreferences);

        final Activity activity = this;
        // Hides the soft keyboard in two steps, each 50 ms apart: first the focused view is looked
        // up, then its window token is passed to the input method manager. If nothing has focus,
        // the keyboard is left as it is.
        etCulture_Custom.postDelayed(new Runnable() {
            public void run() {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    focusView.postDelayed(new Runnable() {
                        public void run() {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                        }
                    }, 50);
                }
            }
        }, 50);
    }

	/**
	 * Observer callback that may run on the worker thread, so it only hands arg1 to the UI thread.
	 * arg1 must be a Progress because handleMessage casts it, and the Integer.MIN_VALUE what code
	 * is never checked.
	 */
	public void update(Observable arg0, Object arg1) {
        Message message = Message.obtain(handler, Integer.MIN_VALUE, arg1);
		handler.sendMessage(message);
	}

	private void runOperation() {
		cleanManager = new CleanManager(this);
		cleanManager.stopThread = false;

		// If neither radio button is checked, the culture passed to the manager stays an empty
		// string.
		String cultureCurrent = "";
        if (rbCultureCurrent.isChecked()) {
            cultureCurrent = Locale.getDefault().toString();
        } else if (rbCultureCustom.isChecked()) {
            cultureCurrent = ((EditText) findViewById(R.id.etCulture_Custom)).getText().toString();
        }
        cleanManager.cleanCurrentCulture = cultureCurrent;
		// Registered after the culture is set and before cleanWords starts, so every notification
		// from this run reaches update.
		cleanManager.addObserver(this);

		try {
			cleanManager.cleanWords();
        } catch (UserException e) {
        	handler.post(new Runnable() {
        		@Override
        		public void run() {
        			UEB.showUserException(e, context);
                }
        	});
        } catch (final Exception e) {
            Out.ex(e);
        	final UserException user = UEB.ex_unexpected(e, context);
        	handler.post(new Runnable() {
        		@Override
        		public void run() {
        			UEB.showUserException(user, context);
                }
        	});
        } finally {
			// Runs on both success and failure: observers are dropped and the field is nulled so
			// later stop requests are skipped. The button is then restored and isStarted cleared
			// on the UI thread, which allows the next run.
			cleanManager.deleteObservers();
			cleanManager = null;
        	handler.post(new Runnable() {
				public void run() {
					Import.setButtonForCommandState(context, btnToggleStart, true);
					isStarted = false;
				}
			});
        }
	}

    private void showFinishedSuccessful(int wordCount) {
        AlertDialog alert = ThemeUtil.createAlertDialog(context);
        // MessageFormat places wordCount into the first placeholder of the localized success text.
        alert.setMessage(MessageFormat.format(getResources().getString(R.string.clean_success_alert_text), wordCount));
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setTitle(getResources().getString(R.string.clean_success_alert_title));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();   
            }
        });
        alert.show();
    }
}
