/*
 * Reads a word list, either a bundled asset or a text file chosen by the user, and inserts it into
 * the system user dictionary through the ContentResolver. importWords picks one of the two readers
 * and turns each line into a ContentValues row, splitting off a shortcut according to the chosen
 * file format. It then bulk-inserts the rows in batches of up to 500 lines. Progress and
 * interruption are reported through Progress with this Observable, and the public stopThread flag
 * is polled both while reading and while inserting. databaseFlatFilePath must be set before any
 * import whose source is not internal.
 */
package com.valletor.dict.mgr.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.UserDictionary;

import com.selnerix.IObservable;
import com.selnerix.Out;
import com.selnerix.Progress;
import com.valletor.dict.mgr.Common;
import com.valletor.dict.mgr.FileFormat;
import com.valletor.dict.mgr.ImportSource;
import com.valletor.dict.mgr.UEB;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Pattern;

public final class ImportManager extends Observable implements IObservable {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ENCODING_UTF8 = "UTF8";
    private static final String words_ro_txt = "words.ro.txt";
    /**
     * What trim() removes, except a leading TAB: a Gboard line of a word without a shortcut
     * starts with one ("\tword\ten-US").
     */
    private static final Pattern TRIM_BUT_LEADING_TAB = Pattern.compile("^[\\x00-\\x08\\x0A-\\x20]+|[\\x00-\\x20]+$");

    @SuppressWarnings("FieldCanBeLocal")
    private final Context context;
    public String databaseFlatFilePath;
    /**
     * Set from outside to stop an import; readers check it after every character, and importWords
     * checks it before each line and after each batch.
     */
    public boolean stopThread;

    public ImportManager(Context context) {
        this.context = context;
    }

    /**
     * spinner_position indexes Common.array_spinner_fn for the bundled asset, stringLanguage
     * becomes the locale of every row unless it is empty, and strFileFormat decides how a shortcut
     * is split off a line.
     */
    public void importWords(String strImportSource, int spinner_position, String stringLanguage, String strFileFormat) throws IOException {
        ArrayList<String> words;
        ContentResolver mResolver = context.getContentResolver();
        if (stopThread) {
            Progress.notifyThreadInterrupted(this);
            return;
        }
        // Only SOURCE_INTERNAL reads an asset; any other source string reads databaseFlatFilePath.
        if (strImportSource.equals(ImportSource.SOURCE_INTERNAL)) {
            words = getAllWordsFromFile(spinner_position);
        } else {
            words = getAllWordsFromTxtFile();
        }
        // Both readers return null when stopped, so this check has to come before words.size()
        // below.
        if (stopThread) {
            Progress.notifyThreadInterrupted(this);
            return;
        }

        int n = words.size();
        Out.d("word count = " + n);

        if (n == 0) {
            Out.d("No words to import");
            Progress.notify(this, 102);
        } else {
            int i = 0;
            int added = 0;
            while (i < n) {
                // Sent once per batch with the index of the batch's first line, e.g. 0, 500 and
                // 1000 for 1200 lines.
                Progress.notify(this, 104, i, n);
                ArrayList<ContentValues> valuesList = new ArrayList<>();

                int linesInBatch = 0;
                // linesInBatch counts lines, comment lines included, so a batch can insert fewer
                // than 500 rows. For example, 1200 lines give batches of 500, 500 and 200.
                while (linesInBatch < 500 && i < n) {
                    if (stopThread) {
                        Progress.notifyThreadInterrupted(this);
                        return;
                    }
                    String lw = words.get(i);

                    String shortcut = null;

                    //UDM files do not split on "\t" but on "||shortcut:"
                    if (strFileFormat.equals(FileFormat.UDM)) {
                        // The first part is the word and the second the shortcut; a line without
                        // the separator stays whole with no shortcut, and any parts past the
                        // second are dropped.
                        final String[] lws = lw.split(Common.SHORTCUT_TAG_SPLIT_UDM);
                        if (lws.length > 1) {
                            lw = lws[0];
                            shortcut = lws[1];
                        }
                    } else {
                        // Gboard
                        final String[] lws = lw.split(Common.SHORTCUT_TAG_SPLIT_GBOARD);
                        // Gboard reverses the order: the shortcut comes before the separator and
                        // the word after it. A leading separator gives an empty shortcut, which is
                        // not stored.
                        if (lws.length > 1) {
                            lw = lws[1];
                            shortcut = lws[0];
                        }
                    }

                    // The test runs on the word part left after splitting. Comment lines are
                    // counted toward the batch but never inserted.
                    boolean isComment = lw.startsWith("#");

                    if (isComment) {
                        if (lw.startsWith("# Gboard Dictionary") && !strFileFormat.equals(FileFormat.Gboard)) {
                            // Thrown in mid-import: rows from batches already inserted stay in the
                            // dictionary, and rows gathered for the current batch are discarded.
                            throw new RuntimeException("Will not import file because it is in Gboard format and you selected UDM as format. Please go back to the import screen and choose Gboard as file format.");
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("word", lw);
                        // Every imported row gets the same fixed frequency and app id.
                        values.put("frequency", 255);
                        values.put("appid", 0);
                        // With an empty language no locale value is sent;
                        // UserDictionaryDbHelper.getAllWords matches an empty language against
                        // rows whose locale is null.
                        if (!stringLanguage.equals("")) {
                            values.put("locale", stringLanguage);
                        }
                        // The SHORTCUT column exists only from API 16 (Jelly Bean), so shortcuts
                        // are dropped on older releases, and empty ones are always dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && shortcut != null && shortcut.length() > 0) {
                            values.put("shortcut", shortcut);
                        }
                        valuesList.add(values);
                    }
                    linesInBatch++;
                    i++;
                }

                ContentValues[] cv = valuesList.toArray(new ContentValues[0]);
                int rows = mResolver.bulkInsert(UserDictionary.Words.CONTENT_URI, cv);
                Out.d("importWords bulkInsert rows: " + rows);
                // added sums the row counts that bulkInsert reports, not the number of values
                // sent, so it can differ from the count of non-comment lines.
                added += rows;

                if (stopThread) {
                    Progress.notifyThreadInterrupted(this);
                    return;
                }

            }
            // The finished notice names the words inserted, not the lines read; with none it
            // reports no words, as an empty file does.
            if (added == 0) {
                Progress.notify(this, 102);
            } else {
                Progress.notify(this, 103, added, added);
            }
        }
    }


