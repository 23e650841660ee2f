/*
 * Hides the soft keyboard in two ways: it sets the window's input mode so the keyboard stays
 * hidden, and it also hides the keyboard from the focused view's window when a view has focus.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /** Hides the soft keyboard; also usable in onCreate, before any view has the focus. */
    public static void hideSoftKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getCurrentFocus is null before any view takes focus; in that case only the input mode
        // above applies.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
