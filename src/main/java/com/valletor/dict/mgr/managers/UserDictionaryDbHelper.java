/*
 * Queries the system user dictionary for the words of one locale, sorted by word with UNICODE
 * collation, and returns the provider's Cursor for the caller to read and close.
 */
package com.valletor.dict.mgr.managers;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.UserDictionary;

final class UserDictionaryDbHelper {
    private final Context context;

    UserDictionaryDbHelper(Context context) {
        this.context = context;
    }

    Cursor getAllWords(String currentLanguage) {

        String[] selectedColumns;
        // SHORTCUT exists only from API 16, so on older releases the Cursor lacks that column.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            selectedColumns = new String[]{
                    UserDictionary.Words._ID,
                    UserDictionary.Words.WORD,
                    UserDictionary.Words.FREQUENCY,
                    UserDictionary.Words.LOCALE,
                    UserDictionary.Words.APP_ID
            };
        } else {
            selectedColumns = new String[]{
                    UserDictionary.Words._ID,
                    UserDictionary.Words.WORD,
                    UserDictionary.Words.FREQUENCY,
                    UserDictionary.Words.LOCALE,
                    UserDictionary.Words.APP_ID,
                    UserDictionary.Words.SHORTCUT
            };
        }

        // A null or empty language selects rows with no locale, which is what ImportManager writes
        // when its language string is empty.
        if (currentLanguage == null || currentLanguage.length() <= 0) {
            return context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, selectedColumns, "locale is null", null, "word COLLATE UNICODE");
        }

        // The language is bound as a selection argument rather than placed in the SQL text.
        return context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, selectedColumns, "locale= ?", new String[]{currentLanguage}, "word COLLATE UNICODE");
    }
}
