/*
 * Utility that hides the soft keyboard for whichever window the given view belongs to.
 */
package com.evvilio.icar.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

    /**
     * Hides the soft keyboard of the window the view is in.
     */
    public static void hideSoftInputManger(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags of 0 request no special hiding behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
