/*
 * Reads string keys a and b from the result payload, which can also be rebuilt from stored JSON
 * text.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work009Result extends HttpWorkResult {
	public Work009Result() {
		super();
	}

	public Work009Result(String s) throws JSONException {
		super(s);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getB() throws JSONException {
		return data.getString("b");
	}
}
