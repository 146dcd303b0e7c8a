// Stand-in for the system document picker's provider, which Robolectric lacks: a picked document
// is content://host.documents/abs/path and opens the file /abs/path; compiled with the tests only.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class DocumentProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(uri.getPath());
		int m = ParcelFileDescriptor.parseMode(mode);
		if ((m & ParcelFileDescriptor.MODE_CREATE) != 0)
			file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, m);
	}

	/**
	 * Queries throw here, whereas a system documents provider answers them with document metadata
	 * such as display name and size.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
