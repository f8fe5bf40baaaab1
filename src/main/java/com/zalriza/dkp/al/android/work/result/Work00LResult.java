/*
 * Reads four string keys, a to d, from the payload; each getter throws JSONException when its key
 * is missing or not a string.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00LResult extends HttpWorkResult {
	public Work00LResult() {
		super();
	}

	public Work00LResult(String s) throws JSONException {
		super(s);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getB() throws JSONException {
		return data.getString("b");
	}

	public final String getC() throws JSONException {
		return data.getString("c");
	}

	public final String getD() throws JSONException {
		return data.getString("d");
	}
}
