package com.valletor.dict.mgr.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.selnerix.IObservable;
import com.selnerix.Out;
import com.selnerix.Progress;
import com.valletor.dict.mgr.Common;
import com.valletor.dict.mgr.FileFormat;
import com.valletor.dict.mgr.UEB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Observable;

public final class ExportManager extends Observable implements IObservable {

	private static final String ENCODING_UTF8 = "UTF8";
	private final UserDictionaryDbHelper userDictionaryDbHelper;
	private final Context context;
	public boolean stopThread;
	public String exportFileFormat;

	public ExportManager (final Context context) {
		this.context = context;
		userDictionaryDbHelper = new UserDictionaryDbHelper(context);
	}

	public String databaseFlatFilePath;

	public String exportCurrentCulture;

	public void exportWords () throws IOException {
		if (stopThread) {
			Progress.notifyThreadInterrupted(this);
			return;
		}

		final Cursor c = userDictionaryDbHelper.getAllWords(exportCurrentCulture);
		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}
		final int cnt = c.getCount();
		Out.d("word count = " + cnt);
		// An empty dictionary reports its own code and creates no file.
		if (cnt == 0) { // there are no words to export
			Out.d("No words to export");
			cleanup(c);
			Progress.notify(this, 10);
			return;
		}

		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}

		writeWordsToFile(c);
		cleanup(c);

	}

	@Override
	public void setChanged_ () {
		setChanged();
	}

	private void cleanup (final Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Any existing file at the path is deleted first so the export replaces it, and missing parent
	 * directories are created. A failure to create the file becomes the exception that UEB builds
	 * from the path and context.
	 */
	private File createFile () throws IOException {

		final File f = new File(databaseFlatFilePath);
		if (f.exists()) {
			Out.d("f.delete() = " + f.delete());
		}
		final File parentFile = f.getParentFile();
		if (parentFile == null) {
			Out.d("parentFile is null");
		} else {
			Out.d("getParentFile() = " + parentFile.toString());
			Out.d("f.mkdirs() = " + parentFile.mkdirs());
		}
		try {
			Out.d("f.createNewFile() = " + f.createNewFile());
		} catch (final IOException e2) {
			Out.ex(e2);
			throw UEB.ex_txt_file_cannot_create_file(databaseFlatFilePath, context);
		}
		return f;
	}

	private void writeWordsToFile (final Cursor c) throws IOException {
		int currentC = 0;
		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}

		final int cnt = c.getCount();
		FileOutputStream fos = null;
		Writer out = null;
		ParcelFileDescriptor pfd = null;
		// The finally block closes the writer, stream and descriptor on every exit, including an
		// early return on stop or an exception while writing.
		try {

			if (databaseFlatFilePath != null && databaseFlatFilePath.startsWith("content://")) {
				pfd = context.getContentResolver().openFileDescriptor(Uri.parse(databaseFlatFilePath), "w");
				if (pfd == null) {
					throw new RuntimeException("ParcelFileDescriptor is null. " + databaseFlatFilePath);
				}
				fos = new FileOutputStream(pfd.getFileDescriptor());
				// Truncating leaves no bytes from an earlier, longer content behind the new text.
				fos.getChannel().truncate(0);

			} else {
				final File f = createFile();
				fos = new FileOutputStream(f);
			}

			out = new BufferedWriter(new OutputStreamWriter(fos, ENCODING_UTF8));
			// Turns a culture such as en_US into en-US for the locale column.
			final String locale = exportCurrentCulture.replace("_", "-");
			int currentreport = 0;

			if (exportFileFormat.equals(FileFormat.Gboard)) {
				out.write("# Gboard Dictionary version:1\n");
			}

			while (c.moveToNext()) {
				currentC++;
				// Reports about once per percent, and always on the last row. cnt is non-zero here
				// because exportWords returns early on an empty cursor.
				if (currentC * 10000 / cnt > currentreport || currentC == cnt) {
					currentreport += 100;
					Progress.notify(this, 13, currentC, cnt);
				}

				if (exportFileFormat.equals(FileFormat.UDM)) { // UDM export format
					// Columns are read by position: 1 as the word and 5 as the shortcut, which
					// relies on the column order of the cursor from getAllWords.
					out.write(c.getString(1));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						final String sh = c.getString(5);
						if (sh != null && sh.length() > 0) {
							out.write(Common.SHORTCUT_TAG_EXPORT_UDM + sh);
						}
					}
					out.write("\n");

				} else { // gboard import format
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						final String sh = c.getString(5);
						if (sh != null && sh.length() > 0) {
							out.write(sh);
						}
					}

					out.write(Common.SHORTCUT_TAG_EXPORT_GBOARD);
					out.write(c.getString(1));

					out.write("\t");
					out.write(locale);

					out.write("\n");
				}

				if (stopThread) {
					cleanup(c);
					Progress.notifyThreadInterrupted(this);
					return;
				}

			}
		} finally {
			// close stream
			if (out != null) out.close();
			if (fos != null) fos.close();
			if (pfd != null) pfd.close();
		}
		cleanup(c);
		// Reached only when all rows were written; reports the rows written out of the total.
		Progress.notify(this, 12, currentC, cnt);
	}
}
