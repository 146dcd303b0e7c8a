/*
 * Static helpers that hide the soft keyboard for a given view, either at once or 50 ms later on
 * that view's message queue.
 */
package com.valletor.dict.mgr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void hideDelayed(Context context, final View view) {
        // A null view or a missing input method service makes both helpers return without doing
        // anything.
        if (view == null){
            return;
        }
        final InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard == null) {return;}
        // The service is fetched now; the hide itself runs when the view's queue reaches the
        // posted runnable.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 50);// delay
    }

    public static void hide(Context context, final View view) {
        if (view == null){
            return;
        }
        final InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard == null) {return;}
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
