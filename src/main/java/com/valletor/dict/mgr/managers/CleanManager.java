/*
 * Deletes duplicate entries from the user dictionary for one culture. cleanWords reads every word
 * through a cursor, and buildHashesForCleaning turns each row into a hash, key and id record in
 * alDuplicates. The list is then sorted by hash, runs of equal keys are scanned, and every entry
 * after the first of its key is deleted by _id. stopThread is polled between and inside the steps;
 * when it is set, the cursor is closed and an interruption is reported instead of a result.
 * cleanCurrentCulture must be set before cleanWords runs.
 */
package com.valletor.dict.mgr.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.UserDictionary;
import android.provider.UserDictionary.Words;

import com.selnerix.IObservable;
import com.selnerix.Out;
import com.selnerix.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

public final class CleanManager extends Observable implements IObservable {

	private final UserDictionaryDbHelper userDictionaryDbHelper;
	private final Context context;
	/**
	 * Set from another thread to stop the work at the next check.
	 */
	public boolean stopThread;

	public CleanManager (final Context context) {
		this.context = context;
		userDictionaryDbHelper = new UserDictionaryDbHelper(context);
	}

	public String cleanCurrentCulture;

	/**
	 * Each path closes the cursor and ends with a single Progress notification. There are separate
	 * codes for an empty dictionary, no duplicates found and a finished deletion, and an
	 * interruption notice otherwise.
	 */
	public void cleanWords () {
		if (stopThread) {
			Progress.notifyThreadInterrupted(this);
			return;
		}
		final Cursor c = userDictionaryDbHelper.getAllWords(cleanCurrentCulture);
		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}
		final int cnt = c.getCount();
		Out.d("word count = " + cnt);
		if (cnt == 0) { // il n'y a rien a cleaner
			Out.d("No words to clean");
			cleanup(c);
			Progress.notify(this, 3);
			return;
		}

		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}

		buildHashesForCleaning(c);

		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}

		clean_sortOperationIndex = 0;
		clean_currentStepSort = 0;
		// sort list
		Collections.sort(alDuplicates, new Comparator<HashId>() {
			@Override
			public int compare (HashId lhs, HashId rhs) {
				// The counter wraps after 10,000 comparisons, and a notification goes out every
				// 100: at comparisons 1, 101, 201 and so on.
				if (clean_sortOperationIndex == 10000) {
					clean_sortOperationIndex = 0;
					clean_currentStepSort = 0;
				}
				clean_sortOperationIndex++;
				if (clean_sortOperationIndex > clean_currentStepSort) {
					clean_currentStepSort += 100;
					Progress.notify(CleanManager.this, 5, clean_sortOperationIndex);
				}
				if (lhs.hash > rhs.hash)
					return 1;
				else if (lhs.hash < rhs.hash)
					return -1;
				else
					return 0;
			}
		});

		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}

		int listsize = alDuplicates.size();
		// Sized to the whole list, since at most all entries but one can be duplicates.
		final int[] duplicatesIds = new int[listsize];
		// find the duplicates
		int duplicatesCount = 0;
		int hashToSearch = -1;
		int currentProgress2 = 0;
		int i = 0;
		// After sorting, equal hashes are adjacent. Each entry marks every later entry of its run
		// with the same key, so the first of each key is kept. Example: hashes [5,5,5,7] of equal
		// keys mark positions 1 and 2 only.
		while (listsize > i) {
			final String keyToSearch = alDuplicates.get(i).key;
			hashToSearch = alDuplicates.get(i++).hash;
			for (int j = i; listsize > j; j++) {
				final HashId rw = alDuplicates.get(j);
				// Because the list is sorted by hash, the first different hash ends the run.
				if (hashToSearch != rw.hash) {
					break;
				}
				// Equal hashes with different keys are collisions, not duplicates. They are
				// skipped, but the scan continues through the run.
				if (!keyToSearch.equals(rw.key)) {
					continue;
				}
				int idWord = rw.id;
				boolean toAdd = true;
				// An id can be reached from several earlier entries of the same run. In [5,5,5],
				// position 2 is marked from both 0 and 1, and this check keeps it only once.
				for (int k = 0; k < duplicatesCount; k++) {
					if (duplicatesIds[k] == idWord) {
						toAdd = false;
						break;
					}
				}
				if (toAdd) {
					duplicatesIds[duplicatesCount++] = idWord;
				}
				if (stopThread) {
					cleanup(c);
					Progress.notifyThreadInterrupted(this);
					return;
				}
			}
			// Notifies about once per percent. With 500 entries, every 5 entries raise
			// i*10000/listsize by 100.
			if (i * 10000 / listsize > currentProgress2) {
				currentProgress2 += 100;
				Progress.notify(CleanManager.this, 4, i, listsize);
			}
			if (stopThread) {
				cleanup(c);
				Progress.notifyThreadInterrupted(this);
				return;
			}
		}
		if (stopThread) {
			cleanup(c);
			Progress.notifyThreadInterrupted(this);
			return;
		}
		if (duplicatesCount == 0) {
			cleanup(c);
			Progress.notify(this, 2);
			return;
		}

		final ContentResolver r = context.getContentResolver();
		int duplicatesProcessed = 0;
		int currentreport = 0;
		for (int k = 0; k < duplicatesCount; k++) {
			duplicatesProcessed++;
			if (duplicatesProcessed * 10000 / duplicatesCount > currentreport) {
				currentreport += 100;
				Progress.notify(this, 7, duplicatesProcessed, duplicatesCount);
			}
			// Issues one provider delete per collected id, matched on the row id.
			r.delete(UserDictionary.Words.CONTENT_URI, "_id = ?", new String[] { Integer.toString(duplicatesIds[k]) });
			if (stopThread) {
				cleanup(c);
				Progress.notifyThreadInterrupted(this);
				return;
			}
		}

		cleanup(c);
		Progress.notify(this, 6, duplicatesProcessed, duplicatesCount);
	}

	@Override
	public void setChanged_ () {
		// Exposes Observable's protected setChanged, so Progress can flag a change before
		// notifying observers.
		setChanged();
	}

	private int clean_sortOperationIndex;
	private int clean_currentStepSort;

	private void buildHashesForCleaning (final Cursor c) {
		if (stopThread) {
			return;
		}
		final int cnt = c.getCount();
		if (stopThread) {
			return;
		}
		alDuplicates = new ArrayList<HashId>(100);

		final int iId = c.getColumnIndex(Words._ID);
		final int iWo = c.getColumnIndex(Words.WORD);
		// Column indexes are looked up once. The shortcut column is read only on API 16 and later.
		final int iSh = c.getColumnIndex(Words.SHORTCUT);
		int currentC = 0;
		int currentreport = 0;
		while (c.moveToNext()) {
			currentC++;
			final int id = c.getInt(iId);
			final String w = c.getString(iWo);
			// Equal keys make a duplicate, and the hash only brings them together. On API 16+ the
			// shortcut joins the key, and a null shortcut concatenates as "null".
			String key = w;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				key = w + " - " + c.getString(iSh);
			}
			final HashId h = new HashId();
			h.hash = key.hashCode();
			h.key = key;
			h.id = id;
			alDuplicates.add(h);
			if (currentC * 10000 / cnt > currentreport) {
				currentreport += 100;
				Progress.notify(this, 1, currentC, cnt);
			}
			if (stopThread) {
				return;
			}
		}
		// A final notification with the full count, since the per-percent check may not fire on
		// the last row.
		Progress.notify(this, 1, cnt, cnt);
	}

	private ArrayList<HashId> alDuplicates;

	private final class HashId {
		int hash;
		String key;
		int id;
	}

	private void cleanup (final Cursor c) {
		if (c != null) {
			c.close();
		}
	}
}
