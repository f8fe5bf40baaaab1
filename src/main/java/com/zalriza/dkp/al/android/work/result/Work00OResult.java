/*
 * Reads string keys a, b and c from the payload; there is no string constructor, so instances
 * start empty.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00OResult extends HttpWorkResult {
	public Work00OResult() {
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
