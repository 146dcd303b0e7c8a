/*
 * Lets the user choose where dictionary words are imported from and how they are read, then
 * launches the Import activity with that choice. onCreate wires the radio buttons, the spinner of
 * Common.array_spinner entries and the path and culture fields, and restores the saved values from
 * Preferences. The browse button opens the system document picker. Its result arrives in
 * onActivityResult, which fills the path field and selects the external source. Pressing start
 * runs onClick, which saves the path and custom culture and packs the source, language index,
 * culture and file format into intent extras.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class ImportSource extends ActivityBaseUDM implements View.OnClickListener {
	private static final int REQUEST_CODE_OPEN_DOCUMENT = 1;
	/**
	 * Prefixed with the package of this class, so the key reads
	 * com.valletor.dict.mgr.EXTRA_SOURCE_KEY; the other extra keys are bare strings.
	 */
	public static String EXTRA_SOURCE_KEY = ImportSource.class.getPackage().getName() + ".EXTRA_SOURCE_KEY";
	public static String SOURCE_EXTERNAL_TXT = "SOURCE_EXTERNAL_TXT";
	public static String SOURCE_INTERNAL = "SOURCE_INTERNAL";
	public static String EXTRA_LANGUAGE_ARRAY_INDEX = "EXTRA_LANGUAGE_ARRAY_INDEX";
	public static String EXTRA_CURRENT_CULTURE = "EXTRA_CURRENT_CULTURE";
	public static String EXTRA_INPUT_FILE_FORMAT = "EXTRA_INPUT_FILE_FORMAT";

	private RadioButton rbInternal;
	private RadioButton rbExternalTxt;
	private Spinner db;
	private Button btnStart;
	private EditText etSourceTxt;
	private EditText etCulture_Custom;
	private RadioButton rbCultureCurrent;
	private RadioButton rbCultureCustom;
	private RadioButton rbInputFileFormatUDM;
	private RadioButton rbInputFileFormatGboard;
	private Context context;

	@Override
	public void onClick(View view) {
		// The path field is looked up again and stored into etSourceTxt; the field then shows the
		// value returned by saveImportPath, not the raw typed text.
		EditText etPath = etSourceTxt = (EditText) findViewById(R.id.etSourceTXT);
		String path = etPath.getText().toString();
		path = Preferences.saveImportPath(this, path);
		etPath.setText(path);

		String customCulture = etCulture_Custom.getText().toString();
		Preferences.setCultureCustomForImport(this, customCulture);

		Intent intent = new Intent(this, Import.class);

		String sourceKey;
		// Only the internal source sends a language index, which is the spinner position; for the
		// external text file no EXTRA_LANGUAGE_ARRAY_INDEX is put.
		if (rbExternalTxt.isChecked()) {
			sourceKey = SOURCE_EXTERNAL_TXT;
		} else {
			sourceKey = SOURCE_INTERNAL;
			int languageArrayIndex = db.getSelectedItemPosition();
			intent.putExtra(EXTRA_LANGUAGE_ARRAY_INDEX, languageArrayIndex);
		}
		intent.putExtra(EXTRA_SOURCE_KEY, sourceKey);

		// Stays empty when neither culture option is checked; the current option sends the default
		// locale string, e.g. en_US, and the custom option sends the text of the custom field.
		String currentCulture = "";
		if (rbCultureCurrent.isChecked()) {
			currentCulture = Locale.getDefault().toString();
		} else if (rbCultureCustom.isChecked()) {
			currentCulture = ((EditText) findViewById(R.id.etCulture_Custom)).getText().toString();
		}
		intent.putExtra(EXTRA_CURRENT_CULTURE, currentCulture);

		String inputFileFormat = "";
		// Any state other than the UDM option being checked, including neither option checked,
		// sends the Gboard format.
		if (rbInputFileFormatUDM.isChecked()) {
			inputFileFormat = FileFormat.UDM;
		} else {
			inputFileFormat = FileFormat.Gboard;
		}
		intent.putExtra(EXTRA_INPUT_FILE_FORMAT, inputFileFormat);

		startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the browse lambda can build its Toast with the activity context.
		context = this;
		setContentView(R.layout.import_source);

		this.setTitle(this.getResources().getString(R.string.mnu_import_source));

		this.rbInternal = (RadioButton) findViewById(R.id.rbSource_Internal);
		this.rbExternalTxt = (RadioButton) findViewById(R.id.rbSource_External_TXT);
		btnStart = (Button) findViewById(R.id.btnToggleStart);
		btnStart.setOnClickListener(this);

		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		PrefDynamic.setFont(tvDescription, Pref);

		TextView tvCulture = (TextView) findViewById(R.id.tvCulture);
		PrefDynamic.setFont(tvCulture, Pref);

		rbCultureCurrent = (RadioButton) findViewById(R.id.rbCulture_Current);
		// Appends the default locale in parentheses to the existing label, e.g. " (en_US)".
		rbCultureCurrent.setText(rbCultureCurrent.getText() + " (" + Locale.getDefault() + ")");

		rbCultureCustom = (RadioButton) findViewById(R.id.rbCulture_Custom);

		TextView tvInputFileFormat = (TextView) findViewById(R.id.tvInputFileFormat);
		PrefDynamic.setFont(tvInputFileFormat, Pref);

		rbInputFileFormatUDM = (RadioButton) findViewById(R.id.rbInputFileFormatUDM);
		rbInputFileFormatGboard = (RadioButton) findViewById(R.id.rbInputFileFormatGboard);

		db = (Spinner) findViewById(R.id.dbSourceFiles);
		// Spinner items come from Common.array_spinner; their positions are what onClick sends as
		// EXTRA_LANGUAGE_ARRAY_INDEX.
		ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Common.array_spinner);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		db.setAdapter(adapter);

		db.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking a language implies the internal source, so the internal radio button is
				// checked on every selection.
				rbInternal.setChecked(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				rbInternal.setChecked(false);
			}
		});

		etSourceTxt = ((EditText) findViewById(R.id.etSourceTXT));
		int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
		// On Android 11 or later, when the app also targets 11 or later, the saved path is not
		// restored and the field starts empty; otherwise the last path from Preferences is filled
		// in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && targetSdkVersion >= Build.VERSION_CODES.R) {
			//do not populate path
		} else {
			String path = Preferences.getImportPath(this);
			etSourceTxt.setText(path);
		}
		// Puts the cursor after the last character so typing appends to the restored text.
		int pos = etSourceTxt.getText().length();
		etSourceTxt.setSelection(pos, pos);

		etCulture_Custom = ((EditText) findViewById(R.id.etCulture_Custom));
		String cultureCustom = Preferences.getCultureCustomForImport(this);
		etCulture_Custom.setText(cultureCustom);
		pos = etCulture_Custom.getText().length();
		etCulture_Custom.setSelection(pos, pos);

		Activity activity = this;
		((EditText) findViewById(R.id.etSourceTXT)).postDelayed(new Runnable() {
			@Override
			public void run() {
				View viewFocus = activity.getCurrentFocus();
				if(viewFocus == null) {
					return;
				}
				viewFocus.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) ImportSource.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
					}
				}, 50);// delay
			}
		}, 50);// delay

		{
			Button btn = (Button) findViewById(R.id.btnBrowsePath);
			btn.setOnClickListener(view -> {
				try {
					// Asks the system picker for one openable document of any MIME type; the
					// chosen Uri comes back to onActivityResult under REQUEST_CODE_OPEN_DOCUMENT.
					// Any exception while building or starting the request is shown as a long
					// toast instead of propagating.
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setFlags(
							  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					);
					intent.setType("*/*");
					startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT);
				} catch (Exception ex) {
					Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(
			final int requestCode,
			final int resultCode,
			final Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case REQUEST_CODE_OPEN_DOCUMENT:
				Uri uri = data.getData();
				// A result without a Uri leaves the field and the source choice unchanged.
				if(uri == null) {
					return;
				}
				// The field then holds the Uri string rather than a file path, and the external
				// text source is selected to match it.
				String uriStr = uri.toString();
				etSourceTxt.setText(uriStr);
				int pos = etSourceTxt.getText().length();
				etSourceTxt.setSelection(pos, pos);
				rbExternalTxt.setChecked(true);
				break;
		}
	}
}
