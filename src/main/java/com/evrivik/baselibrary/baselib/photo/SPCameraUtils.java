/*
 * Keeps two boolean flags, one for the camera and one for storage, in a private preferences file
 * through one lazily built shared instance; each put writes at once with commit, and each get
 * returns false until its flag is stored.
 */
package com.evrivik.baselibrary.baselib.photo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义相机模块中SharedPreferences类
 */
@SuppressWarnings("JavaDoc")
public class SPCameraUtils {

    /**
     * Static and set by the constructor, so every caller shares one preferences file and one
     * editor.
     */
    private static SharedPreferences hmSpref;
    private static SharedPreferences.Editor editor;
    private final String FLAG1 = "flag1";
    private final String FLAG2 = "flag2";

    private SPCameraUtils(Context context) {
        hmSpref = context.getSharedPreferences("hmSpref", Context.MODE_PRIVATE);
        editor = hmSpref.edit();
    }

    private static SPCameraUtils spUtil = null;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SPCameraUtils getInstance(Context context) {
        if (spUtil == null) {
            synchronized (SPCameraUtils.class) {
                if (spUtil == null) {
                    spUtil = new SPCameraUtils(context);
                }
            }
        }
        return spUtil;
    }

    public void putCameraRationale(boolean rationale) {
        editor.putBoolean(FLAG1, rationale);
        editor.commit();
    }

    public void putStorageRationale(boolean rationale) {
        editor.putBoolean(FLAG2, rationale);
        editor.commit();
    }

    public boolean getCameraRationale() {
        return hmSpref.getBoolean(FLAG1, false);
    }

    public boolean getStorageRationale() {
        return hmSpref.getBoolean(FLAG2, false);
    }

}
