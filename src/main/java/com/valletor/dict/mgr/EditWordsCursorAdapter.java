/*
 * Binds each row of the word cursor to the edit_words_list layout, showing word, shortcut and
 * locale, with a delete icon that calls back into Edit. Rows are tagged with their _id when first
 * created, while bindView resets text, fonts, colors and the delete listener each time a view is
 * bound.
 */
package com.valletor.dict.mgr;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.PreferencesHelper;

public class EditWordsCursorAdapter extends CursorAdapter {

    private final Context context;
    private final Edit edit;

    private PreferencesHelper pref;

    public EditWordsCursorAdapter(
            PreferencesHelper pref, final Edit edit, Context context, Cursor c) {
        super(context, c);
        this.pref = pref;
        this.context = context;
        this.edit = edit;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.edit_words_list, parent, false);
        // The tag is the _id string of the row the view was created for; Edit's item click only
        // logs it.
        rowView.setTag(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        return rowView;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        ImageView delete = (ImageView) view.findViewById(R.id.ivEditWordsWordDelete);
        // Fonts, colors and the tint are set on every bind, since recycled views come back to
        // bindView each time.
        delete.setColorFilter(ThemeUtil.getThemeAccentColor(context));

        TextView tvWord = (TextView) view.findViewById(R.id.tvEditWordsWord);
        TextView tvLanguage = (TextView) view.findViewById(R.id.tvEditWordsLanguage);
        TextView tvShortcut = (TextView) view.findViewById(R.id.tvEditWordsShortcut);

        // Word text uses the list font size; language and shortcut use a slightly smaller one.
        PrefDynamic.setFontList(tvWord, pref);
        PrefDynamic.setFontListMinusABit(tvLanguage, pref);
        PrefDynamic.setFontListMinusABit(tvShortcut, pref);

        tvLanguage.setTextColor(ThemeUtil.getColorTextGrey());
        tvShortcut.setTextColor(ThemeUtil.getColorTextGrey());

        final String word = cursor.getString(cursor.getColumnIndexOrThrow("word"));
        tvWord.setText(word);

        // Shortcuts are only shown from API 16 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String shortcut = cursor.getString(cursor.getColumnIndexOrThrow("shortcut"));
            tvShortcut.setText(shortcut);
        } else {
            tvShortcut.setText("");
        }

        String language = cursor.getString(cursor.getColumnIndexOrThrow("locale"));
        if (language != null && language.length() > 0) {
            tvLanguage.setText(language);
            tvLanguage.setVisibility(View.VISIBLE);
        } else {
            tvLanguage.setVisibility(View.INVISIBLE);
            tvLanguage.setText("en_US");
        }

        // The delete listener is bound here with this row's _id, so it always deletes the row the
        // view now shows.
        final String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // deleteWord runs on a worker thread, so this toast shows before the
                        // delete and refresh have finished.
                        edit.deleteWord(_id);
                        Toast.makeText(context, "'" + word + "' was deleted", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
