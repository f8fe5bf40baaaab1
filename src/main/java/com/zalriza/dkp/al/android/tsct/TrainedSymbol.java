/*
 * Keeps a fixed private table of ten uppercase symbol letters.
 */
package com.zalriza.dkp.al.android.tsct;

/**
 * Trained (Symbol)s
 */
public final class TrainedSymbol {
    private static final char[] SYMBOLS = {
            'A','D','E','X',
            'H','P','T','Z',
            'L','Y'};
}
