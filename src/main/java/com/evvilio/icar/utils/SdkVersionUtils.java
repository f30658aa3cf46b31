/*
 * Tells callers whether the device runs Android Q or later, read from the SDK level.
 */
package com.evvilio.icar.utils;

import android.os.Build;

public class SdkVersionUtils {

    /**
     * True on Android Q (API 29) and later.
     */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
