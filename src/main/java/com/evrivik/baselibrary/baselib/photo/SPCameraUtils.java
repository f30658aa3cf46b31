package com.evrivik.baselibrary.baselib.photo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义相机模块中SharedPreferences类
 */
@SuppressWarnings("JavaDoc")
public class SPCameraUtils {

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
     * One shared instance: only the Context given on the first call opens the "hmSpref" store, and
     * contexts passed on later calls are not used.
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

    public void putFlag1(boolean flag1) {
        editor.putBoolean(FLAG1, flag1);
        // commit() saves synchronously on the calling thread.
        editor.commit();
    }

    public void putFlag2(boolean flag2) {
        editor.putBoolean(FLAG2, flag2);
        editor.commit();
    }

    public boolean getFlag1() {
        // A flag that was never stored reads as false.
        return hmSpref.getBoolean(FLAG1, false);
    }

    public boolean getFlag2() {
        return hmSpref.getBoolean(FLAG2, false);
    }

}
