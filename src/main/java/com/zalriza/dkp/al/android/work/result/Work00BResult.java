/*
 * Reads string keys a, b and c from the payload of an HTTP result; each getter throws
 * JSONException when its key is missing.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00BResult extends HttpWorkResult {
	public Work00BResult() {
		super();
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
}
