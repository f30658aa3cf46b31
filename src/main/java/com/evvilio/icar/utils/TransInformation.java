/*
 * A display transformation that maps a-z to A-Z by position; digits and all other characters show
 * as typed.
 */
package com.evvilio.icar.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the lowercase letters of a field as uppercase (the VIN field); the text itself is kept
 * as typed.
 */
public class TransInformation extends ReplacementTransformationMethod {

    /**
     * Index i of LOWER is shown as index i of UPPER, so both arrays must keep the same length and
     * order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
