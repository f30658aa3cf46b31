/*
 * Collects device details: an identifier, model, manufacturer, screen size and Android release.
 * Each is read directly from system settings, Build or resources, with no caching.
 */
package com.evvilio.icar.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrivik.baselibrary.baselib.utils.ext.ExtensionsKt;

/**
 * Device fields sent with every request.
 */
public class DeviceUtil {

    /**
     * The IMEI itself is not readable without a phone permission, so the device id stands in:
     * ANDROID_ID, or an id built from the build fields when that is missing.
     */
    public static String getIMEI(Context context) {
        // ANDROID_ID can be null or empty, and the check below treats both cases the same.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? ExtensionsKt.getUniquePsuedoID(context) : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Screen size in pixels, "width*height".
     */
    public static String getDeviceMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getDeviceSystemVersion() {
        // This is the user-visible release string, such as "13", not the API level number.
        return Build.VERSION.RELEASE;
    }
}
