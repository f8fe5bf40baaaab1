package com.zalriza.dkp.al.android.chat.utils;

/**
 * String checks of the chat.
 */
public class StringUtils {
    /** True for a string that holds something other than blanks. */
    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
