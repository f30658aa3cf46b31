/*
 * Clears Glide's memory and disk image caches through one shared instance, putting each part on
 * the thread it needs whichever thread the caller is on.
 */
package com.evvilio.icar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears the images Glide keeps in memory and on disk.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Glide clears memory only on the main thread and its disk cache only off it, so the disk
     * part runs on a worker thread.
     */
    public void clearImageAllCache(Context context) {
        // The application context is captured once, so both branches and the thread or task they
        // start use the same Glide instance.
        final Context appContext = context.getApplicationContext();
        // On the main thread memory is cleared at once and the disk is cleared on a new thread;
        // elsewhere the disk is cleared on the calling thread and the memory clear is posted to
        // the main looper. Either way the call returns before one of the two parts has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearMemory();
                }
            });
        }
    }
}
