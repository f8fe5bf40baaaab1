/*
 * Reads string keys a and b from the payload of an HTTP result; both need data set and throw
 * JSONException if absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0091Result extends HttpWorkResult {
	public Work0091Result() {
		super();
	}

	public Work0091Result(String s) throws JSONException {
		super(s);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getB() throws JSONException {
		return data.getString("b");
	}
}
