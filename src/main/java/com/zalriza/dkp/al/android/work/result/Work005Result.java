/*
 * Reads two string values, keys a and b, from the payload of an HTTP result; data must be set, or
 * each getter fails.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work005Result extends HttpWorkResult {
	public Work005Result() {
		super();
	}

	public Work005Result(String s) throws JSONException {
		super(s);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getB() throws JSONException {
		return data.getString("b");
	}
}
