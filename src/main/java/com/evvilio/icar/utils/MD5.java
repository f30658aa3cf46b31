/*
 * Hashes text to a lowercase hex MD5 string, either in full or shortened to 16 characters.
 */
package com.evvilio.icar.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the UTF-8 bytes as lowercase hex: 32 characters, or with length 16 the middle 16
     * (characters 8 to 23).
     */
    public static String getMD5(String text, int length) {
        try {
            // Java platforms are required to provide MD5, so the catch below is not expected to
            // run.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // ff. Each byte gives two digits, so the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            String md5 = sb.toString();
            // Any length other than 16, including 0 or 32, returns the full 32 characters.
            return length == 16 ? md5.substring(8, 24) : md5;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
