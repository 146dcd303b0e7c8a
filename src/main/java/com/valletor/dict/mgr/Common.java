/*
 * Holds values shared across the app: separators for splitting and writing shortcut tags in two
 * formats, labels for bundled word lists with their file names, and a helper that shows the tip
 * about the app not working on some models.
 */
package com.valletor.dict.mgr;

import android.app.Activity;

public class Common {
    public final static String SHORTCUT_TAG_SPLIT_GBOARD = "\t";
    /**
     * A regex for String.split that matches the literal text of SHORTCUT_TAG_EXPORT_UDM; each pipe
     * is escaped because | means alternation in a regex.
     */
    public final static String SHORTCUT_TAG_SPLIT_UDM = "\\|\\|shortcut:";
    public final static String SHORTCUT_TAG_EXPORT_UDM = "||shortcut:";
    public final static String SHORTCUT_TAG_EXPORT_GBOARD = "\t";

    /**
     * Parallel to array_spinner_fn: both hold 16 entries, and the label at index i describes the
     * file at the same index, so any change must keep the two arrays in step.
     */
    static final String[] array_spinner = {"Catalan 67k - Pere Exemple", "Catalan 5k - Marta Mostra",
            "Dutch 11k - Daan", "Dutch 3k - Daan", "English 800 - Sam Sample", "Farsi 4k - Dara Nemune",
            "German 10k - Leipzig Uni", "German 60k - Github - sampleuser", "Hungarian 26k - Minta Bence",
            "Portuguese 30k - Rui Exemplo", "Romanian 2k - Sample Developer", "Russian 20k - Ivan Primerov",
            "Serbian cyrillic 20k - Zoran", "Serbian latin 20k - Zoran", "Slovene 2k - Jure Vzorec",
            "Spanish 4k - Pablo Ejemplo"};

    public static String[] array_spinner_fn = {"words.ca2.txt", "words.ca.txt", "words.nl2.txt", "words.nl.txt",
            "words.en.txt", "words.fa.txt", "words.de.txt", "words.de.medical.txt", "words.hu.txt", "words.pt.txt",
            "words.ro.txt", "words.ru.txt", "words.rs.cyrilic.txt", "words.rs.latin.txt", "words.sl.txt",
            "words.es.txt"};

    /**
     * Passes the tip layout, resource strings and official URL to UserDialogs.UDM_Does_Not_Work
     * and returns its result unchanged.
     */
    public static Boolean ShowDoesNotWorkOnSomeModelsTip(Activity activity){

        return UserDialogs.UDM_Does_Not_Work(
                activity,
                R.layout.alert_tip,
                R.id.layout_root,
                "udm_does_not_work",
                activity.getResources().getString(R.string.title_does_not_work_on),
                activity.getResources().getString(R.string.text_does_not_work_on),
                0,
                0,
                activity.getResources().getString(R.string.url_official),
                activity.getResources().getString(R.string.button_go_to_web),
                activity.getResources().getString(R.string.button_does_not_work_on_later));
    }

}
