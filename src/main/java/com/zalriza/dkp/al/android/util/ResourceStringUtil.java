/*
 * Fills "{{i}}" placeholders in a resource message with strings taken by position.
 */
package com.zalriza.dkp.al.android.util;

public final class ResourceStringUtil {


	//-------------------------------------------------


	public static final String replacePlaceholder(String resMsg, String arg) {

        return replacePlaceholders(resMsg, new String[]{arg});
    }


	/**
	 * Replaces each "{{i}}" in resMsg with args[i]; null args become "".
	 */
	public static final String replacePlaceholders(String resMsg, String[] args){

		String[]
				values;

		// A null message or a null args array returns resMsg unchanged.
		if ((null == resMsg) || (null == args)) return resMsg;

		values = args;

		try {
			for (int i=0; i < values.length; i++) {
				// Example: "a {{0}} b {{1}}" with {"x", null} gives "a x b ". Placeholders whose
				// index is beyond args stay as they are.
				resMsg = resMsg.replace("{{" + i + "}}", (null != values[i]) ? values[i] : "");
			}
		} catch (Exception e) {
			//ignore
		}

		return resMsg;
	}
}
