package com.selnerix;

/**
 * Progress payload: what is one of the WHAT_ codes, and index counts up towards count.
 */
public final class Progress {
    public String word;
    public int what;
    public int index;
    public int count;

    public static final int WHAT_CLEAN_CLEANING = 1;
    public static final int WHAT_CLEAN_INDEXING = 2;
    public static final int WHAT_CLEAN_SEARCH_FOR_DUPLICATES = 3;
    public static final int WHAT_CLEAN_SORTING = 4;
    public static final int WHAT_IMPORT_READ_SOURCE_FILE = 5;
    public static final int WHAT_IMPORT_READ_SOURCE_FILE_TXT = 6;	


    /**
     * 0 is not one of the WHAT_ codes, which start at 1.
     */
    public static final int _START = 0;

    /**
     * Every screen's handler reads this code as "interrupted".
     */
    public static final int WHAT_THREAD_INTERRUPTED = 9000000;


    public Progress(int what, int index, int count) {
        this.what = what;
        this.index = index;
        this.count = count;
    }

    /**
     * A report without a count carries count 1, since every screen divides index by count.
     */
    public static void notify(IObservable o, int what) {
        notify(o, what, 0, 1);
    }

    public static void notify(IObservable o, int what, int index) {
        notify(o, what, index, 1);
    }

    /**
     * Marks o changed and hands a new Progress to its observers on the calling thread.
     */
    public static void notify(IObservable o, int what, int index, int count) {
        o.setChanged_();
        o.notifyObservers(new Progress(what, index, count));
    }

    public static void notifyThreadInterrupted(IObservable o) {
        notify(o, WHAT_THREAD_INTERRUPTED);
    }

    public String toString()
    {
    	return "what=" + what + " index=" + index + " count=" + count;
    }
}
