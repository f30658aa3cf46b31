/*
 * Measures and empties the app's cache folders. getTotalCacheSize adds up the recursive sizes of
 * both folders and formats the total through getFormatSize and scale. cleanAllCache empties each
 * folder depth first. When external storage is unavailable, the external cache folder comes back
 * as null, counts as zero and is skipped.
 */
package com.evvilio.icar.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache: its internal cache folder and, when present, its external one.
 */
public class DataClearUtil {

    /**
     * Size of the cache as text, e.g. "0K", "12.5KB", "3.27MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    public static void cleanAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and that folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory is emptied first because File.delete fails on a directory that still
                // has entries. A failed delete is ignored.
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Example: 12800 bytes is 12.5 KB, giving "12.5KB", and 3430000 bytes is about 3.2711 MB,
     * giving "3.27MB". Anything under 1024 bytes gives "0K".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        // Double.toString avoids the long binary expansion that new BigDecimal(double) would give.
        // The value is rounded half up to two decimals and trailing zeros are dropped;
        // toPlainString then shows 20.00 as "20" instead of "2E+1".
        return new BigDecimal(Double.toString(value))
                .setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
