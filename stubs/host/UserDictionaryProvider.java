// Stand-in for Android's system user dictionary provider (content://user_dictionary/words), which
// Robolectric lacks; compiled with the tests only.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.UserDictionary.Words;

public class UserDictionaryProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "user_dict.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER,"
						+ " locale TEXT, appid INTEGER, shortcut TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The URI is ignored, so an id in words/N does not narrow the query, unlike Android's
	 * provider, which matches on _id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query("words", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), Words.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return Words.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("words", null, values);
		changed();
		return ContentUris.withAppendedId(Words.CONTENT_URI, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues v : values)
				db.insert("words", null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		changed();
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update("words", values, selection, selectionArgs);
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete("words", selection, selectionArgs);
		changed();
		return n;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(Words.CONTENT_URI, null);
	}
}
