package com.valletor.dict.mgr;

/**
 * Progress payload: what is one of the WHAT_ codes, and index counts up towards count.
 */
final class ProgressPair {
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


    public String toString()
    {
    	return "what=" + what + " index=" + index + " count=" + count;
    }
}