    @Override
    public void setChanged_() {
        // Observable.setChanged is protected; this makes it callable through the IObservable
        // interface.
        setChanged();
    }


    /**
     * Reads the bundled asset at index fn. Its first line must hold the word count, and every
     * later line ending in '\n' becomes one trimmed entry. The method returns null if stopThread
     * is set during reading.
     */
    private ArrayList<String> getAllWordsFromFile(int fn) throws IOException {
        ArrayList<String> words = new ArrayList<>();
        InputStream is = null;
        Reader isr = null;
        try {
            String fileName = getFileName(fn);
            is = context.getAssets().open(fileName);
            // The charset is named explicitly, so the asset is decoded as UTF-8 whatever the
            // platform default is.
            isr = new BufferedReader(new InputStreamReader(is, ENCODING_UTF8));
            char[] inputBuffer = new char[10000];
            boolean firstLine = true;
            int indexInBuffer = 0;
            int lineCount = 0;
            int wordCount = -1;
            int progPercent = 0;

            while (true) {
                int nextChar = isr.read();
                if (nextChar == -1) {
                    break;
                }
                if (nextChar == '\n') {
                    String aWord = new String(inputBuffer, 0, indexInBuffer).trim();
                    // the first line holds the number of words in the file
                    if (firstLine) {
                        // The count line must parse as an integer; otherwise NumberFormatException
                        // reaches the catch below, which closes the streams and rethrows.
                        wordCount = Integer.parseInt(aWord);
                        firstLine = false;
                    } else {
                        words.add(aWord);
                        lineCount++;
                        if (((lineCount * 10000) / wordCount) > progPercent) {
                            progPercent += 100;
                            Progress.notify(this, 100, lineCount, wordCount);
                        }
                    }
                    indexInBuffer = 0;
                } else {
                    // Each line must fit in 10000 chars; a longer one throws
                    // ArrayIndexOutOfBoundsException, which the catch closes on and rethrows.
                    inputBuffer[indexInBuffer] = (char) nextChar;
                    indexInBuffer++;
                }
                if (this.stopThread) {
                    isr.close();
                    if (is != null) {
                        is.close();
                    }
                    return null;
                }
            }
            isr.close();
            if (is == null) {
                return words;
            }
            is.close();
            return words;
        } catch (Throwable th) {
            if (isr != null) {
                isr.close();
            }
            if (is != null) {
                is.close();
            }
            throw th;
        }
    }

    private String getFileName(int fn) {
        // fn must be a valid index into Common.array_spinner_fn, or ArrayIndexOutOfBoundsException
        // is thrown.
        return Common.array_spinner_fn[fn];
    }

