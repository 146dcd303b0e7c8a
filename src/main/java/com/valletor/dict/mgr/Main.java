/*
 * Drives the app's home screen: its buttons open the export, import source, clean and edit
 * screens, and the delete button asks for confirmation before SQL removes every word from the user
 * dictionary. Text shared through ACTION_PROCESS_TEXT, whether at creation or through onNewIntent,
 * is forwarded to the edit screen, and a preference switches a component alias on or off. Each
 * onResume requests storage permissions where needed and checks that the app is an enabled input
 * method. If it is not, a non-cancelable dialog leads to the input method settings; onPause
 * cancels that dialog.
 */
package com.valletor.dict.mgr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnerix.ApplicationVersion;
import com.selnerix.Out;
import com.selnerix.UserException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public final class Main extends ActivityBaseUDM implements android.view.View.OnClickListener {
	private static final int REQUEST_CODE_EXPORT = 2;
	private static final int REQUEST_CODE_ABOUT = 2;
	public final static int MY_PERMISSIONS_REQUEST = 1;
	private static final int REQUEST_CODE_CLEAN = 4;
	private static final int REQUEST_CODE_PREFERENCES = 1;
	private static final int REQUEST_CODE_IMPORT = 3;
	private static final int REQUEST_CODE_EDIT = 6;

	private Button btnExport;
	private Button btnImport;
	private Button btnDelete;
	private Button btnClean;
	private Button btnEdit;

	/**
	 * When not null, stopMakeSureTheAppIsInTheIMEList cancels this with interrupt.
	 */
	ScheduledFuture<?> scheduledFutureMakeSureTheAppIsInTheIMEList;
	private SQL sql;
	private Date updateCheckShowTextToday;
	private String pref_language;
	private Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		setContentView(R.layout.main);
		// Sets the log tag used by Out and resets Out.logToSend to empty for this activity.
		Out.TAG = "UserDictManager";
		Out.logToSend = "";
		// Records the creating thread so post() can tell whether it is already running on it.
		this.activityThread = Thread.currentThread();

		this.setTitle(this.getResources().getString(R.string.app_name) + " " + ApplicationVersion.getVersionName(this));

		hookButtons();

		// Created once per activity instance; the delete confirmation uses it.
		this.sql = new SQL(this);

		UserDialogs.UDM_Main_Rate(
				this
				, R.layout.alert_tip
				, R.id.layout_root
				, "udm_main_rate_app"
				, getResources().getString(R.string.rate_app_title)
				, getResources().getString(R.string.rate_app_text)
				, 5
				, 3
				, getResources().getString(R.string.url_market_udm_only)
				, getResources().getString(R.string.button_vote)
				, getResources().getString(R.string.button_vote_later)
		);

		// Runs on every creation, so a changed preference takes effect the next time this activity
		// is created.
		togglePROCESS_TEXT();
		handlePROCESS_TEXT(this.getIntent());
	}

	private void togglePROCESS_TEXT(){
		// The component named <package>.DexAlias is enabled when the preference is true and
		// disabled otherwise; DONT_KILL_APP keeps the running process alive through the change.
		boolean processText = Pref.getBoolean(this.getResources().getString(R.string.pref_PROCESS_TEXT_key));

		PackageManager pm = getApplicationContext().getPackageManager();
		ComponentName cn = new ComponentName(this.getPackageName(), this.getPackageName() + ".DexAlias");
		pm.setComponentEnabledSetting(cn, processText ?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// An already running instance receives later intents here, so shared text is handled both
		// here and in onCreate.
		handlePROCESS_TEXT(intent);
		Out.d( "------------------------ onNewIntent");
	}

	private void handlePROCESS_TEXT(Intent intent){
		// Null intents, other actions and a missing EXTRA_PROCESS_TEXT are ignored; otherwise the
		// text goes to Edit under the extra key PROCESS_TEXT.
		if (!Intent.ACTION_PROCESS_TEXT.equals(intent == null ? null : intent.getAction())) {
			return;
		}
		CharSequence selectedTextCharSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
		if(selectedTextCharSequence == null) {
			return;
		}
		String selectedTextString = selectedTextCharSequence.toString();
		//set as edit
		Intent editIntent = new Intent(this, Edit.class);
		editIntent.putExtra("PROCESS_TEXT", selectedTextString);
		startActivityForResult(editIntent, REQUEST_CODE_EDIT);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MENU_ITEM_PREFERENCES:
			Intent preferencesIntent = new Intent(this, Preferences.class);
			startActivityForResult(preferencesIntent, REQUEST_CODE_PREFERENCES);
			return true;

		case R.id.MENU_ITEM_ABOUT:
			Intent intent = new Intent(this, About.class);
			startActivityForResult(intent, REQUEST_CODE_ABOUT);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it is prepared, so its items are never
		// added twice.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * Created while the activity is constructed, so it posts to the looper of that thread.
	 */
	private final Handler handler = new Handler();
	private Thread activityThread;
	/**
	 * Runs r inline and returns true when called on the thread recorded in onCreate; from any
	 * other thread it queues r on the handler and returns what Handler.post returns, false if the
	 * message could not be queued.
	 */
	public boolean post(Runnable r) {
		if (this.activityThread == Thread.currentThread()) {
			r.run();
			return true;
		}
		return handler.post(r);
	}

	private void hookButtons() {
		this.btnExport = (Button) findViewById(R.id.btnExport);
		this.btnExport.setOnClickListener(this);

		this.btnImport = (Button) findViewById(R.id.btnImport);
		this.btnImport.setOnClickListener(this);

		this.btnDelete = (Button) findViewById(R.id.btnDelete);
		this.btnDelete.setOnClickListener(this);

		this.btnClean = (Button) findViewById(R.id.btnClean);
		this.btnClean.setOnClickListener(this);

		this.btnEdit = (Button) findViewById(R.id.btnEdit);
		this.btnEdit.setOnClickListener(this);

		{
			ImageView iv = (ImageView) findViewById(R.id.ivAbout);
			// The about and preferences icons open the same screens as the options menu items with
			// the same request codes; both icons are tinted with the grey text colour.
			iv.setOnClickListener(v -> {
				Intent intent = new Intent(Main.this, About.class);
				startActivityForResult(intent, REQUEST_CODE_ABOUT);
			});
			iv.setColorFilter(ThemeUtil.getColorTextGrey());
		}
		{
			ImageView iv = (ImageView) findViewById(R.id.ivPreferences);
			iv.setOnClickListener(v -> {
				Intent preferencesIntent = new Intent(Main.this, Preferences.class);
				startActivityForResult(preferencesIntent, REQUEST_CODE_PREFERENCES);
			});
			iv.setColorFilter(ThemeUtil.getColorTextGrey());
		}
	}

	private void showDeleteQuestion() {
		final AlertDialog dialog = ThemeUtil.createAlertDialog(this.context);

		dialog.setMessage(this.getResources().getString(R.string.delete_confirmation_text));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(this.getResources().getString(R.string.delete_confirmation_title));

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.global_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On success the result dialog follows. A UserException is shown as it is;
						// any other exception is logged and wrapped by UEB.ex_unexpected before
						// being shown.
						try {
							sql.deleteAllWordsFromUserDictionary();
							showDeleteResult(true);
						} catch (UserException userException) {
							UEB.showUserException(userException, context);
						} catch (Exception ex) {
							Out.ex(ex);
							UserException userException = UEB.ex_unexpected(ex, context);
							UEB.showUserException(userException, context);
						}
					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.global_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Dismisses the dialog without touching the dictionary.
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void showDeleteResult(boolean isSuccessfull) {
		final AlertDialog dialog = ThemeUtil.createAlertDialog(this.context);
		// Shows the success title and text; OK only dismisses the dialog.
		dialog.setMessage(this.getResources().getString(R.string.delete_success_alert_text));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(this.getResources().getString(R.string.delete_success_alert_title));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Both checks run on every return to the foreground, so permissions granted or an input
		// method enabled elsewhere are picked up when the user comes back.
		super.onResume();
		requestMarshmallowPermissions();
		makeSureTheAppIsInTheIMEList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending check and any enable dialog on screen while the activity is paused.
		stopMakeSureTheAppIsInTheIMEList("onPause");
	}

	private void requestMarshmallowPermissions() {
		// Runtime requests are made only from Android 6 through 12; on 13 and later these storage
		// permissions are never requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return;
		}
		boolean hasReadPermission = true;
		{
			int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			hasReadPermission = (result == PackageManager.PERMISSION_GRANTED);
		}
		boolean hasWritePermission = true;
		{
			int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			hasWritePermission = (result == PackageManager.PERMISSION_GRANTED);
		}
		// Only missing permissions are requested. For example, read granted and write denied
		// yields a one-element array with WRITE_EXTERNAL_STORAGE; with both granted, no toast or
		// request is made.
		List<String> permissionsToRequest = new ArrayList<>();
		if (!hasReadPermission) {
			permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (!hasWritePermission) {
			permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (permissionsToRequest.size() == 0) {
			return;
		}
		Toast toastPermissionRequest = Toast.makeText(this, R.string.permissions_ask_permissions, Toast.LENGTH_LONG);
		toastPermissionRequest.show();
		ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), MY_PERMISSIONS_REQUEST);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST: {
			// Both permissions start as granted, so one left out of the request because it was
			// already held counts as granted; the real results then overwrite their entries. For
			// example, a request for WRITE alone that comes back denied leaves READ granted and
			// WRITE denied.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			// Fill with actual results from user
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// The granted toast needs both entries granted; any single denial shows the denied
			// toast.
			if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Toast toast = Toast.makeText(this, R.string.permissions_granted, Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void makeSureTheAppIsInTheIMEList(){
		// Below Android 6 no check is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			boolean isAppInIMEList = appIsInIMEList();
			Out.d("appIsInIMEList(): " + isAppInIMEList);
			// Any earlier future and dialog are cancelled before deciding, so repeated resumes do
			// not stack enable dialogs.
			stopMakeSureTheAppIsInTheIMEList("makeSureTheAppIsInTheIMEList");

			if(!isAppInIMEList) {
				// Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = ThemeUtil.createAlertDialogBuilder(this.context);
				String appName = getResources().getString(R.string.app_name);
				builder.setTitle("Enable " + appName);
				builder.setMessage("You need to enable " + appName + " in order to access the system dictionary words.");
				builder.setIconAttribute(android.R.attr.alertDialogIcon);

				builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
						startActivity(intent);
					}
				});
				// Back and outside taps do not close the dialog; it goes away through SETTINGS,
				// which opens the input method settings, or through onPause cancelling it, and the
				// next onResume checks again.
				alertMakeSureTheAppIsInTheIMEList = builder.create();
				alertMakeSureTheAppIsInTheIMEList.setCancelable(false);
				alertMakeSureTheAppIsInTheIMEList.setCanceledOnTouchOutside(false);

				alertMakeSureTheAppIsInTheIMEList.show();
			}
		}catch (Exception ex) {
			// Any exception in the check or the dialog becomes a long toast with its message.
			Toast.makeText(this, "Application cannot function properly!\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Kept so stopMakeSureTheAppIsInTheIMEList can cancel the dialog later.
	 */
	AlertDialog alertMakeSureTheAppIsInTheIMEList;
	int counterMakeSureTheAppIsInTheIMEList;

	private boolean appIsInIMEList() {
		InputMethodManager imeManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only enabled input methods count, not ones that are merely installed.
		List<InputMethodInfo> imeList = imeManager.getEnabledInputMethodList();

		for (InputMethodInfo input: imeList){
			String packageOfEachInput = input.getPackageName();
			// Substring match: an enabled input method whose package name contains this app's
			// package name, equal names included, returns true.
			if (packageOfEachInput.contains(this.getPackageName())){
				return true;
			}
		}
		return false;
	}

	void stopMakeSureTheAppIsInTheIMEList(String eventName) {
		if (scheduledFutureMakeSureTheAppIsInTheIMEList != null) {
			Out.d(eventName + " scheduledFutureMakeSureTheAppIsInTheIMEList not null");
			boolean mayInterruptIfRunning = true;
			// Interrupts the task if it is running.
			scheduledFutureMakeSureTheAppIsInTheIMEList.cancel(mayInterruptIfRunning);
		}
		if (alertMakeSureTheAppIsInTheIMEList != null) {
			Out.d(eventName + " alertMakeSureTheAppIsInTheIMEList not null");
			alertMakeSureTheAppIsInTheIMEList.cancel();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Out.d( "in onStart() " + this.getClass().getSimpleName());
	}

	void fillDummyWords(){
		// Adds 1000 entries, word 0 through word 999, each with frequency 1 and locale type 1,
		// through the platform user dictionary provider.
		for (int i = 0; i < 1000; i++) {
			UserDictionary.Words.addWord(this, "word " + i, 1, 1);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared against each stored button; a click on any other view does
		// nothing.
		if (v.equals(btnExport)) {
			Intent intent = new Intent(this, Export.class);
			startActivityForResult(intent, REQUEST_CODE_EXPORT);
		} else if (v.equals(btnImport)) {
			Intent intent = new Intent(this, ImportSource.class);
			startActivityForResult(intent, REQUEST_CODE_IMPORT);
		} else if (v.equals(btnDelete)) {
			this.showDeleteQuestion();
		}else if (v.equals(btnClean)) {
			Intent intent = new Intent(this, Clean.class);
			startActivityForResult(intent, REQUEST_CODE_CLEAN);
		}else if (v.equals(btnEdit)) {
			Intent intent = new Intent(this, Edit.class);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		}
	}

}
