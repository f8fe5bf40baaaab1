/*
 * Replaces null strings with a default value or with "".
 */
package com.zalriza.dkp.al.android.util;

/**
 * String related
 */
public final class StringUtil {


	//-------------------------------------------------


	public static final String orEmpty(String str) {
		return defaultIfNull(str, "");
	}


	//-------------------------------------------------


	public static final String defaultIfNull(String str, String defaultStr) {

		// Only null triggers the default; an empty string is returned as it is.
		return null == str ? defaultStr : str;
	}
}