    /**
     * Gets word list from selected dictionary file.
     */
    private ArrayList<String> getAllWordsFromTxtFile() throws IOException {
        ArrayList<String> words = new ArrayList<>();

        ParcelFileDescriptor ofd = null;

        FileInputStream is = null;
        try {
            // A content URI cannot be opened as a path, so it goes through openFileDescriptor; the
            // descriptor is kept in ofd so cleanup can close it at every exit.
            if (databaseFlatFilePath != null && databaseFlatFilePath.startsWith("content://")) {
                ofd = context.getContentResolver().openFileDescriptor(Uri.parse(databaseFlatFilePath), "r");
                if (ofd != null) {
                    is = new FileInputStream(ofd.getFileDescriptor());
                } else {
                    throw new RuntimeException("ParcelFileDescriptor is null. " + databaseFlatFilePath);
                }
            } else {
                is = new FileInputStream(databaseFlatFilePath);
            }
        } catch (Exception e) {
            // Any failure to open, including a null path, is rethrown as the exception that
            // UEB.ex_unexpected returns.
            throw UEB.ex_unexpected(e, context);
        }
        Reader isr = null;
        try {
            char[] inputBuffer = new char[10000];
            isr = new BufferedReader(new InputStreamReader(is, ENCODING_UTF8));
            int indexInBuffer = 0;
            int wordCount = 0;
            // The real total is unknown, so the target starts at 10 and doubles each time the
            // count reaches it.
            int wordCountMax = 10;
            int progPercent = 0;
            Random rand = new Random();

            while (true) {
                int nextChar = isr.read();
                if (nextChar == -1) {
                    // keep the last line when the file does not end with a line break
                    if (indexInBuffer != 0) {
                        try {
                            String aWord = TRIM_BUT_LEADING_TAB.matcher(new String(inputBuffer, 0, Math.min(indexInBuffer, inputBuffer.length))).replaceAll("");
                            if (aWord.length() != 0) {
                                words.add(aWord);
                            }
                        } catch (Exception e) {
                            Out.ex(e);
                        }
                    }
                    break;
                }
                // Both '\r' and '\n' end a line, so "\r\n" ends one line and then meets an empty
                // buffer, which the check below skips.
                if (nextChar == '\n' || nextChar == '\r') {
                    if (indexInBuffer == 0) {
                        continue;
                    }
                    String aWord = TRIM_BUT_LEADING_TAB.matcher(new String(inputBuffer, 0, Math.min(indexInBuffer, inputBuffer.length))).replaceAll("");

                    // A line holding only control or space characters trims to nothing and is
                    // skipped without being counted.
                    if (aWord.length() == 0) {
                        indexInBuffer = 0;
                        continue;
                    }
                    Out.d("read line: " + aWord);
                    words.add(aWord);

                    // the total is unknown, so the progress target keeps doubling
                    wordCount++;
                    if (wordCount == wordCountMax) {
                        wordCountMax *= 2;
                    }

                    // The ratio stays below 10000 because wordCount is always under wordCountMax
                    // after doubling, and progPercent grows by 100 per notice. This allows at most
                    // 100 notices in total, for example one per line for the first lines and then
                    // fewer.
                    if (((wordCount * 10000) / wordCountMax) > progPercent) {
                        progPercent += 100;
                        // The last argument is a random number from 1 to 9998, not a total.
                        Progress.notify(this, 101, wordCount, rand.nextInt(9999 - 1) + 1);
                    }

                    indexInBuffer = 0;
                } else {
                    // When the buffer is full the character is dropped but the index still
                    // advances. That is why the String constructions use Math.min, which cuts the
                    // line to its first 10000 chars.
                    int aux = indexInBuffer + 1;
                    try {
                        inputBuffer[indexInBuffer] = (char) nextChar;
                        indexInBuffer = aux;
                    } catch (ArrayIndexOutOfBoundsException e3) {
                        Out.ex(e3);
                        StringBuilder sb = new StringBuilder(101);
                        for (int j = 0; j < indexInBuffer && j < 10000; j++) {
                            sb.append(inputBuffer[j]);
                        }
                        Out.d("Caught ArrayIndexOutOfBoundsException. indexInBuffer = " + aux + " wordC = " + sb.toString());
                        indexInBuffer = aux;
                    }
                }
                if (this.stopThread) {
                    is.close();
                    isr.close();
                    cleanup(ofd);
                    return null;
                }
            }
        } catch (Throwable th) {
            // is is never null here, because a failed open threw before this try was entered.
            is.close();
            if (isr != null) {
                isr.close();
            }
            cleanup(ofd);
            throw th;
        }
        is.close();
        isr.close();
        cleanup(ofd);
        return words;
    }

    /**
     * ofd is null when a plain file path was opened, so the close applies only to descriptors from
     * a content URI.
     */
    private void cleanup(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
        if (parcelFileDescriptor != null) {
            parcelFileDescriptor.close();
        }
    }
}
