/*
 * Closes a Closeable without letting a failure reach the caller; any exception is only printed.
 */
package com.evvilio.icar.utils;

import java.io.Closeable;

public class PictureFileUtils {

    /**
     * Closes c quietly; null is ignored.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
