/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context. The
 * Activity form does nothing for a null activity or when no view has focus.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        // Hiding needs only the window token, so any view attached to the window can close the
        // keyboard.
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard of the activity's focused view, if it has one. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus);
        }
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
