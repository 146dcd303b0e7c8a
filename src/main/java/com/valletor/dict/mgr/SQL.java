/*
 * Wraps the platform user dictionary content provider to insert, update and delete words, query
 * rows for editing, and list the locales under which a word already exists. Each call goes through
 * the content resolver of the context given at construction. When reading or updating, the
 * shortcut column is requested or written only on Jelly Bean and later, because the provider
 * defines it only from that API level.
 */
package com.valletor.dict.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.UserDictionary.Words;

import com.selnerix.Out;

/**
 * Dictionary db access helper class.
 */
public final class SQL {

  private final Context context;

  SQL(Context context) {
    this.context = context;
  }

  public void addWord(String word, String shortcut, String locale) {
    ContentValues values = new ContentValues();
    values.put(Words.WORD, word);
    // Every word added here gets frequency 255 and app id 0.
    values.put(Words.FREQUENCY, 255);
    values.put(Words.APP_ID, 0);

    // The locale must be non-null. An empty locale leaves the column unset, and rows without a
    // locale are reported as "all" by doesWordAlreadyExist.
    if (!locale.equals(""))
      values.put(Words.LOCALE, locale);

    // A null or empty shortcut is not written.
    if (shortcut != null && shortcut.length() > 0)
      values.put(Words.SHORTCUT, shortcut);


    context.getContentResolver().insert(Words.CONTENT_URI, values);
  }

  /**
   * Delete all words from user dictionary.
   * 
   * @return Number of deleted words.
   */
  public int deleteAllWordsFromUserDictionary() {
    // A null selection matches every row, so the whole user dictionary is cleared; the provider's
    // count is logged and returned.
    int n = context.getContentResolver().delete(Words.CONTENT_URI, null, null);

    Out.d("deleted " + n + " words from user dictionary");

    return n;
  }

  /**
   * Delete a word from user dictionary.
   * 
   * @param id Id in the user dictionary database.
   */
  public void deleteWord(int id) {
    context.getContentResolver().delete(Words.CONTENT_URI, "_id = ?", new String[] { Integer.toString(id) });
  }

  /**
   * Passes the selection, its arguments and the sort order straight to the provider; the caller
   * owns the returned cursor and must close it.
   */
  public Cursor getWordsForEdit(String selecton, String selecton_args[], String sort_order) {

	  String cols[] = null; 
	  if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
		  cols = new String[] { Words._ID, Words.WORD, Words.FREQUENCY, Words.LOCALE, Words.APP_ID, Words.SHORTCUT };
	  }
	  else {
		  cols = new String[] { Words._ID, Words.WORD, Words.FREQUENCY, Words.LOCALE, Words.APP_ID };
	  }

	  Cursor cursor = context.getContentResolver().query(Words.CONTENT_URI, cols, selecton, selecton_args, sort_order);
	  return cursor;
  }

  /**
   * Update a word from user dictionary.
   * 
   * @param id The id of the word to update
   */
  public void updateWord(int id, String word, String shortcut) {
    ContentValues values = new ContentValues();
    values.put(Words.WORD, word);
    values.put(Words._ID, id);

    // A null or empty shortcut is left out of the values, so the stored shortcut is kept unchanged
    // rather than cleared.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
    {
	    if (shortcut != null && shortcut.length() > 0)
	      values.put(Words.SHORTCUT, shortcut);
    }

    context.getContentResolver().update(Words.CONTENT_URI, values, "_id = ?", new String[] { Integer.toString(id) });
  }

  /**
   * Returns null for null or empty input, "" when no row matches, and otherwise the matching rows'
   * locales joined by ", ". For example, rows with locale en_US and with no locale give "en_US,
   * all".
   */
  public String doesWordAlreadyExist(String word) {
    if (word == null || word.length() == 0) {
      return null;
    }

    String cols[] = null; 
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
      cols = new String[] { Words._ID, Words.WORD, Words.FREQUENCY, Words.LOCALE, Words.APP_ID, Words.SHORTCUT };
    }
    else {
      cols = new String[] { Words._ID, Words.WORD, Words.FREQUENCY, Words.LOCALE, Words.APP_ID };
    }
  
    Cursor cursor =
        context.getContentResolver().query(Words.CONTENT_URI, cols,
            "word= ?", new String[] { word }, "word COLLATE UNICODE");

    int index_locale = cursor.getColumnIndexOrThrow(Words.LOCALE);
    String ret = "";
    while (cursor.moveToNext()) {
      String locale = cursor.getString(index_locale);

      // A separator goes only between entries, so a single match yields just its locale.
      if (ret.length() != 0) {
        ret += ", ";
      }

      ret += (locale == null ? "all" : locale);
    }
    cursor.close();

    return ret;
  }
}
