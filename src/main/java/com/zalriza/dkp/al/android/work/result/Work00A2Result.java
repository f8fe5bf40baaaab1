/*
 * Reads string keys a and d from the payload; with no string constructor it is only built empty.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00A2Result extends HttpWorkResult {
	public Work00A2Result() {
		super();
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getD() throws JSONException {
		return data.getString("d");
	}
}
