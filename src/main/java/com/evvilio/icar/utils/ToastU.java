/*
 * Shows custom-view toasts through one static Toast, so each new one cancels the previous one, and
 * applies a stored gravity and offsets once they have been set.
 */
package com.evvilio.icar.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a toast with a custom view. A gravity set with setGravity applies to the toasts shown
 * after it; a new toast replaces the one still showing.
 */
public class ToastU {

    private static Toast sToast;
    /**
     * -1 means no gravity has been set, so the system's default position is kept; passing -1 to
     * setGravity also restores that default.
     */
    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void show(View view, int duration, Context context) {
        if (sToast != null) {
            sToast.cancel();
        }
        // A new Toast is built for every show, on the application context, and it replaces the
        // cancelled one in the static field.
        sToast = new Toast(context.getApplicationContext());
        sToast.setView(view);
        sToast.setDuration(duration);
        if (sGravity != -1) {
            sToast.setGravity(sGravity, sXOffset, sYOffset);
        }
        sToast.show();
    }
}
