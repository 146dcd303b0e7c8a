/*
 * Shows the stored words in a list that the search box filters and the sort icon orders, and lets
 * the user add, edit and delete entries through dialogs. Each change to the search text runs
 * search(), which queries SQL with a LIKE filter and an ORDER BY built from the saved sort
 * preference, then hands the new cursor to the EditWordsCursorAdapter and closes the old one. Add,
 * edit and delete run runOperation on a new thread, which posts redoSearch or an error dialog back
 * through the handler so the list is rebuilt on the UI thread. onResume also reruns the search,
 * and that is how the list is first filled.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.Out;
import com.selnerix.UserException;
import com.valletor.dict.mgr.voicerecognition.VoiceRecognizerDialog;
import com.valletor.dict.mgr.voicerecognition.VoiceRecognizerInterface;

import java.text.MessageFormat;
import java.util.Locale;

public class Edit
        extends ActivityBaseUDM
        implements TextWatcher, View.OnClickListener, VoiceRecognizerInterface {

    private static final int REQUEST_CODE_ADD = 1;

    /**
     * Operation keys that runOperation compares with equals to choose the SQL call.
     */
    protected static final String ADD_WORD = "ADD_WORD";
    protected static final String EDIT_WORD = "EDIT_WORD";
    protected static final String DELETE_WORD = "DELETE_WORD";

    protected ListView list;
    protected EditText etSearchWord;
    protected ImageButton btnDeleteWord;

    /**
     * Replaced by a new SQL instance on each query or write, so no connection object is kept
     * between calls.
     */
    private SQL sql;
    private EditWordsCursorAdapter adapter;
    private InputMethodManager inputMethodManager;
    private Context context;
    Activity activity;

    private static final int MENU_ITEM_DELETE = 1;
    private static final int MENU_ITEM_EDIT = 2;

    /**
     * Created with the activity on the UI thread; runOperation and the add dialog post to it so
     * list refreshes, toasts and error dialogs run there and not on the worker threads.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Radio choice in the add dialog: 0 is the current locale, 1 is all languages, any other value
     * is the custom culture. It is read from and written back to Preferences each time the dialog
     * is used.
     */
    private int currentLanguageSelection = 0;
    private String currentCustomCulture = "";

    /**
     * Target field for spokenText, set by startGoogleRecognizeSpeech, so one recognizer callback
     * can fill either the add dialog or the edit dialog.
     */
    private EditText etResultVoiceRecognizer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        this.activity = this;

        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        this.setContentView(R.layout.edit);

        Resources res = getResources();
        this.setTitle(res.getString(R.string.mnu_edit));

        btnDeleteWord = (ImageButton) findViewById(R.id.btnDeleteWord);
        // The activity is the only click listener registered here, so onClick means "clear the
        // search box".
        btnDeleteWord.setOnClickListener(this);

        etSearchWord = (EditText) findViewById(R.id.etSearchWord);
        etSearchWord.addTextChangedListener(this);

        this.list = (ListView) this.findViewById(R.id.ListView01);

        // The same icon gets its click listener and its accent tint from two separate lookups.
        findViewById(R.id.ivOrderBy).setOnClickListener(v -> onSort());

        ImageView imgSort = (ImageView) findViewById(R.id.ivOrderBy);
        imgSort.clearColorFilter();
        imgSort.setColorFilter(ThemeUtil.getThemeAccentColor(context), PorterDuff.Mode.SRC_ATOP);

        ImageView imgAdd = (ImageView) findViewById(R.id.ivAdd);
        imgAdd.setOnClickListener(v -> onAddWord(null));
        imgAdd.clearColorFilter();
        imgAdd.setColorFilter(ThemeUtil.getThemeAccentColor(context), PorterDuff.Mode.SRC_ATOP);

        final Edit activity = this;
        // Two nested 50 ms delays, about 100 ms in all, let the window settle before the keyboard
        // that the focused view (usually the search box) would raise is hidden; with no focused
        // view nothing is done.
        etSearchWord.postDelayed(
                new Runnable() {
                    public void run() {
                        final View view = activity.getCurrentFocus();
                        if (view == null) return;
                        view.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        final InputMethodManager imm =
                                                (InputMethodManager)
                                                        getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                },
                                50);
                    }
                },
                50);

        // A PROCESS_TEXT extra opens the add dialog already filled with that text; a missing or
        // empty extra just shows the list.
        Intent intent = getIntent();
        String processTextValue = intent.getStringExtra("PROCESS_TEXT");
        if (processTextValue != null && processTextValue.length() > 0) {
            onAddWord(processTextValue);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MENU_ITEM_EDIT_ADD:
                onAddWord(null);
                return true;
            case R.id.MENU_ITEM_EDIT_SORT:
                onSort();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onSort() {
        // Steps to the next of the orders 1 to 4 and wraps to 1. From API 16 on, len is 5, so 4
        // becomes 5 and wraps to 1; below API 16, len is 3, so only orders 1 and 2 take turns,
        // because those versions keep no shortcut.
        int sort = getSortOrder() + 1;

        int len = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 3 : 5;
        if (sort >= len) {
            sort = 1;
        }

        // Stored as a string; getSortOrder parses it back with Integer.parseInt.
        Pref.setPreference(R.string.edit_words_sort_key, "" + sort);
        String toast =
                sort == 1
                        ? "Order by word"
                        : (sort == 2
                        ? "Order by word, group by language"
                        : (sort == 3
                        ? "Order by shortcut"
                        : (sort == 4
                        ? "Order by shortcut, group by language"
                        : null)));
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        // Re-queries with the current search text so the new order shows at once.
        redoSearch();
    }

    private int getSortOrder() {
        // With no stored value the default is 2 (word, grouped by language); a stored value must
        // be numeric or parseInt throws.
        String order = Pref.get(R.string.edit_words_sort_key);
        if (order == null || order.length() == 0) {
            return 2;
        } else {
            return Integer.parseInt(order);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is cleared and inflated again on every prepare, so items are never added twice.
        menu.clear();
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_edit, menu);
        return true;
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void beforeTextChanged(
            final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(
            final CharSequence s, final int start, final int before, final int count) {
        Out.d("in onTextChanged");
        // Every keystroke runs a full database query and swaps in a new cursor.
        search(s);
    }

    private void configureList() {

        list.setFocusable(true);
        // CursorAdapter passes the row's _id as the id argument; it is cast to int and becomes the
        // row ID for the update.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setClickable(true);
        list.setFocusableInTouchMode(true);
        list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(
                            final AdapterView<?> parent, final View view, final int pos, final long id) {
                        // The tag is the _id string that newView set; here it is used only for
                        // logging.
                        final String tag = view.getTag().toString();
                        Out.d("view " + view + " id " + view.getId() + " tag " + tag + " pos " + pos + " id " + id);
                        final TextView tvEditWordsWord = (TextView) view.findViewById(R.id.tvEditWordsWord);
                        // Word and shortcut are read back from the row's text views, not from the
                        // cursor; below API 16 the shortcut view holds "", so the edit dialog
                        // opens with an empty shortcut.
                        final String word = tvEditWordsWord.getText().toString();
                        final TextView tvEditWordsShortcut = (TextView) view.findViewById(R.id.tvEditWordsShortcut);
                        final String shortcut = tvEditWordsShortcut.getText().toString();
                        onEditWord((int) id, word, shortcut);
                    }
                });
    }

    public void btnRemoveClick(View v) {
        Toast.makeText(this.getApplicationContext(), "remove", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(final View v) {
        etSearchWord.setText("");
    }

    private void initAdapter(Cursor cursor) {

        // Only the first call creates the adapter and sets the click handling; later calls do
        // nothing, and search() swaps the cursor with changeCursor instead.
        if (list.getAdapter() == null) {

            adapter = new EditWordsCursorAdapter(Pref, this, this, cursor);
            list.setAdapter(adapter);

            configureList();
        }
    }

    private void checkIfWordExists(EditText etWord, TextView tvAlreadyExists) {
        String word = etWord.getText().toString();
        // doesWordAlreadyExist returns a string that, when not empty, is put into the
        // edit_word_already_exists message through MessageFormat; null or empty means no match.
        sql = new SQL(this.context);
        String alreadyExists = sql.doesWordAlreadyExist(word);
        if (alreadyExists != null && alreadyExists.length() > 0) {
            tvAlreadyExists.setVisibility(View.VISIBLE);
            String format = context.getString(R.string.edit_word_already_exists);
            String msg = MessageFormat.format(format, alreadyExists);
            tvAlreadyExists.setText(msg);
        } else {
            // INVISIBLE rather than GONE keeps the space for the message, so the dialog layout
            // does not jump as the hint comes and goes.
            tvAlreadyExists.setVisibility(View.INVISIBLE);
        }

    }

    private void onAddWord(String textToAddWord) {
        final AlertDialog.Builder builder = ThemeUtil.createAlertDialogBuilder(context);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.add_word, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.edit_add_title);

        // Below API 16 the shortcut field is hidden but keeps its space, and since it stays empty,
        // shortcut is trimmed to "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.etEditShortcut).setVisibility(View.INVISIBLE);
        }

        EditText etAddWord = view.findViewById(R.id.etEditAddWord);
        if (textToAddWord != null) {
            etAddWord.setText(textToAddWord);
            // Puts the cursor after the prefilled text.
            etAddWord.setSelection(textToAddWord.length(), textToAddWord.length());
        }

        TextView tvEditWordAlreadyExists = view.findViewById(R.id.tvEditWordAlreadyExists);

        // Checked once when the dialog opens, for prefilled text, and again each time the word
        // field gains or loses focus.
        checkIfWordExists(etAddWord, tvEditWordAlreadyExists);

        final ImageButton imgVoiceRecog = view.findViewById(R.id.btnSpeakWordSouth);
        imgVoiceRecog.setOnClickListener(v -> startGoogleRecognizeSpeech(etAddWord));
        imgVoiceRecog.setColorFilter(ThemeUtil.getThemeAccentColor(view.getContext()));

        etAddWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Out.d("---------------------setOnFocusChangeListener hasFocus: " + hasFocus + " word: " + etAddWord.getText().toString());
                checkIfWordExists(etAddWord, tvEditWordAlreadyExists);
            }
        });

        final EditText etCustomCulture = (EditText) view.findViewById(R.id.etEditCulture_Custom);
        etCustomCulture.setText(Preferences.getCultureCustomForEdit(this));
        // The last custom culture the user typed is restored, with the cursor at its end.
        etCustomCulture.setSelection(etCustomCulture.getText().length(), etCustomCulture.getText().length());

        RadioButton rbCultureCurrent = (RadioButton) view.findViewById(R.id.rbEditCulture_Current);
        RadioButton rbCultureAll = (RadioButton) view.findViewById(R.id.rbEditCulture_All);
        RadioButton rbCultureCustom = (RadioButton) view.findViewById(R.id.rbEditCulture_Custom);

        rbCultureCurrent.setText("Current language (" + Locale.getDefault() + ")");

        // Restores the radio choice saved the last time OK was pressed in this dialog.
        currentLanguageSelection = Preferences.getCurrentLanguageSelection(this);
        if (currentLanguageSelection == 0) {
            rbCultureCurrent.setChecked(true);
        } else if (currentLanguageSelection == 1) {
            rbCultureAll.setChecked(true);
        } else {
            rbCultureCustom.setChecked(true);
        }

        final EditText etShortcut = (EditText) view.findViewById(R.id.etEditShortcut);

        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.global_dialog_ok),
                (dlg, which) -> {

                    // The whole OK handler runs on a new thread, so the database write stays off
                    // the UI thread; the toast goes back to the UI thread through the handler.
                    new Thread(() -> {

                        // The custom culture text and the radio choice are saved before the
                        // blank-word check, so they are kept even when nothing is added.
                        Preferences.setCultureCustomForEdit(context, etCustomCulture.getText().toString());

                        if (rbCultureCurrent.isChecked()) {
                            currentLanguageSelection = 0;
                        } else if (rbCultureAll.isChecked()) {
                            currentLanguageSelection = 1;
                        } else {
                            currentLanguageSelection = 2;
                        }

                        Preferences.setCurrentLanguageSelection(this, currentLanguageSelection);
                        currentCustomCulture = etCustomCulture.getText().toString();

                        // Culture sent to addWord: the default locale string (for example "en_US")
                        // for Current, "" for All, or the typed text for Custom.
                        String culture = "";
                        if (rbCultureCurrent.isChecked()) {
                            culture = Locale.getDefault().toString();
                        } else {
                            if (rbCultureCustom.isChecked()) {
                                culture = etCustomCulture.getText().toString();
                            }
                        }

                        final String word = etAddWord.getText().toString();
                        final String shortcut = etShortcut.getText().toString().trim();
                        // An empty or blank word adds nothing and shows no toast.
                        if (word.trim().length() == 0) return;
                        runOperation(ADD_WORD, word, shortcut, -1, culture);
                        keyboardHideDelayed();

                        // Only the non-empty parts are joined; the word "cat", shortcut "c" and
                        // culture "en_US" give "'cat | c | en_US' added", while "cat" with no
                        // shortcut and All gives "'cat' added".
                        String wordShortcutCulture = "'" + word;
                        if (shortcut.length() != 0) {
                            wordShortcutCulture += " | " + shortcut;
                        }
                        if (culture.length() != 0) {
                            wordShortcutCulture += " | " + culture;
                        }
                        final String showWordInToast = wordShortcutCulture + "' added";

                        handler.post(() -> Toast.makeText(context, showWordInToast, Toast.LENGTH_SHORT).show());
                    }).start();
                });

        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.global_dialog_cancel),
                (dialog1, which) -> {
                    keyboardHideDelayed();
                });

        dialog.show();
        // Hides the keyboard as the dialog opens; the buttons then use keyboardHideDelayed after
        // the dialog has gone.
        keyboardHide();
    }

    public void startGoogleRecognizeSpeech(EditText etResultVoiceRecognizer) {

        // Kept in a field because spokenText arrives later through VoiceRecognizerInterface and
        // must know which field to fill.
        this.etResultVoiceRecognizer = etResultVoiceRecognizer;

        try {

            VoiceRecognizerDialog dialog = new VoiceRecognizerDialog(this, this, this);
            dialog.show();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The dialog is widened to the full screen width after show(), copying its other
            // window attributes and changing only width and height.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);

        } catch (Exception e) {
            e.printStackTrace();
            UserException ex = UEB.ex_voice_search(e, this);
            UEB.showUserException(ex, this);
        }
    }

    @Override
    public void spokenText(String text) {

        // Replaces the whole field text; with no target set yet, the result is dropped.
        if (this.etResultVoiceRecognizer != null) {
            this.etResultVoiceRecognizer.setText(text);
        }

    }

    private void onEditWord(final int wordID, String oldWordText, String oldWordShortcut) {
        final AlertDialog.Builder builder = ThemeUtil.createAlertDialogBuilder(context);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_word, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.edit_edit_title);

        EditText etWord = (EditText) view.findViewById(R.id.etEditEditWord);
        etWord.setText(oldWordText);
        // Puts the cursor after the existing word.
        int len = etWord.getText().length();
        etWord.setSelection(len, len);

        EditText etShortcut = (EditText) view.findViewById(R.id.etEditShortcut);
        etShortcut.setText(oldWordShortcut);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.etEditShortcut).setVisibility(View.INVISIBLE);
        }

        final ImageButton imgVoiceRecog = view.findViewById(R.id.btnSpeakWordSouth);
        imgVoiceRecog.setOnClickListener(v -> startGoogleRecognizeSpeech(etWord));
        imgVoiceRecog.setColorFilter(ThemeUtil.getThemeAccentColor(view.getContext()));

        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.global_dialog_ok),
                (dialog1, which) -> {

                    // Only an empty word is rejected here: a word of spaces still reaches
                    // updateWord, while the shortcut is trimmed.
                    new Thread(() -> {
                        String word = etWord.getText().toString();
                        String shortcut = etShortcut.getText().toString().trim();
                        if (word.length() == 0) return;
                        // updateWord gets only row ID, word and shortcut; no culture is passed, so
                        // the entry's language is not part of this update.
                        runOperation(EDIT_WORD, word, shortcut, wordID, null);
                        keyboardHideDelayed();
                    }).start();
                });

        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.global_dialog_cancel),
                (dialog1, which) -> {
                    keyboardHideDelayed();
                });

        dialog.show();
        keyboardHide();
    }

    private void redoSearch() {
        // Re-queries with the search box's current text, keeping the user's filter after a sort
        // change or write.
        search(etSearchWord.getText().toString());
    }

    /**
     * Called from the adapter's delete icon with the row's _id as a string; parseInt turns it into
     * the row ID.
     */
    public void deleteWord(final String _id) {

        new Thread(
                        new Runnable() {
                            public void run() {
                                runOperation(DELETE_WORD, null, null, Integer.parseInt(_id), null);
                            }
                        })
                .start();
    }

    private void runOperation(String operation, String word, String shortcut, int rowID, String culture) {
        try {
            // ADD_WORD repeats the blank check, so a blank word never reaches addWord whichever
            // caller runs it.
            if (operation.equals(ADD_WORD)) {
                if (word == null || word.trim().length() == 0) {
                    return;
                }
                sql = new SQL(this);
                sql.addWord(word, shortcut, culture);
            } else if (operation.equals(DELETE_WORD)) {
                sql = new SQL(this);
                sql.deleteWord(rowID);
            } else if (operation.equals(EDIT_WORD)) {
                sql = new SQL(this);
                sql.updateWord(rowID, word, shortcut);
            }
            // On success the refresh is posted to the UI thread, because this method runs on a
            // worker thread and search() changes the adapter.
            handler.post(
                    new Runnable() {
                        public void run() {
                            redoSearch();
                        }
                    });
        } catch (final UserException ex) {
            handler.post(
                    new Runnable() {
                        public void run() {
                            UEB.showUserException(ex, context);
                        }
                    });
        } catch (final Exception ex) {
            Out.ex(ex);
            final UserException userException = UEB.ex_unexpected(ex, context);
            handler.post(
                    new Runnable() {
                        public void run() {
                            UEB.showUserException(userException, context);
                        }
                    });
        }
    }

    private void search(CharSequence sequence) {
        sql = new SQL(this);

        // The current cursor is taken before the query so it can be closed once the new cursor is
        // in place.
        Cursor cold = adapter != null ? adapter.getCursor() : null;
        Cursor cnew = null;
        try {
            String where = sequence.toString();
            String filterCommand = null;
            String[] filterCommandArgs = null;
            // Blank text means no WHERE clause, so every word is listed.
            if (where == null || where.trim().length() == 0) {
                filterCommand = null;
                filterCommandArgs = null;
            } else {
                filterCommand = "word like ?";
                // Matches the text anywhere in the word, as "%cat%"; from API 16 on, the shortcut
                // column is matched too, which needs the pattern twice for the two placeholders.
                filterCommandArgs = new String[]{"%" + where + "%"};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    filterCommand += " or shortcut like ?";
                    filterCommandArgs = new String[]{"%" + where + "%", "%" + where + "%"};
                }
            }

            // Sort 1 orders by word, 2 groups by locale then word, 3 orders by shortcut then word,
            // 4 groups by locale then shortcut then word; below API 16 the shortcut term is left
            // out.
            int sort = getSortOrder();
            String sortBy = null;
            if (sort == 1) { // word
                sortBy = "word" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? "" : ", shortcut") + " COLLATE UNICODE";
            } else if (sort == 2) { // word, group by culture
                sortBy = "locale, word" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? "" : ", shortcut") + " COLLATE UNICODE";
            } else if (sort == 3) { // shortcut
                sortBy = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? "" : "shortcut, ") + "word COLLATE UNICODE";
            } else if (sort == 4) { // shortcut, group by culture
                sortBy = "locale, " + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? "" : "shortcut, ") + "word COLLATE UNICODE";
            }
            cnew = sql.getWordsForEdit(filterCommand, filterCommandArgs, sortBy);
        } catch (final UserException ex) {
            UEB.showUserException(ex, context);
            return;
        } catch (final SQLException ex) {
            UEB.showUserException(UEB.ex_unexpected_sql(ex, context), context);
            return;
        } catch (final Exception ex) {
            UEB.showUserException(UEB.ex_unexpected(ex, context), context);
            return;
        }

        // On the first search, initAdapter builds the adapter with cnew, so changeCursor then gets
        // the same cursor again; CursorAdapter makes no change when given its current cursor, so
        // cnew is not closed.
        initAdapter(cnew);
        adapter.changeCursor(cnew);

        if (cold != null) {
            cold.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the first query after onCreate and refreshes the list after returning from another
        // screen.
        redoSearch();
    }

    /**
     * The cursor that the list still holds is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // changeCursor(null) closes the adapter's current cursor.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    public void keyboardHideDelayed() {
        // A null input method service makes all three keyboard helpers do nothing but log.
        if (inputMethodManager == null) return;
        // The 50 ms delay lets a closing dialog go before the keyboard is hidden, using the search
        // box's window token.
        etSearchWord.postDelayed(
                new Runnable() {
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(etSearchWord.getWindowToken(), 0);
                        Out.d("keyboardHideDelayed hiding keyboard");
                    }
                },
                50);
    }

    public void keyboardHide() {
        if (inputMethodManager == null) return;
        inputMethodManager.hideSoftInputFromWindow(etSearchWord.getWindowToken(), 0);
        Out.d("keyboardHide hiding keyboard");
    }

    public void keyboardShow() {
        if (inputMethodManager != null) {
            final Window window = getWindow();
            final int bitmask = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            // Asks the activity window to keep the soft keyboard always visible; the input method
            // service itself is not used here.
            window.setSoftInputMode(bitmask);
        } else {
            Out.d("showKeyboard inputMethodManager == null");
        }
    }

}
